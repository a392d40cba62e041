/*
 * Lets a user set a new password and answer a chosen security question, using the UpdatePassword
 * passed in the starting Intent's bundle. onCreate reads that object and the label map before
 * setupViews, which fills hints, colors and the question spinner from them. A submit tap checks
 * connectivity, validates the three fields locally, then sends them through
 * UpdatePasswordViewModel. A true status replaces the whole task with NavigationActivity, while a
 * false status shows the server's field errors. Spinner selection keeps securityQuestionId and the
 * read-only question field in step.
 */
package com.prilatec.learninghub.updatepassword.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.updatepassword.SavePassword
import com.prilatec.learninghub.models.updatepassword.SecurityQue
import com.prilatec.learninghub.models.updatepassword.UpdatePassword
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.updatepassword.viewmodels.UpdatePasswordViewModel
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.isInternetAvailable
import org.json.JSONObject

class UpdatePasswordActivity : BaseActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener{

    private lateinit var updatePasswordViewModel: UpdatePasswordViewModel
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var updatePassword: UpdatePassword
    /**
     * Id of the selected question as sent to the server; it is 0 only until setupViews picks the
     * first question.
     */
    private var securityQuestionId: Int = 0

    /**
     * Needs updatePassword and the label map set first, as onCreate does. The question list must
     * hold at least one entry with a numeric id, since the first entry is read with !! and
     * toInt(); an empty or null list throws.
     */
    private fun setupViews() {
        setupToolbar()
        findViewById<EditText>(R.id.etUpdatePassword).hint = getLabelMap()["placeholder_new_password"]
        findViewById<EditText>(R.id.etRePassword).hint = getLabelMap()["placeholder_reenter_password"]
        findViewById<EditText>(R.id.etAns).hint = getLabelMap()["security_question_answer"]
        val color = SharedPreferenceUtil.brandColor
        findViewById<TextView>(R.id.etUpdatePassword).setCompoundDrawablesWithIntrinsicBounds(Utils.createIcon(this,R.drawable.password_ic,color),null,null,null)
        findViewById<TextView>(R.id.etRePassword).setCompoundDrawablesWithIntrinsicBounds(Utils.createIcon(this,R.drawable.re_enter_password_ic,color),null,null,null)
        findViewById<TextView>(R.id.etAns).setCompoundDrawablesWithIntrinsicBounds(Utils.createIcon(this,R.drawable.answer_ic,color),null,null,null)

        findViewById<Button>(R.id.btnSubmit).setBackgroundColor(color)
        findViewById<Button>(R.id.btnSubmit).text = getLabelMap()["submit"]
        findViewById<RelativeLayout>(R.id.rlSubmit).setBackgroundColor(color)
        findViewById<RelativeLayout>(R.id.rlSubmit).setOnClickListener(this)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)


        val spinnerAdapter = CustomSpinnerAdapter(this, updatePassword.securityQues)
        findViewById<Spinner>(R.id.spQue).adapter = spinnerAdapter
        securityQuestionId = updatePassword.securityQues!![0].id!!.toInt()
        findViewById<Spinner>(R.id.spQue).onItemSelectedListener = this

