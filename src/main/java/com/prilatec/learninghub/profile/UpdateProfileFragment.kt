/*
 * Builds a profile update form at runtime inside updateProfileMainLayout and keeps the first-name
 * field across recreation. onCreateView inflates the layout, and then onViewCreated calls
 * buildFormFields. That method adds one tagged EditText per field name, followed by a brand-tinted
 * update button. The tags are how onClick and the save and restore code find the fields again.
 * onSaveInstanceState stores the first-name text under "first". onActivityCreated writes it back
 * into the field with the "firstname" tag. This works only because onViewCreated has already added
 * the fields by the time onActivityCreated runs.
 */
package com.prilatec.learninghub.profile

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils

class UpdateProfileFragment : Fragment(), View.OnClickListener {

    /**
     * Supplies the update button's text through the "update" key.
     */
    val labelMap: HashMap<String, String> = Utils.getLabelMap(activity)
    /**
     * The brand color is read once, when the fragment is constructed, and is used to tint the
     * update button.
     */
    val  brandColor =
        SharedPreferenceUtil.brandColor

    private fun buildFormFields(){
        // The order of this list sets the order of the fields in the layout, from phone first to
        // lastname last.
        val list = mutableListOf<String>()
        list.add("phone")
        list.add("email")
        list.add("country")
        list.add("designation")
        list.add("firstname")
        list.add("lastname")
        for (item in list){
            val editText = EditText(activity)
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            lp.setMargins(0,30,0,0)
            editText.layoutParams = lp
            // The tag is the field name, and onClick, onSaveInstanceState and onActivityCreated
            // look the field up by it.
            editText.tag = item
            editText.textSize = 15f
            editText.setPadding(16,16,16,16)
            editText.setBackgroundResource(R.drawable.background_settings_spinners)
            when(item){
                "email" ->{
                    editText.hint = "Please Enter your email"
                }
                "phone" ->{
                    editText.hint = "Please Enter your phone number"
                }
                "country" ->{
                    editText.hint = "Please Enter country"
                }
                "designation" ->{
                    editText.hint = "Please Enter your designation"
                }
                "firstname" ->{
                    editText.hint = "Please Enter your first name"
                }
                "lastname" ->{
                    editText.hint = "Please Enter your last name"
                }
            }
            // Clicking a field shows its prompt as an error through onClick.
            editText.setOnClickListener(this)
            view!!.findViewById<LinearLayout>(R.id.updateProfileMainLayout)
                .addView(editText)
        }
        val btnUpdate = Button(activity)
        btnUpdate.setBackgroundResource(R.drawable.rounded_white_bg)
        // The cast requires rounded_white_bg to load as a GradientDrawable, and setTint then
        // recolors that shape with the brand color.
        val bgShape = btnUpdate.background as GradientDrawable
        bgShape.setTint(brandColor)
        val buttonLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        buttonLayoutParams.setMargins(80,30,80,0)
        buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        btnUpdate.layoutParams = buttonLayoutParams
        // Zeroing both the View and the TextView minimums lets the button size itself from its
        // padding and text instead of the default button minimums.
        btnUpdate.minimumHeight = 0
        btnUpdate.minHeight = 0
        btnUpdate.minimumWidth = 0
        btnUpdate.minWidth = 0
        btnUpdate.textSize = 14f
        btnUpdate.setPadding(100,16,100,16)
        btnUpdate.text = labelMap["update"]
        btnUpdate.isAllCaps = false
        btnUpdate.setTextColor(ContextCompat.getColor(requireActivity(),R.color.white))
        view!!.findViewById<LinearLayout>(R.id.updateProfileMainLayout)
            .addView(btnUpdate)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A null bundle means a fresh start, so nothing is restored.
        if (savedInstanceState != null) {
            val first = savedInstanceState.getString("first")
            val editTextFirstName = view!!.findViewById<LinearLayout>(R.id.updateProfileMainLayout)
                .findViewWithTag<View>("firstname") as EditText
            editTextFirstName.setText(first)
        }
    }

    /**
     * Shows the same text as the field's hint as an error on the clicked field. Views with any
     * other tag, or a null view, are ignored.
     */
    override fun onClick(view: View?) {
        when(view?.tag){
            "email" ->{
                (view as EditText).error = "Please Enter your email"
            }
            "phone" ->{
                (view as EditText).error = "Please Enter your phone number"

            }
            "country" ->{
                (view as EditText).error = "Please Enter country"
            }
            "designation" ->{
                (view as EditText).error = "Please Enter your designation"
            }
            "firstname" ->{
                (view as EditText).error = "Please Enter your first name"
            }
            "lastname" ->{
                (view as EditText).error = "Please Enter your last name"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_update_profile, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // If the view or the field is missing, the method returns before anything is stored.
        val editTextFirstName = view?.findViewById<LinearLayout>(R.id.updateProfileMainLayout)
            ?.findViewWithTag<EditText>("firstname") ?: return
        outState.putString("first", editTextFirstName.text.toString())

    }

    /**
     * The fields have to be built here, after inflation, because buildFormFields finds the layout
     * through view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        buildFormFields()
    }
}
