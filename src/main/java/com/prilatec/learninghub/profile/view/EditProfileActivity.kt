/*
 * Builds a two-tab screen for editing a user profile: a form generated at runtime from the
 * server's field list, and a fixed change-password form. initView creates the view models and
 * calls loadEditProfile. Its reply flows through handleProfileData into populateProfile, which
 * adds one row per field, tagged with the field's name. submitProfile later finds each row by that
 * tag, gathers values into a map keyed by techName plus a file map, and sends them only after an
 * email or username existence check. A new profile picture from camera or gallery arrives in
 * onActivityResult and is uploaded at once, while picked documents go through CalculateFileSize on
 * a background thread before their path is stored on their row. The editProfile and
 * fieldDetailList fields are set only when the profile reply arrives, and the submit, password and
 * info handlers all read them.
 */
package com.prilatec.learninghub.profile.view

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.PersistableBundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.InputFilter
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.FilterCourseDialog
import com.prilatec.learninghub.dialogs.PasswordPolicyInfoDialog
import com.prilatec.learninghub.dialogs.ProfileErrorDialog
import com.prilatec.learninghub.listeners.OnDateSelectedListener
import com.prilatec.learninghub.login.viewmodels.LoginViewModel
import com.prilatec.learninghub.models.profile.EditProfileDetailData
import com.prilatec.learninghub.models.profile.FieldDetail
import com.prilatec.learninghub.profile.viewmodel.EditProfileViewModel
import com.prilatec.learninghub.profile.viewmodel.ProfileDetailViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.RealFilePath
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.isValidEmail
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

/**
 * One onClick serves every registered view, told apart by view id: the two tab labels, the picture
 * button, the camera and gallery icons of the bottom sheet, and the back arrow.
 */
class EditProfileActivity : BaseActivity(), View.OnClickListener {
    /**
     * Tab backgrounds: selectedColor is built from the stored brand color and unSelectedColor from
     * white in initView, which runs before setupTabs first reads them.
     */
    lateinit var selectedColor: Drawable
    lateinit var unSelectedColor: Drawable
    lateinit var editProfileViewModel: EditProfileViewModel
    /**
     * The server's fields plus rows added in populateProfile (the backpack email row, or the
     * security question and answer). submitProfile walks this same list, so each entry needs a row
     * whose tag equals its fieldName, or a branch that tolerates having no row.
     */
    lateinit var fieldDetailList:ArrayList<FieldDetail>
    /**
     * The last profile reply, assigned in handleProfileData before populateProfile runs. Option
     * lists, security questions, password policy, error texts and the primaryKey and isAllowed
     * flags are all read from it.
     */
    lateinit var editProfile:EditProfileDetailData
    /**
     * REQUEST_IMAGE_CAPTURE and REQUEST_TAKE_PHOTO are both 1. The camera is started with the
     * latter and its result is matched against the former, so the two must stay equal and distinct
     * from PICK_IMAGE.
     */
    val REQUEST_IMAGE_CAPTURE = 1
    val PICK_IMAGE = 2
    /**
     * Absolute path of the file the camera writes into, set by createImageFile and read back when
     * the camera result arrives.
     */
    lateinit var currentPhotoPath: String
    val ft= this.supportFragmentManager
    /**
     * Recreated on each showImageSourceDialog call. onActivityResult cancels it for camera and
     * gallery results, so those results expect the sheet to have been shown in this activity
     * instance.
     */
    lateinit var bottomSheetDialog: BottomSheetDialog
    lateinit var profileDetailViewModel: ProfileDetailViewModel
    /**
     * Outcome of the last CalculateFileSize run: a file path, an empty string, or one of the
     * markers "invalid file size" and "invalid file format" that onPostExecute checks for.
     */
    private var selectedFileResult:String=""

    /**
     * 1 while the profile tab is shown and 2 for the password tab; the tab clicks in onClick set
     * it. The profile Update button submits only when it is 1.
     */
    var TAB=1
    /**
     * Tag of the file row that onPostExecute fills with the chosen file's name and path; it has to
     * equal that row's fieldName tag for the lookup to succeed.
     */
    var currentSelectFileName: String=""
    private lateinit var loginViewModel: LoginViewModel
    lateinit var loadingProgressbar: LoadingProgressBar
    /**
     * Address of the last document returned for AppConstants.PICK_FILE, handed to
     * CalculateFileSize.
     */
    private lateinit var fileUri:Uri
    /**
     * Characters refused by filter; blockCharacterSetNumber adds the dot for numberFilter.
     */
    val blockCharacterSet = ","
    val blockCharacterSetNumber = ",."
    var currentPass=""

    /**
     * Rejects an insertion by returning "" when the inserted text is contained in
     * blockCharacterSet, and keeps it by returning null. Typing "," gives source ",", which ","
     * contains, so it is dropped; pasting "a,b" is kept, since "," does not contain "a,b".
     */
    val filter = InputFilter { source, start, end, dest, dstart, dend -> if (source != null && blockCharacterSet.contains(("" + source))) { "" } else null }
    /**
     * Same rule over ",.": a typed "." or "," is dropped, while "5" is kept. Number rows get this
     * filter in place of filter, so a decimal point cannot be typed there even though their input
     * type allows decimals.
     */
    val numberFilter = InputFilter { source, start, end, dest, dstart, dend -> if (source != null && blockCharacterSetNumber.contains(("" + source))) { "" } else null }

    /**
     * Shows the loader and observes the profile reply; handleProfileData hides the loader again on
     * both a null and a real reply. Each call registers another observer, and each delivered reply
     * runs populateProfile, which appends rows to the container.
     */
    private fun loadEditProfile() {
        loadingProgressbar.showProgress()
        editProfileViewModel.getEditProfileDetail().observe(this,{editProfileDetail: EditProfileDetailData? ->
            handleProfileData(editProfileDetail)
        })
    }

    /**
     * Sends the password change. When the reply's status parses as true (Kotlin's toBoolean
     * accepts "true" in any letter case), it shows the server's msg, requests the profile again
     * and closes the screen. Any other status only hides the loader and shows no message.
     */
    private fun submitPasswordUpdate(map:HashMap<String,String>) {
        loadingProgressbar.showProgress()
        profileDetailViewModel.updatePassword(map).observe(this,{
            loadingProgressbar.hideProgress()
            if(it.status.toBoolean()) {
                val iToast = Toast.makeText(this,it.msg, Toast.LENGTH_SHORT)
                iToast.show()
                loadEditProfile()
                finish()
            }
        })
    }

    /**
     * Sends the form fields and any new files. Only a status of exactly "true" shows data_updated
     * and closes the screen; any other value shows error_processing and leaves the form open for
     * another try.
     */
    private fun submitProfileDetails(map:HashMap<String,String>,fileMap:HashMap<String,File>) {
        loadingProgressbar.showProgress()
        editProfileViewModel.updateProfileAPI(map,fileMap).observe(this,{
            loadingProgressbar.hideProgress()
            if(it.status=="true") {
                val iToast = Toast.makeText(this, labelMap["data_updated"].toString(), Toast.LENGTH_SHORT)
                iToast.show()
                finish()
            } else {
                val iToast = Toast.makeText(this, labelMap["error_processing"].toString(), Toast.LENGTH_SHORT)
                iToast.show()
            }
        })
    }

    /**
     * Uploads the picture at filePath as the part named "file", alongside is_mobile_app = 1, while
     * a small spinner over the picture is visible. The caller has already changed the picture
     * view, so a failed upload shows error_processing but leaves the new image on screen.
     */
    private fun uploadProfilePicture(filePath: String) {
        findViewById<ProgressBar>(R.id.loadingProfilePicture).visibility = View.VISIBLE
        var map = HashMap<String,String>()
        map["is_mobile_app"] = "1"
        profileDetailViewModel.updateProfilePicture(map, File(filePath), "file").observe(this, {
            findViewById<ProgressBar>(R.id.loadingProfilePicture).visibility = View.GONE
            // The success text is a fixed English string, while the failure text comes from
            // labelMap.
            var message="Profile picture changed successfully"
            if(it.status=="true") {

            } else {
                message=labelMap["error_processing"].toString()
            }
            val iToast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            iToast.show()

        })
    }