        findViewById<EditText>(R.id.etSelectQue).clearFocus()
        val dropdownIcon: Drawable? = ContextCompat.getDrawable(this, R.drawable.ic_arrow_down)
        findViewById<EditText>(R.id.etSelectQue).setCompoundDrawablesWithIntrinsicBounds(Utils.createIcon(this,R.drawable.city_ic,color),null,dropdownIcon,null)
        // Disabled so the user cannot type a question; the field only mirrors the spinner's
        // current choice.
        findViewById<EditText>(R.id.etSelectQue).isEnabled = false
        findViewById<EditText>(R.id.etSelectQue).setText(updatePassword.securityQues?.toList()!![0].translation)
        findViewById<EditText>(R.id.etSelectQue).setOnClickListener(this)
    }

    private fun openNavigation() {
        val intent = Intent(this, NavigationActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes every activity in the task, so NavigationActivity
        // becomes the root and back cannot return here.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    private fun setupToolbar() {
        supportActionBar?.title = getLabelMap()["update_password"]
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.back))
        window.statusBarColor = SharedPreferenceUtil.brandColor
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(SharedPreferenceUtil.brandColor)
        findViewById<Toolbar>(R.id.toolbar).title = getLabelMap()["update_password"]
        setSupportActionBar(findViewById(R.id.toolbar))
    }

    /**
     * setCancelable(false) means only the OK button, through dismissDialog, closes the dialog.
     */
    private fun showPasswordPolicy() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(updatePassword.noteUpdatePass)
                .setTitle(getLabelMap()["password_policy"])
        builder.setMessage(updatePassword.noteUpdatePass)
            .setCancelable(false)
            .setPositiveButton(getLabelMap()["ok"]
            ) { dialog, id -> dismissDialog(dialog, id) }

        val alert: AlertDialog = builder.create()
        alert.setTitle(getLabelMap()["password_policy"])
        alert.show()
    }

    private fun dismissDialog(dialog: DialogInterface, id: Int) {
        dialog.cancel()
    }


    /**
     * Nothing is sent unless validateInputs passes. Each call observes a new LiveData, so the
     * progress bar is hidden once that request's single result arrives.
     */
    private fun submitPassword() {
        if(validateInputs()){
            loadingProgressBar.showProgress()
            val jsonObject = JSONObject()
            // After validation both password fields hold identical text, so each key receives the
            // same value.
            jsonObject.put("password", findViewById<EditText>(R.id.etRePassword).text)
            jsonObject.put("confirm_password",findViewById<EditText>(R.id.etUpdatePassword).text)
            jsonObject.put("security_question_id",securityQuestionId)
            jsonObject.put("answer",findViewById<EditText>(R.id.etAns).text)

            updatePasswordViewModel.savePasswordSecurityQuestionApiCall(jsonObject).observe(this, Observer<SavePassword?> { response ->
                loadingProgressBar.hideProgress()
                // Null covers both a request error and a reply Gson could not parse, and both show
                // the no-network toast.
                if (response != null) {
                    val passwordResponse: SavePassword? = response
                    // A false or missing status shows the first server error for each field; a
                    // field with no error in the reply gets its error cleared, since firstOrNull
                    // yields null.
                    if (passwordResponse!!.status == true) {
                        returnToNavigation()
                    } else {
                        findViewById<EditText>(R.id.etUpdatePassword).error = passwordResponse.errors?.password?.firstOrNull()
                        findViewById<EditText>(R.id.etAns).error = passwordResponse.errors?.answer?.firstOrNull()
                    }
                }else{
                    Toast.makeText(this,getString(R.string.no_network),Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    private fun returnToNavigation(){
        openNavigation()
    }
    /**
     * Clears earlier errors, then checks the fields in order. Only the first failing field gets an
     * error and focus. Matching compares the text exactly as typed, so "abc " differs from "abc".
     */
    private fun validateInputs() : Boolean{
        formatEditText(findViewById<EditText>(R.id.etUpdatePassword),"",false)
        formatEditText(findViewById<EditText>(R.id.etRePassword),"",false)
        formatEditText(findViewById<EditText>(R.id.etAns),"",false)
        if(findViewById<EditText>(R.id.etUpdatePassword).text.isEmpty()){
            formatEditText(findViewById<EditText>(R.id.etUpdatePassword),getLabelMap()["password_required"],true)
        }else if(findViewById<EditText>(R.id.etRePassword).text.isEmpty() || !findViewById<EditText>(R.id.etUpdatePassword).text.toString().equals(findViewById<EditText>(R.id.etRePassword).text.toString())){
            formatEditText(findViewById<EditText>(R.id.etRePassword),getLabelMap()["match_password"],true)
        }else if(findViewById<EditText>(R.id.etAns).text.isEmpty()){
            // The answer field's error reuses the security_question_answer label, the same text as
            // its hint.
            formatEditText(findViewById<EditText>(R.id.etAns),getLabelMap()["security_question_answer"],true)
        }else{
            return true
        }
        return false
    }

    /**
     * With hasFocusable true it shows errStr and moves focus to the field; a null errStr, as when
     * a label is missing, leaves no visible error even though validation still fails. With false
     * it clears both the error and the focus.
     */
    fun formatEditText(editText: EditText, errStr: String?, hasFocusable: Boolean) {
        if (hasFocusable) {
            editText.error = errStr
            editText.requestFocus()
        } else {
            editText.error = null
            editText.clearFocus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_password)
        loadingProgressBar = LoadingProgressBar(this)
        // NewInstanceFactory().create builds a new instance directly rather than through the
        // activity's ViewModelStore, so each onCreate, including after rotation, gets a fresh view
        // model.
        updatePasswordViewModel = ViewModelProvider.NewInstanceFactory().create(UpdatePasswordViewModel::class.java)
        val bundle: Bundle? = intent.getBundleExtra(getString(R.string.update_password_bundle))
        // A missing bundle or a missing UpdatePassword entry throws here, ending the activity's
        // setup.
        updatePassword = bundle!!.getSerializable(getString(R.string.update_password)) as UpdatePassword
        // Labels must be loaded before setupViews, which reads them for hints and button text.
        setLabelMap(Utils.getLabelMap(this))
        setupViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_update_pass, menu)
        return true
    }

    /**
     * Keeps the id sent to the server and the displayed question text on the same list entry. The
     * spinner also calls this after layout with position 0, matching what setupViews already set.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        securityQuestionId = updatePassword.securityQues!![position].id!!.toInt()
        findViewById<EditText>(R.id.etSelectQue).setText(updatePassword.securityQues?.toList()!![position].translation)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Returns true for every item, so no menu event falls through to the base class. The info
     * action opens the password policy dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->
                onBackPressed()
        }
        if (item.itemId == R.id.action_info) {
            showPasswordPolicy()
        }
        return true
    }
    override fun onClick(p0: View?) {
        // The button and its surrounding layout run the same submit path. When offline, a submit
        // tap only shows a message, and that label must exist, since it is read with !!.
        when(p0!!.id){

            R.id.btnSubmit -> {
                if(isInternetAvailable(this)){
                    submitPassword()
                }else{
                    showMessage(getLabelMap()["functionality_not_available"]!!)
                }
            }

            R.id.etSelectQue -> {
                // Forwards to the spinner so its question list opens.
                findViewById<Spinner>(R.id.spQue).performClick()
            }
            R.id.rlSubmit -> {
                if(isInternetAvailable(this)){
                    submitPassword()
                }else{
                    showMessage(getLabelMap()["functionality_not_available"]!!)
                }
            }
        }
    }


    /**
     * Each row shows a question's translation. queList must be non-null while the spinner uses it,
     * because every method reads it with !!.
     */
    internal inner class CustomSpinnerAdapter(internal var context: Context, var queList : List<SecurityQue>?) : BaseAdapter() {

        override fun getCount(): Int {
            return queList!!.size
        }

        override fun getItem(position: Int): Any {
            return queList!![position]
        }

        override fun getItemId(position: Int): Long {
            // The row position doubles as the item id; server question ids are read from the list
            // in onItemSelected instead.
            return position.toLong()
        }

        @SuppressLint("ViewHolder") override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            // Inflates a new row on every call and ignores convertView, so no views are reused.
            val customView: View = LayoutInflater.from(context).inflate(R.layout.custom_spinner_item, null)
            (customView.findViewById<View>(R.id.txtName) as TextView).text = queList!![position].translation
            return customView
        }
    }
}