    /**
     * Adds a date row tagged with the field name. selectedValue starts as the stored fieldValue,
     * so an untouched date row still submits its old value in submitProfile's type-5 branch;
     * choosing a date replaces it, and the picked date is sent exactly as the picker returns it.
     */
    private fun addDatePickerField(fieldDetail: FieldDetail) {
        val rowView: View=layoutInflater.inflate(R.layout.single_drop_down_layout_new_theme,null)
        rowView.tag=fieldDetail.fieldName
        var layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // LayoutParams margins are raw pixels, so this gap changes its visible size with screen
        // density.
        layoutParams.setMargins(16,30,16,0)
        rowView.layoutParams=layoutParams
        Log.e("log 13","loc 13")
        // txtTitle is assigned three times in this method, and only the last assignment below is
        // seen: it shows fieldValue whenever that is non-null, and a label otherwise.
        rowView.findViewById<TextView>(R.id.txtTitle).text= fieldDetail.fieldValue ?: ""
        rowView.findViewById<TextView>(R.id.txtTitle).text=
            if(fieldDetail.isMandatory==0)
                fieldDetail.fieldName
            else
                String.format(getString(R.string.txt_star_txt),fieldDetail.fieldName)
        fieldDetail.selectedValue=fieldDetail.fieldValue ?: ""

        Log.e("log 14","loc 14")

        rowView.findViewById<TextView>(R.id.tvLabel).text=fieldDetail.fieldName ?: ""
        rowView.findViewById<TextView>(R.id.txtTitle).text= fieldDetail.fieldValue ?: if(fieldDetail.isMandatory==0)
            fieldDetail.fieldName
        else
            String.format(getString(R.string.txt_star_txt),title)

        // The whole row opens the picker, which writes the chosen date into txtTitle; the callback
        // also hides txtError and keeps the date in selectedValue for submitProfile.
        rowView.setOnClickListener {
            showDatePicker("", rowView.findViewById(R.id.txtTitle), object : OnDateSelectedListener {
                override fun onDateSelected(date: String) {
                    rowView.findViewById<TextView>(R.id.txtError).visibility = View.GONE
                    fieldDetail.selectedValue = date
                }
            })

        }

        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(rowView)


    }

    /**
     * Adds a drop-down row for a type-1 field. The stored fieldValue holds an option id as text
     * and is shown here as that option's text. The row keeps the display text in selectedValue,
     * and submitProfile turns it back into an id. The security-question row uses the same layout,
     * with the question list as choices.
     */
    private fun addSelectionField(fieldDetail: FieldDetail) {
        val label=String.format(labelMap["please_select_field_name"].toString(),fieldDetail.fieldName)
        var layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        var rowView=layoutInflater.inflate(R.layout.single_drop_down_layout_new_theme,null)
        rowView.layoutParams=layoutParams
        rowView.tag=fieldDetail.fieldName
        var value : String?=null
        // A non-empty fieldValue must be numeric, since toInt throws otherwise. For "12", the
        // first option in fieldOptionsList with id 12 supplies the text. With a null fieldValue,
        // the comparison with null never matches, so value stays null and the row starts blank.
        if(fieldDetail.fieldValue!="") {
            value = editProfile.results.fieldOptionsList.firstOrNull { it.id==fieldDetail.fieldValue?.toInt() }?.optionValue
        }
        fieldDetail.selectedValue=value ?: ""
        rowView.findViewById<EditText>(R.id.tvLabel).hint=if(fieldDetail.isMandatory==0)
            fieldDetail.fieldName
        else
            String.format(getString(R.string.txt_star_txt),fieldDetail.fieldName)


        rowView.findViewById<TextView>(R.id.txtTitle).hint=if(fieldDetail.isMandatory==0)
            fieldDetail.fieldValue
        else
            String.format(getString(R.string.txt_star_txt), fieldDetail.fieldValue)
        rowView.findViewById<TextView>(R.id.txtTitle).isSingleLine = true
        rowView.findViewById<TextView>(R.id.txtTitle).filters = arrayOf(filter)
        // The row flagged as last gets the Done action and every other row gets Next, so the
        // keyboard steps through rows in the order they were added.
        rowView.findViewById<TextView>(R.id.txtTitle).imeOptions= if(fieldDetail.isLastElement) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
        rowView.findViewById<TextView>(R.id.txtTitle).text= value ?: ""
        rowView.findViewById<TextView>(R.id.tvLabel).text=fieldDetail.fieldName ?: ""

        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(rowView)
        val filterList= ArrayList<String>()
        // A normal drop-down offers only the options whose customFieldId equals this field's; the
        // security-question row lists every question text instead.
        if(!fieldDetail.isSecurityQuestionDropDown) {
            for (option in editProfile.results.fieldOptionsList ) {
                if(option.customFieldId==fieldDetail.customFieldId)
                    filterList.add(option.optionValue)
            }
        }
        else {
            for (question in editProfile.results.securityQuestionList ) {
                filterList.add(question.securityQuestion)
            }
        }
        Log.e("log 19","log 19")
        // Tapping the row opens FilterCourseDialog over filterList. The chosen text goes into
        // txtTitle and selectedValue and hides txtError1, the same error view submitProfile shows
        // for a mandatory field left without a choice.
        rowView.findViewById<ConstraintLayout>(R.id.rootLayout1).setOnClickListener {
            val dialog = FilterCourseDialog(this,filterList,"Select",object :
                FilterCourseDialog.FilterDialogListener {
                override fun onFilterSelected(filter: String, position: Int) {
                    rowView.findViewById<TextView>(R.id.txtTitle).text = filter
                    fieldDetail.selectedValue = filter

                    Log.e("log 20","log 20")

                    rowView.findViewById<TextView>(R.id.txtError1).visibility=View.GONE
                    rowView.findViewById<TextView>(R.id.txtTitle).text= filter
                }

            })
            // Width is stretched to the screen and height wraps. The transparent background is
            // inset by 60 px on each side, so the dialog keeps clear of the screen edges. The
            // attributes are applied after show(), once the dialog has set up its window.
            val layoutParams = WindowManager.LayoutParams()
            val window = dialog.window
            layoutParams.copyFrom(window?.attributes)
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.window!!.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60))
            dialog.show()
            dialog.window?.attributes = layoutParams
        }
    }

    /**
     * Adds a four-line text row for a type-3 field. It uses the same layout and the same etValue
     * id as single-line rows, so submitProfile reads both kinds through one branch.
     */
    private fun addMultilineTextField(fieldDetail: FieldDetail) {
        var layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        var rowView=layoutInflater.inflate(R.layout.single_edit_text_layout_new_theme,null)
        rowView.layoutParams=layoutParams
        rowView.tag=fieldDetail.fieldName
        rowView.findViewById<EditText>(R.id.txtSubLabel).hint=if(fieldDetail.isMandatory==0)
            fieldDetail.fieldName
        else
            String.format(getString(R.string.txt_star_txt),fieldDetail.fieldName)
        rowView.findViewById<EditText>(R.id.etValue).hint= if(fieldDetail.isMandatory==0)
            fieldDetail.fieldValue
        else
            String.format(getString(R.string.txt_star_txt),fieldDetail.fieldValue)
        rowView.findViewById<EditText>(R.id.etValue).isSingleLine = true
        rowView.findViewById<EditText>(R.id.etValue).filters = arrayOf(filter)
        // This second hint assignment replaces the one above, so etValue's hint is the field name,
        // starred when mandatory.
        rowView.findViewById<EditText>(R.id.etValue).hint= if(fieldDetail.isMandatory==0)
            fieldDetail.fieldName
        else
            String.format(getString(R.string.txt_star_txt),fieldDetail.fieldName)

        // The line calls after isSingleLine size the box to four lines tall; the min and max calls
        // repeat the same bound.
        rowView.findViewById<EditText>(R.id.etValue).setLines(4)
        rowView.findViewById<EditText>(R.id.etValue).setMinLines(4)
        rowView.findViewById<EditText>(R.id.etValue).setMaxLines(4)
        rowView.findViewById<EditText>(R.id.etValue).setVerticalScrollBarEnabled(true)
        rowView.findViewById<EditText>(R.id.etValue).filters = arrayOf(filter)
        rowView.findViewById<EditText>(R.id.etValue).setText(fieldDetail.fieldValue ?: "")
        rowView.findViewById<EditText>(R.id.txtSubLabel).setText(fieldDetail.fieldName ?: "")
        rowView.findViewById<EditText>(R.id.etValue).imeOptions= if(fieldDetail.isLastElement) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
        rowView.findViewById<EditText>(R.id.etValue).gravity=Gravity.TOP or Gravity.START
        rowView.findViewById<EditText>(R.id.etValue).setTextSize(15f)
        rowView.findViewById<EditText>(R.id.etValue).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(rowView)
    }

    /**
     * Creates an empty .jpg in the app's external pictures folder for the camera to fill.
     * createTempFile adds random digits after the timestamp prefix, so two shots in the same
     * second still get different names. If getExternalFilesDir returns null, the system temp
     * directory is used. An IOException propagates to dispatchTakePictureIntent.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            "JPEG_${timeStamp}_", /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        ).apply {
            // Remember the path so the captured photo can be shown and uploaded
            currentPhotoPath = absolutePath
        }
    }

    /**
     * Adds a one-line text row for type 2 and type 4 fields. Type 4 and a type-2 field named
     * "Phone Number" get a signed decimal number keyboard and numberFilter. Other type-2 fields
     * use text input, with the email variation for the field named "Email Address".
     */
    private fun addSingleLineTextField(fieldDetail: FieldDetail) {

        val layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val rowView=layoutInflater.inflate(R.layout.single_edit_text_layout_new_theme,null)
        rowView.layoutParams=layoutParams
        rowView.tag=fieldDetail.fieldName
        rowView.findViewById<EditText>(R.id.txtSubLabel).hint=if(fieldDetail.isMandatory==0)
            fieldDetail.fieldName
        else
            String.format(getString(R.string.txt_star_txt),fieldDetail.fieldName)
        rowView.findViewById<EditText>(R.id.etValue).hint=if(fieldDetail.isMandatory==0)
            fieldDetail.fieldValue
        else
            String.format(getString(R.string.txt_star_txt),fieldDetail.fieldValue)
        rowView.findViewById<EditText>(R.id.etValue).isSingleLine = true
        rowView.findViewById<EditText>(R.id.etValue).filters = arrayOf(filter)
        rowView.findViewById<EditText>(R.id.etValue).imeOptions= if(fieldDetail.isLastElement) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
        rowView.findViewById<EditText>(R.id.etValue).setText(fieldDetail.fieldValue ?: "")
        rowView.findViewById<EditText>(R.id.txtSubLabel).setText(fieldDetail.fieldName ?: "")
        rowView.findViewById<EditText>(R.id.etValue).setTextSize(15f)

        Log.e("log 15", "loc 15")
        rowView.findViewById<EditText>(R.id.etValue).setOnClickListener(this)
        when(fieldDetail.fieldType) {
            2-> {
                if(fieldDetail.fieldName=="Email Address")
                    rowView.findViewById<EditText>(R.id.etValue).inputType=InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                else
                    rowView.findViewById<EditText>(R.id.etValue).inputType=InputType.TYPE_CLASS_TEXT
                if(fieldDetail.fieldName=="Phone Number") {
                    rowView.findViewById<EditText>(R.id.etValue).inputType=InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    rowView.findViewById<EditText>(R.id.etValue).filters = arrayOf(numberFilter)
                }
            }
            4-> {
                rowView.findViewById<EditText>(R.id.etValue).inputType=InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                rowView.findViewById<EditText>(R.id.etValue).filters = arrayOf(numberFilter)
            }
        }

        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(rowView)
    }

    /**
     * Starts the camera only when some app can handle ACTION_IMAGE_CAPTURE and the target file was
     * created; otherwise nothing happens and no message is shown. The camera writes the full image
     * into that file through a FileProvider address, so onActivityResult reads currentPhotoPath
     * rather than the returned intent.
     */
    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        takePictureIntent.resolveActivity(packageManager)?.also {
            // Create the File where the photo should go
            val photoFile: File? = try {
                createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                null
            }
            // Continue only if the File was successfully created
            photoFile?.also {
                // The authority string must match a FileProvider declared for this app, or
                // getUriForFile throws IllegalArgumentException.
                val photoURI: Uri = FileProvider.getUriForFile(this,"com.prilatec.learninghub.provider",it)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)
            }
        }
    }

    val REQUEST_TAKE_PHOTO=1

    /**
     * Shows one of the two form containers and hides the other. It then ties the visible one to
     * the header's bottom and to the root's start, end and bottom with 16 px margins. clone copies
     * the root's current constraints first, so constraints on other views survive applyTo.
     */
    private fun showProfileTab(status:Boolean) {
        findViewById<LinearLayout>(R.id.profileLinearLayout).visibility=if(status) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.changePasswordLinearLayout).visibility=if(status) View.GONE else View.VISIBLE
        val set = ConstraintSet()
        set.clone(findViewById<ConstraintLayout>(R.id.rootConstraintSet))
        if (status) {
            set.connect(findViewById<LinearLayout>(R.id.profileLinearLayout).id, ConstraintSet.BOTTOM, findViewById<ConstraintLayout>(R.id.rootConstraintSet).id, ConstraintSet.BOTTOM, 16)
            set.connect(findViewById<LinearLayout>(R.id.profileLinearLayout).id, ConstraintSet.START, findViewById<ConstraintLayout>(R.id.rootConstraintSet).id, ConstraintSet.START, 16)
            set.connect(findViewById<LinearLayout>(R.id.profileLinearLayout).id, ConstraintSet.END, findViewById<ConstraintLayout>(R.id.rootConstraintSet).id, ConstraintSet.END, 16)
            set.connect(findViewById<LinearLayout>(R.id.profileLinearLayout).id, ConstraintSet.TOP, findViewById<ConstraintLayout>(R.id.headerLayout).id, ConstraintSet.BOTTOM, 0)
        } else {
            set.connect(findViewById<LinearLayout>(R.id.changePasswordLinearLayout).id, ConstraintSet.BOTTOM, findViewById<ConstraintLayout>(R.id.rootConstraintSet).id, ConstraintSet.BOTTOM, 16)
            set.connect(findViewById<LinearLayout>(R.id.changePasswordLinearLayout).id, ConstraintSet.START, findViewById<ConstraintLayout>(R.id.rootConstraintSet).id, ConstraintSet.START, 16)
            set.connect(findViewById<LinearLayout>(R.id.changePasswordLinearLayout).id, ConstraintSet.END, findViewById<ConstraintLayout>(R.id.rootConstraintSet).id, ConstraintSet.END, 16)
            set.connect(findViewById<LinearLayout>(R.id.changePasswordLinearLayout).id, ConstraintSet.TOP, findViewById<ConstraintLayout>(R.id.headerLayout).id, ConstraintSet.BOTTOM, 0)
        }
        set.applyTo(findViewById<ConstraintLayout>(R.id.rootConstraintSet))
    }

    /**
     * Shows the policy text in a screen-wide dialog sized as the drop-down dialog is; toString
     * turns a null text into the string "null" before it reaches the dialog.
     */
    private fun showPasswordPolicyDialog(policyText:String?) {
        val dialog = PasswordPolicyInfoDialog(policyText.toString(),this)
        val layoutParams = WindowManager.LayoutParams()
        val window = dialog.window
        layoutParams.copyFrom(window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window!!.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60))
        dialog.show()
        dialog.window?.attributes = layoutParams
    }

    /**
     * Order matters: the view models and loader exist before loadEditProfile uses them, and the
     * tab drawables are built before setupTabs reads them. NewInstanceFactory().create makes plain
     * new instances that are not kept in the activity's ViewModelStore, so a recreated activity
     * gets fresh ones and fetches the profile again.
     */
    private fun initView() {
        editProfileViewModel=
            ViewModelProvider.NewInstanceFactory().create(EditProfileViewModel::class.java)
        profileDetailViewModel =
            ViewModelProvider.NewInstanceFactory().create(ProfileDetailViewModel::class.java)
        loginViewModel = ViewModelProvider.NewInstanceFactory().create(LoginViewModel::class.java)
        loadingProgressbar= LoadingProgressBar(this)
        // Tints the picture spinner by multiplying the brand color over the drawable's own colors.
        findViewById<ProgressBar>(R.id.loadingProfilePicture).indeterminateDrawable.setColorFilter(brandColor, PorterDuff.Mode.MULTIPLY)
        loadEditProfile()
        selectedColor = Utils.changeColorDrawable(this,SharedPreferenceUtil.getBrandColor())
        unSelectedColor = Utils.changeColorDrawable(this,Color.WHITE)
        loginViewModel.setBaseUrl()
        setupTabs()
        setupHeader()
    }

    /**
     * Builds the password tab once. It has three masked fields labelled from labelMap with starred
     * hints, an Update button that hands the three texts to validatePasswordChange, and three info
     * icons that show the password policy. The icons read editProfile, so they work only after the
     * profile reply has arrived.
     */
    private fun addChangePasswordForm() {
        var layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        var rowView=layoutInflater.inflate(R.layout.layout_edit_update_password,null)
        rowView.layoutParams=layoutParams
        rowView.findViewById<TextView>(R.id.txtOldLabel).text=labelMap["placeholder_current_password"]
        rowView.findViewById<TextView>(R.id.txtOldLabel).hint=String.format(getString(R.string.txt_star_txt),labelMap["placeholder_current_password"])
        rowView.findViewById<TextView>(R.id.txtNewLabel).text=labelMap["placeholder_new_password"]
        rowView.findViewById<TextView>(R.id.txtNewLabel).hint=String.format(getString(R.string.txt_star_txt),labelMap["placeholder_new_password"])
        rowView.findViewById<TextView>(R.id.txtReenterLabel).text=labelMap["placeholder_reenter_password"]
        rowView.findViewById<TextView>(R.id.txtReenterLabel).hint=String.format(getString(R.string.txt_star_txt),labelMap["placeholder_reenter_password"])
        rowView.findViewById<EditText>(R.id.etOldValue).setMaxLines(1)
        rowView.findViewById<EditText>(R.id.etOldValue).setTextSize(15f)
        rowView.findViewById<EditText>(R.id.etOldValue).isSingleLine = true
        rowView.findViewById<EditText>(R.id.etNewValue).setMaxLines(1)
        rowView.findViewById<EditText>(R.id.etNewValue).setTextSize(15f)
        rowView.findViewById<EditText>(R.id.etNewValue).isSingleLine = true
        rowView.findViewById<EditText>(R.id.etReenterValue).setMaxLines(1)
        rowView.findViewById<EditText>(R.id.etReenterValue).setTextSize(15f)
        rowView.findViewById<EditText>(R.id.etReenterValue).isSingleLine = true

        // Each password field pairs the password input variation with
        // PasswordTransformationMethod, so the typed characters are masked. Next moves from the
        // current field to the new one and then to the re-entered one, and Done ends on the last.
        rowView.findViewById<EditText>(R.id.etOldValue).inputType=InputType.TYPE_TEXT_VARIATION_PASSWORD
        rowView.findViewById<EditText>(R.id.etOldValue).transformationMethod=PasswordTransformationMethod()
        rowView.findViewById<EditText>(R.id.etOldValue).imeOptions= EditorInfo.IME_ACTION_NEXT
        rowView.findViewById<EditText>(R.id.etNewValue).inputType=InputType.TYPE_TEXT_VARIATION_PASSWORD
        rowView.findViewById<EditText>(R.id.etNewValue).transformationMethod=PasswordTransformationMethod()
        rowView.findViewById<EditText>(R.id.etNewValue).imeOptions= EditorInfo.IME_ACTION_NEXT
        rowView.findViewById<EditText>(R.id.etReenterValue).inputType=InputType.TYPE_TEXT_VARIATION_PASSWORD
        rowView.findViewById<EditText>(R.id.etReenterValue).transformationMethod=PasswordTransformationMethod()
        rowView.findViewById<EditText>(R.id.etReenterValue).imeOptions= EditorInfo.IME_ACTION_DONE

        findViewById<LinearLayout>(R.id.changePasswordLinearLayout).addView(rowView)
        var submitButton = Button(this)
        // The cast needs rounded_white_bg to inflate as a GradientDrawable; the tint turns the
        // white shape into the brand color.
        submitButton.setBackgroundResource(R.drawable.rounded_white_bg)
        (submitButton.background as GradientDrawable).setTint(brandColor)

        var buttonLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        buttonLayoutParams.setMargins(80, 30, 80, 32)
        buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        submitButton.layoutParams = buttonLayoutParams
        submitButton.minimumHeight=0
        submitButton.minHeight=0
        submitButton.minimumWidth=0
        submitButton.minWidth=0
        submitButton.textSize = 15f
        submitButton.setPadding(100, 19, 100, 19)
        submitButton.text = labelMap["update"]
        submitButton.setAllCaps(false)
        submitButton.setTextColor(ContextCompat.getColor(this,R.color.white))
        findViewById<LinearLayout>(R.id.changePasswordLinearLayout).addView(submitButton)
        submitButton.setOnClickListener {
            validatePasswordChange(rowView.findViewById<EditText>(R.id.etOldValue).text.toString(),rowView.findViewById<EditText>(R.id.etNewValue).text.toString(),rowView.findViewById<EditText>(R.id.etReenterValue).text.toString())
        }

        rowView.findViewById<ImageView>(R.id.ivOldInfo).setOnClickListener { showPasswordPolicyDialog(editProfile.results.passwordPolicyText) }
        rowView.findViewById<ImageView>(R.id.ivNewInfo).setOnClickListener { showPasswordPolicyDialog(editProfile.results.passwordPolicyText) }
        rowView.findViewById<ImageView>(R.id.ivReenterInfo).setOnClickListener { showPasswordPolicyDialog(editProfile.results.passwordPolicyText) }
    }

    /**
     * Fills the profile tab from the reply. It loads the picture, copies the field list and adds
     * extra rows. It then adds a row for each field by fieldType (1 drop-down, 2 and 4 single
     * line, 3 multiline, 5 date) and finally the Update button. Other types, such as 6, get no row
     * here. It reads both its parameter and editProfile, which handleProfileData has set to the
     * same reply.
     */
    private fun populateProfile(editProfileDetail: EditProfileDetailData) {
        Glide.with(this).load(editProfileDetail.results.login.profilePicture).into(findViewById<CircleImageView>(R.id.imgProfilePicture))
        fieldDetailList=ArrayList()
        fieldDetailList.addAll(editProfileDetail.results.fieldDetailList)
        Log.e("loc9 : ","location 9")
        // With primaryKey 0, one extra type-2 row labelled mozilla_backpack_email_id, prefilled
        // from the login's mozillaEmail, is added only when mozillaBackpack is 1. Any other
        // primaryKey adds a security-question drop-down and an answer row instead.
        if(editProfile.results.primaryKey==0) {
            if(editProfileDetail.results.mozillaBackpack?.toInt()==1) {
                fieldDetailList.add(FieldDetail(labelMap["mozilla_backpack_email_id"].toString() ,2,0,editProfile.results.login.mozillaEmail ?: "",0,0,"mozilla_backpack_email","",true))
            }
        }
        else {
            var question:FieldDetail? = null
            // A stored, non-zero question id preselects its question, and first throws if no
            // question has that id. With no id, or id 0, the first question in the list is used,
            // so the list must not be empty.
            if(editProfile.results.login.securityQuestionId?.toInt()!=0 && editProfile.results.login.securityQuestionId!=null) {
                question=FieldDetail(editProfile.results.securityQuestionList.first { it.id==editProfile.results.login.securityQuestionId?.toInt() }.securityQuestion,1,0,"",0,0,"security_question","",true,true,"",editProfile.results.login.securityQuestionId)
            }
            else {
                question=FieldDetail(editProfile.results.securityQuestionList[0].securityQuestion,1,0,"",0,0,"security_question","",true,true,"",editProfile.results.securityQuestionList[0].id)
            }
            // The question row is added before the answer row, and both come after the server's
            // fields, so the form shows them in that order.
            fieldDetailList.add(question)
            fieldDetailList.add(FieldDetail(labelMap["answer"].toString(),2,0,"",0,0,"","",true,false,"",null,true))
        }
        fieldDetailList.forEach { fieldDetail ->
            when(fieldDetail.fieldType) {
                1->{
                    addSelectionField(fieldDetail)
                }
                2, 4 -> {
                    // A field named "Password" never gets a row here. The one named "Email
                    // Address" appears only when email updates are allowed or primaryKey is 1. A
                    // skipped field has no tagged row, so submitProfile sends nothing for it.
                    if(fieldDetail.fieldName!="Password" && (fieldDetail.fieldName!="Email Address" || editProfile.results.isAllowed.allowEmailUpdate==1 || editProfile.results.primaryKey==1)) {
                        addSingleLineTextField(fieldDetail)
                    }
                }
                3 -> {
                    addMultilineTextField(fieldDetail)
                }
                5->
                {
                    addDatePickerField(fieldDetail)
                }
            }

        }
        Log.e("loc1 : ","location 1")
        // The Update button is added after every field row, so it sits at the bottom of the
        // profile container.
        var submitButton = Button(this)
        submitButton.setBackgroundResource(R.drawable.rounded_white_bg)
        (submitButton.background as GradientDrawable).setTint(brandColor)
        Log.e("loc2 : ","location 2")
        var layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(80, 30, 80, 32)
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        submitButton.layoutParams = layoutParams
        submitButton.minimumHeight=0
        submitButton.minHeight=0
        submitButton.minimumWidth=0
        submitButton.minWidth=0
        submitButton.textSize = 15f
        submitButton.setPadding(100, 19, 100, 19)
        submitButton.text = labelMap["update"]
        submitButton.setAllCaps(false)
        submitButton.setTextColor(ContextCompat.getColor(this,R.color.white))
        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(submitButton)
        Log.e("loc3 : ","location 3")
        submitButton.setOnClickListener {
            // Submits only when online and on the profile tab; offline, it shows the
            // functionality_not_available label when that label exists.
            if(isInternetAvailable(this)) {
                if(TAB==1)
                    submitProfile()
            } else {
                labelMap["functionality_not_available"]?.let { message -> showMessage(message) }
            }
        }
    }

    /**
     * Stores the reply in editProfile before populateProfile runs, since populateProfile and every
     * later click handler read that field.
     */
    private fun handleProfileData(editProfileDetail: EditProfileDetailData?) {
        // A null reply (request failed, nothing cached) hides the loader and shows error_processing.
        if (editProfileDetail == null) {
            loadingProgressbar.hideProgress()
            Toast.makeText(this, labelMap["error_processing"].toString(), Toast.LENGTH_SHORT).show()
            return
        }
        editProfile=editProfileDetail
        populateProfile(editProfileDetail)
        loadingProgressbar.hideProgress()
    }

    /**
     * Gives the active tab the selected drawable and the other tab the plain one; callers swap the
     * text colors separately.
     */
    private fun setTabSelection(selectedDrawable:Drawable,unSelectedDrawable:Drawable,selectedTab:TextView,unSelectedTab:TextView) {
        selectedTab.setBackground(selectedDrawable)
        unSelectedTab.setBackground(unSelectedDrawable)
    }

    /**
     * The back arrow is routed through onClick, which calls onBackPressed.
     */
    private fun setupHeader() {
        findViewById<TextView>(R.id.txtHeaderTitle).text=labelMap["my_profile"]
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
    }

    /**
     * Starts on the profile tab, with white text and the brand background on Update Profile and
     * muted text on Change Password. The password form is added here once, while the profile rows
     * arrive later with the reply. The tab titles are fixed English text, not labelMap entries.
     */
    private fun setupTabs() {
        findViewById<TextView>(R.id.txtChangePassword).setTextColor(ContextCompat.getColor(this,R.color.colorLightThemeSubTextColor))
        findViewById<TextView>(R.id.txtUpdateProfile).setTextColor(ContextCompat.getColor(this,R.color.white))
        setTabSelection(selectedColor,unSelectedColor,findViewById(R.id.txtUpdateProfile),findViewById(R.id.txtChangePassword))
        findViewById<TextView>(R.id.txtChangePassword).text="Change Password"
        findViewById<TextView>(R.id.txtUpdateProfile).text="Update Profile"
        addChangePasswordForm()
        showProfileTab(true)
        findViewById<TextView>(R.id.txtUpdateProfile).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fabChangeProfile).setOnClickListener(this)
        findViewById<TextView>(R.id.txtChangePassword).setOnClickListener(this)
    }

    /**
     * Builds a new bottom sheet with camera and gallery icons each time and stores it in
     * bottomSheetDialog for onClick and onActivityResult. It also tints each icon's round
     * background, so the layout must give both icons a GradientDrawable background or the casts
     * throw.
     */
    private fun showImageSourceDialog() {
        val layout=layoutInflater.inflate(R.layout.fragment_bottom_sheet_dialog,null)
        bottomSheetDialog= BottomSheetDialog(this)
        bottomSheetDialog.setContentView(layout)
        bottomSheetDialog.show()
        bottomSheetDialog.findViewById<ImageView>(R.id.imgCamera)?.setOnClickListener(this)
        bottomSheetDialog.findViewById<ImageView>(R.id.imgGallery)?.setOnClickListener(this)
        (bottomSheetDialog.findViewById<ImageView>(R.id.imgCamera)?.background as GradientDrawable).setTint(brandColor)
        (bottomSheetDialog.findViewById<ImageView>(R.id.imgGallery)?.background as GradientDrawable).setTint(brandColor)
    }

    /**
     * Asks for any image through ACTION_GET_CONTENT inside a system chooser; the pick comes back
     * to onActivityResult under PICK_IMAGE.
     */
    private fun openGallery()
    {
        val intent = Intent()
        intent.setType("image/*")
        intent.setAction(Intent.ACTION_GET_CONTENT)
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE)

    }

    /**
     * Validates every row and builds the request: map holds text values under techName, and file
     * rows go to fileMap as File objects. A mandatory field left without a value marks its row and
     * sets errorExists, which the existence-check callbacks read before sending. Optional empty
     * fields are sent as "", so their stored values are cleared.
     */
    private fun submitProfile() {
        var map = HashMap<String,String>()
        var fileMap=HashMap<String,File>()
        var errorExists=false
        map["is_mobile_app"] = "1"
        // allow_email_update is sent only when the reply allowed email updates; is_mobile_app is
        // always 1.
        if(editProfile.results.isAllowed.allowEmailUpdate==1)
        map["allow_email_update"] = "1"
        fieldDetailList.forEach(action = {
            when(it.fieldType) {
                2,3,4 -> {
                    // rowView stays null when populateProfile skipped the field, and then nothing
                    // is sent for it. Rows are found by tag, so of two fields with the same name
                    // only one row is found.
                    var rowView:View?=null
                    try {
                        rowView = findViewById<LinearLayout>(R.id.profileLinearLayout)
                            .findViewWithTag(it.fieldName)

                    }
                    catch (e:Exception){}
                    val layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    if(rowView!=null) {
                        // A filled field is sent under its techName, the security answer under
                        // "l_answer". Only the field named "Email Address" is format-checked: an
                        // invalid address blocks submit when mandatory and is left out of map when
                        // optional.
                        if(rowView.findViewById<EditText>(R.id.etValue).text!=null && rowView.findViewById<EditText>(R.id.etValue).text.isNotEmpty()) {
                            if(it.fieldName!="Email Address") {
                                // A valid value clears any error left on the row from an earlier
                                // attempt.
                                rowView.findViewById<EditText>(R.id.etValue).error=null
                                map[if(it.isSecurityAns) "l_answer" else it.techName]=rowView.findViewById<EditText>(R.id.etValue).text.toString()
                            }
                            else {
                                if(isValidEmail(rowView.findViewById<EditText>(R.id.etValue).text)) {
                                    if(!it.isSecurityAns) {
                                        map[it.techName]=rowView.findViewById<EditText>(R.id.etValue).text.toString()
                                    } else {
                                        map["l_answer"]=rowView.findViewById<EditText>(R.id.etValue).text.toString()
                                    }
                                }
                                else {
                                    if(it.isMandatory==1) {
                                        rowView.findViewById<EditText>(R.id.etValue).error =
                                            editProfile.results.errorMessages.validEmailError
                                        errorExists = true
                                    }
                                }
                            }
                        }
                        else {
                            // Example: a mandatory "City" left blank gets
                            // please_enter_a_field_name formatted with "City" and blocks the send;
                            // an optional blank one is sent as an empty string.
                            if(it.isMandatory==1) {
                                rowView.findViewById<EditText>(R.id.etValue).error = String.format(labelMap["please_enter_a_field_name"].toString(),it.fieldName)
                                errorExists=true
                            }
                            else {
                                map[it.techName]=""
                            }
                        }
                    }
                }
                // Drop-down and date rows always exist, since populateProfile adds one for every
                // type 1 and type 5 field. An empty selectedValue counts as unanswered.
                1,5->{
                    val rowView = findViewById<LinearLayout>(R.id.profileLinearLayout).findViewWithTag<View>(it.fieldName)
                    if(it.selectedValue!=null && it.selectedValue?.isNotEmpty() ?: false) {
                        rowView.findViewById<TextView>(R.id.txtError1).visibility=View.GONE
                        var keyCode=""
                        var keyId=""
                        // Keys and values differ by kind. The security question is sent as
                        // "security_question" with the chosen question's id, and a date goes under
                        // techName with the date text as is. Any other drop-down goes under
                        // techName with the id of the first option whose text matches. Choosing
                        // "Blue" whose option id is 7 sends "7"; text with no match sends "null",
                        // the string form of the null id.
                        if(it.isSecurityQuestionDropDown) {
                            keyCode="security_question"
                            keyId=editProfile.results.securityQuestionList.firstOrNull { question->question.securityQuestion==it.selectedValue }?.id.toString()
                        }
                        else if(it.fieldType==5){
                            keyCode=it.techName
                            keyId=it.selectedValue ?: ""
                        }
                        else {
                            keyCode=it.techName
                            keyId=editProfile.results.fieldOptionsList.firstOrNull { option-> option.optionValue==it.selectedValue }?.id.toString()
                        }
                        map[keyCode]=keyId
                    }
                    else {
                        if(it.isMandatory==1) {
                            rowView.findViewById<TextView>(R.id.txtError1).visibility=View.VISIBLE
                            rowView.findViewById<TextView>(R.id.txtError1).text = String.format(labelMap["please_select_option_for"].toString(),it.fieldName)
                            errorExists=true
                        }
                        else {
                            map[it.techName]=""
                        }
                    }
                }
                6->{
                    // A type-6 field with no row on the form sends nothing, as a text field without one.
                    val rowView = findViewById<LinearLayout>(R.id.profileLinearLayout).findViewWithTag<View>(it.fieldName) ?: return@forEach
                    // tvUploadedFileQuery shows the file name and keeps the full path in its tag,
                    // both of which onPostExecute sets. A file is added only when the shown name
                    // differs from the stored fieldValue, so an unchanged file is not uploaded
                    // again.
                    if(!rowView.findViewById<TextView>(R.id.tvUploadedFileQuery).text.isNullOrEmpty()) {
                        rowView.findViewById<TextView>(R.id.tvUploadedFileQuery).setTextColor(Color.BLACK)
                        if(it.fieldValue!=rowView.findViewById<TextView>(R.id.tvUploadedFileQuery).text.toString()) {
                            fileMap[it.techName] =
                                File(rowView.findViewById<TextView>(R.id.tvUploadedFileQuery).tag.toString())
                        }
                    }
                    else {
                        // A mandatory row without a file shows "Please Select File" in red; an
                        // optional empty file row sends nothing.
                        if(it.isMandatory==1) {
                            rowView.findViewById<TextView>(R.id.tvUploadedFileQuery).setTextColor(Color.RED)
                            rowView.findViewById<TextView>(R.id.tvUploadedFileQuery).text="Please Select File"
                            errorExists=true
                        }
                    }
                }
            }
        })
        // The backpack row exists under these same two conditions in populateProfile and is found
        // by its label text as tag. A blank address clears it on the server with "", and a
        // malformed one shows validEmailError and blocks the send.
        if(editProfile.results.mozillaBackpack?.toInt()==1 && editProfile.results.primaryKey==0) {
            val rowView = findViewById<LinearLayout>(R.id.profileLinearLayout).findViewWithTag<View>(labelMap["mozilla_backpack_email_id"])
            if(rowView.findViewById<EditText>(R.id.etValue).text!=null && rowView.findViewById<EditText>(R.id.etValue).text.isNotEmpty()) {
                    if(isValidEmail(rowView.findViewById<EditText>(R.id.etValue).text)) {
                        map["mozilla_backpack_email"] = rowView.findViewById<EditText>(R.id.etValue).text.toString()
                    }
                    else {
                        rowView.findViewById<EditText>(R.id.etValue).error =
                            editProfile.results.errorMessages.validEmailError
                        errorExists = true
                    }
            }
            else {
                rowView.findViewById<EditText>(R.id.etValue).error =null
                map["mozilla_backpack_email"]=""
            }
        }
        // Sending happens only inside one of the existence checks below. The email check runs when
        // primaryKey is 0 and the username check when it is 1, and each needs its field to be
        // non-empty; a form without that row counts as empty. A false result marks the value as
        // taken.
        val emailAddressView=findViewById<LinearLayout>(R.id.profileLinearLayout).findViewWithTag<View>("Email Address") ?: ConstraintLayout(this)
        val usernameView=findViewById<LinearLayout>(R.id.profileLinearLayout).findViewWithTag<View>("Username") ?: ConstraintLayout(this)
        if(editProfile.results.primaryKey==0 && !emailAddressView.findViewById<EditText?>(R.id.etValue)?.text.isNullOrEmpty()) {
            loadingProgressbar.showProgress()
            // errorExists is a local captured by reference, so errors found above still block the
            // send when this callback runs; the callback adds its own error when the address is
            // taken.
            editProfileViewModel.checkEmailExists(emailAddressView.findViewById<EditText>(R.id.etValue).text.toString()).observe(this, { result ->
                if (!result) {
                    emailAddressView.findViewById<EditText>(R.id.etValue).findViewById<EditText>(R.id.etValue).error =
                        labelMap["email_already_used"]
                    errorExists = true
                }
                if (!errorExists) {
                    submitProfileDetails(map, fileMap)
                }
                loadingProgressbar.hideProgress()
            })

        }
        else if(editProfile.results.primaryKey==1 && !usernameView.findViewById<EditText?>(R.id.etValue)?.text.isNullOrEmpty()) {
            loadingProgressbar.showProgress()
            // The username branch mirrors the email one, flagging user_name_exists on a false
            // result.
            editProfileViewModel.checkUsernameExists(usernameView.findViewById<EditText>(R.id.etValue).text.toString()).observe(this, { result ->
                 if(!result) {
                     usernameView.findViewById<EditText>(R.id.etValue).error=labelMap["user_name_exists"]
                     errorExists=true
                 }
                 if(!errorExists) {
                     submitProfileDetails(map, fileMap)
                 }
                loadingProgressbar.hideProgress()
            })
        }
    }


    /**
     * Checks run in order. The first empty field among current, new and re-entered gives its own
     * English message. Otherwise, unequal new and re-entered texts give match_password. Otherwise,
     * each policy flag set to "1" requires its check to pass, or please_enter_valid_password
     * results. With atLeastOneDigit "1", "abcdef" fails. Any message opens ProfileErrorDialog with
     * the policy text, and errorExists is set with every message, so only an empty message sends.
     */
    private fun validatePasswordChange(oldPassword: String?, newPassword: String?, reenterPassword: String?) {
        var errorMessage=""
        var errorExists=false
        errorMessage=if(oldPassword.isNullOrEmpty() || newPassword.isNullOrEmpty() || reenterPassword.isNullOrEmpty()) {
            if(oldPassword.isNullOrEmpty()) "Please Enter Current Password".also { errorExists=true }
            else if(newPassword.isNullOrEmpty())
                "Please Enter New Password".also { errorExists=true }
            else if(reenterPassword.isNullOrEmpty()) {
                "Please re-enter your new password".also { errorExists=true }
            } else ""
        } else {
            if(newPassword==reenterPassword) {
                // A flag other than "1" skips its test, so the digit, special-character and
                // upper-then-lower tests each apply only when required.
                if((editProfile.results.passwordPolicy.atLeastOneDigit!="1" || isAtleastOneDigit(newPassword)) && (editProfile.results.passwordPolicy.atLeastOneSpecialChar!="1" || isAtleastOneSpecialChar(newPassword)) && (editProfile.results.passwordPolicy.upperCaseLowerCase!="1" || isAtleastOneUpperLowerCase(newPassword))) ""
                else labelMap["please_enter_valid_password"].toString().also { errorExists=true }
            }
            else {
                if(reenterPassword==null) {
                    Log.e("No Error", "no Error")
                    ""
                }
                else
                    if(newPassword==reenterPassword) "" else labelMap["match_password"].toString().also { errorExists=true }
            }
        }
        if(errorMessage!="") {
            val dialog = ProfileErrorDialog(editProfile.results.passwordPolicyText,this)
            val layoutParams = WindowManager.LayoutParams()
            val window = dialog.window
            layoutParams.copyFrom(window?.attributes)
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.window!!.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60))
            dialog.show()
            dialog.window?.attributes = layoutParams
        }
        // Only the current and new passwords are sent; the re-entered copy serves just the
        // comparison above. The !! are reached only after all three fields passed the empty check.
        if(!errorExists) {
            val map = HashMap<String,String>()
            map["is_mobile_app"] = "1"
            map["current_password"] = oldPassword!!
            map["new_password"] = newPassword!!
            if(isInternetAvailable(this)) {
                submitPasswordUpdate(map)
            }
            else {
                labelMap["functionality_not_available"]?.let { showMessage(it) }
            }
        }
    }

    /**
     * Returns the provider's display name for uri from the first row of a query, or null when the
     * query yields no cursor or no rows. use closes the cursor even on the early return. A
     * provider without the display-name column makes getColumnIndexOrThrow throw.
     */
    fun getFileName(context: Context, uri: Uri): String? {
        val projection = arrayOf(MediaStore.Files.FileColumns.DISPLAY_NAME)
        context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)
                return cursor.getString(columnIndex)
            }
        }
        return null
    }

    /**
     * matches() needs the whole text to fit the pattern, so the .* on both sides let a digit stand
     * anywhere: "abc1" passes, "abc" fails.
     */
    fun isAtleastOneDigit(password: String?):Boolean {
        val pattern= Pattern.compile(".*[0-9].*")
        val matcher = pattern.matcher(password)
        return matcher.matches()
    }

    /**
     * Besides one character from @#$%^&+=, this pattern also demands no whitespace and a length of
     * at least four: "ab@1" passes, "a@b" is too short and "ab c@" has a space.
     */
    fun isAtleastOneSpecialChar(password: String?):Boolean {
        val pattern= Pattern.compile("^(?=.*[@#$%^&+=])(?=\\S+$).{4,}\$")
        val matcher = pattern.matcher(password)
        return matcher.matches()
    }

    /**
     * Passes only when an upper-case letter is directly followed by a lower-case one: "Ab1"
     * passes, "aB1" does not.
     */
    fun isAtleastOneUpperLowerCase(password: String?):Boolean {
        val pattern= Pattern.compile(".*[A-Z][a-z].*")
        val matcher = pattern.matcher(password)
        return matcher.matches()
    }
   /**
    * Requires a digit, a lower-case letter, an upper-case letter and one of @#$%^&+=, with no
    * whitespace and at least four characters: "Ab1@" passes, while "ab1@" has no upper-case
    * letter.
    */
   fun isValidPassword(password: String?):Boolean {
        val pattern= Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{4,}\$")
        val matcher = pattern.matcher(password)
        return matcher.matches()
    }


    /**
     * Checks a picked document off the main thread. doInBackground derives an extension from the
     * MIME type, checks it against extTypes and then the size limit, and works out a file path.
     * onPostExecute then reports an error or stores the name and path on the file row.
     * onPreExecute and onPostExecute show and hide the shared loader.
     */
    inner class CalculateFileSize(uri: Uri) : AsyncTask<Void, Void, String?>() {
        val uri=uri
        val extTypes: Array<String> = arrayOf("doc", "xls", "xlsx", "docx", "ppt", "pptx", "pdf", "jpg", "gif", "png", "jpeg", "mp3", "mp4")
        lateinit var extension: String

        override fun doInBackground(vararg p0: Void?): String? {
            // The size comes from the provider's SIZE column in the first row. An absent column,
            // an empty result or a null cursor give "", which counts as Double.MAX_VALUE below, so
            // a file of unknown size fails any limit smaller than that.
            val returnCursor = contentResolver.query(uri, null, null, null, null)
            val size = returnCursor?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (sizeIndex != -1 && cursor.moveToFirst()) cursor.getLong(sizeIndex).toString() else ""
            } ?: ""
            // A provider that reports no MIME type gives "", which then fails the format check.
            val mimeType = contentResolver.getType(uri) ?: ""
            Log.e("extension", mimeType)

            // The extension is the MIME subtype, so "application/pdf" gives "pdf" and "image/jpeg"
            // gives "jpeg". A Word file's subtype,
            // "vnd.openxmlformats-officedocument.wordprocessingml.document", ends in ".document"
            // and becomes "docx". "vnd.ms-excel" contains "excel" and becomes "xls".
            extension = mimeType.substringAfterLast("/")

            // Map office document MIME subtypes to their file extensions, and "audio/mpeg" to mp3
            if (mimeType == "audio/mpeg") {
                extension = "mp3"
            } else if (extension.contains("powerpoint")) {
                extension = "ppt"
            } else if (extension.substringAfterLast('.').equals("document")) {
                extension = "docx"
            } else if (extension.contains("msword")) {
                extension = "doc"
            } else if (extension.contains("excel")) {
                extension = "xls"
            } else if (extension.contains("presentation")) {
                extension = "pptx"
            } else if (extension.contains("sheet")) {
                extension = "xlsx"
            }


            if (extension in extTypes) {
                // SIZE is reported in bytes, so UPLOAD_SIZE_LIMIT times BYTES is compared as a
                // byte count.
                if ((size.toDoubleOrNull() ?: Double.MAX_VALUE) <= AppConstants.UPLOAD_SIZE_LIMIT * AppConstants.BYTES)
                {
                    var selectedFileResult = getFileName(this@EditProfileActivity,uri)
                    // getFileName yields only a display name, so the first guess puts that name
                    // under the shared Download folder. The guess is "" when the provider gives no
                    // name.
                    selectedFileResult =if(selectedFileResult!=null) "${Environment.getExternalStorageDirectory()}/Download/$selectedFileResult" else ""
                    // getDocumentId expects a document address. A "raw:" id carries a file path
                    // after the prefix, which replaces the guess only when that file exists.
                    var id = DocumentsContract.getDocumentId(uri)
                    if (id.startsWith("raw:")) {
                        id = id.replaceFirst("raw:".toRegex(), "")
                        val file: File = File(id)
                        if (file.exists())
                        {
                            selectedFileResult = id
                        }
                    }
                    // Download ids are numeric: "42" is appended to the public downloads address,
                    // and a non-null path from RealFilePath.getDataColumn replaces the earlier
                    // guess. A non-numeric id makes Long.valueOf throw, and the catch keeps the
                    // guess.
                    try {
                        val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id))
                        val path = contentUri?.let {
                            RealFilePath.getDataColumn(this@EditProfileActivity, contentUri, null, null)
                        }
                        if (path != null) {
                            selectedFileResult = path
                        }
                    } catch (e: java.lang.Exception) {
                    }
                    return selectedFileResult
                } else {
                    return "invalid file size"
                }
            }
            else {
                return "invalid file format"
            }
        }

        /**
         * Runs on the main thread. "" and "invalid file format" both show
         * upload_valid_file_format_short, and "invalid file size" shows
         * upload_permissible_file_size. Any other result is a path: its last segment becomes the
         * row's text and the full path goes into the row's tag for submitProfile. For
         * "/a/b/cv.pdf" the row shows "cv.pdf". An absent row or label lands in the catch, which
         * shows "Unable to get file".
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            loadingProgressbar.hideProgress()
            selectedFileResult = result!!
            try {
                if (selectedFileResult == "invalid file format" || selectedFileResult == "")
                {
                    showMessage(labelMap["upload_valid_file_format_short"]!!)
                }
                else if (selectedFileResult == "invalid file size")
                {
                    showMessage(labelMap["upload_permissible_file_size"]!!)
                }
                else
                {
                    val rowView = findViewById<LinearLayout>(R.id.profileLinearLayout)
                        .findViewWithTag<View>(currentSelectFileName)
                    val fileName=selectedFileResult.substring(selectedFileResult.lastIndexOf('/')+1)
                    rowView.findViewById<TextView>(R.id.tvUploadedFileQuery).text=fileName
                    rowView.findViewById<TextView>(R.id.tvUploadedFileQuery).tag=selectedFileResult
                    rowView.findViewById<TextView>(R.id.tvUploadedFileQuery).setTextColor(Color.BLACK)
                }
            }
            catch (e: Exception) {
                loadingProgressbar.hideProgress()
                e.printStackTrace()
                Toast.makeText(this@EditProfileActivity, "Unable to get file", Toast.LENGTH_SHORT).show()
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            loadingProgressbar.showProgress()
        }



    }



    /**
     * Handles three results. A camera result reads the photo from currentPhotoPath, shows it and
     * uploads it. A gallery pick resolves a file path for the image, shows the image from its
     * address and uploads the file. A document pick, checked without resultCode, is passed to
     * CalculateFileSize. Camera and gallery results need RESULT_OK, so a cancelled camera or
     * gallery result does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // The camera returns no image data here, because the photo is already in the file that
            // createImageFile made.
            bottomSheetDialog.cancel()
            findViewById<CircleImageView>(R.id.imgProfilePicture).setImageURI(Uri.fromFile(File(currentPhotoPath)))
            uploadProfilePicture(currentPhotoPath)
        }
        else if(requestCode== PICK_IMAGE && resultCode== Activity.RESULT_OK) {
            bottomSheetDialog.cancel()
            // imageUri is what the picture view shows, while uri feeds the path lookups; the !!
            // require the result to carry an address.
            val imageUri: Uri? = data?.data
            val uri=data!!.data!!
            val displayName=getFileName(this,uri)
            // The first guess is the display name under the shared Download folder, or "" when
            // there is no name; the steps below may replace it.
            var path=if(displayName!=null) "${Environment.getExternalStorageDirectory()}/Download/$displayName" else ""
            // A gallery's media address is no document address and has no document id.
            var id = try { DocumentsContract.getDocumentId(data.data) } catch (e: IllegalArgumentException) { "" }
            if (id.startsWith("raw:")) {
                id =id.replaceFirst("raw:".toRegex(), "")
                val file=File(id)
                if (file.exists()) {
                    path = id
                }
            }
            // As in CalculateFileSize, a numeric id is looked up in the public downloads provider.
            // A null path from getDataColumn makes the !! throw, and the catch keeps the earlier
            // path, as it does for a non-numeric or empty id.
            try {
                val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id))
                val dataColumnPath: String? = RealFilePath.getDataColumn(this, contentUri, null, null)
                path = dataColumnPath!!
            }
            catch (e:Exception) {

            }
            // A picture found at none of these paths, such as one in the gallery's own folders, is
            // copied into the cache, so the upload reads its bytes.
            if (!File(path).exists()) path = File(cacheDir, displayName ?: "picture").also { copy ->
                contentResolver.openInputStream(uri)?.use { input -> copy.outputStream().use { input.copyTo(it) } }
            }.path
            findViewById<CircleImageView>(R.id.imgProfilePicture).setImageURI(imageUri)
            uploadProfilePicture(path)
        }
        else if(requestCode==AppConstants.PICK_FILE && data!=null && data.data!=null) {
            try {
                fileUri = data.data!!
                CalculateFileSize(fileUri).execute()
            } catch (e: Exception) {
                e.printStackTrace()
                showToastShort(getString(R.string.unable_to_get_file))
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Camera and gallery both require a connection, since the picture is uploaded right after it
     * is chosen. The sheet is dismissed after the camera starts, but before the gallery chooser
     * opens. Each tab click sets TAB, swaps the text colors and backgrounds, and shows its
     * container.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.imgCamera -> {
                if(isInternetAvailable(this)) {
                    dispatchTakePictureIntent()
                    bottomSheetDialog.dismiss()
                }
                else
                    Toast.makeText(this, labelMap["functionality_not_available"].toString(), Toast.LENGTH_SHORT).show()
            }
            R.id.imgGallery -> {
                if(isInternetAvailable(this)) {
                    bottomSheetDialog.dismiss()
                    openGallery()
                }
                else
                    Toast.makeText(this, labelMap["functionality_not_available"].toString(), Toast.LENGTH_SHORT).show()
            }
            R.id.fabChangeProfile->{
                showImageSourceDialog()
            }
            R.id.txtChangePassword -> {
                TAB=2
                findViewById<TextView>(R.id.txtChangePassword).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                findViewById<TextView>(R.id.txtUpdateProfile).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorLightThemeSubTextColor
                    )
                )
                setTabSelection(
                    selectedColor,
                    unSelectedColor,
                    findViewById(R.id.txtChangePassword),
                    findViewById(R.id.txtUpdateProfile)
                )
                showProfileTab(false)
            }
            R.id.txtUpdateProfile -> {
                TAB=1
                findViewById<TextView>(R.id.txtChangePassword).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorLightThemeSubTextColor
                    )
                )
                findViewById<TextView>(R.id.txtUpdateProfile).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                setTabSelection(
                    selectedColor, unSelectedColor,
                    findViewById(R.id.txtUpdateProfile),
                    findViewById(R.id.txtChangePassword)
                )
                showProfileTab(true)
            }
            R.id.imgBack, android.R.id.home -> {
                onBackPressed()
            }
        }

    }

    /**
     * setContentView comes first because initView looks up views in this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_edit_profile)
        initView()
    }

    /**
     * Home also goes back; super still runs afterwards, and its result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Both overrides only delegate, so nothing typed into the form is saved; after recreation,
     * onCreate builds the screen again from a fresh fetch.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
    }


}
