/*
 * Builds a form at runtime inside the fragment's changePasswordMainLayout. It adds one EditText
 * per entry in a fixed field-name list, then a button tinted with the stored brand color and
 * labelled from labelMap. Each field carries its name as its tag, and onClick uses that tag to
 * show the matching prompt as an error on the clicked field. The form is built in onViewCreated,
 * after onCreateView has inflated the layout, because buildForm finds its container through view.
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

class ChangePasswordFragment : Fragment() ,View.OnClickListener{
    /**
     * Both values are read once, when the fragment object is constructed.
     */
    val labelMap=Utils.getLabelMap(activity)
    val brandColor = SharedPreferenceUtil.getBrandColor()

//creating dynamic form
    private fun buildForm() {

        // Only these two names are added, so only the "firstname" and "lastname" branches below
        // and in onClick are reached.
        val formInputFields= ArrayList<String>()
        formInputFields.add("firstname")
        formInputFields.add("lastname")
        var et: EditText;


        for (item in formInputFields){
            et = EditText(activity)
            val layoutParams: LinearLayout.LayoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            layoutParams.setMargins(0,30,0,0);
            et.layoutParams = layoutParams
            // The tag is the key that onClick switches on.
            et.tag = item
            et.textSize= 15f
            et.setPadding(16,16,16,16)
            et.setBackgroundResource(R.drawable.background_settings_spinners)
            when(item) {
                "firstname" -> et.hint = "Please Enter your first name"
                "lastname" -> et.hint = "Please Enter your last name"
                "country" -> et.hint = "Please Enter country"
                "phone" -> et.hint = "Please Enter your phone number"
                "designation" -> et.hint = "Please Enter your designation"
                "email" -> et.hint = "Please Enter your email"
            }
            et.setOnClickListener(this)
            // view!! needs the fragment view to exist, which holds because buildForm runs from
            // onViewCreated.
            view!!.findViewById<LinearLayout>(R.id.changePasswordMainLayout).addView(et)

        }
        val btn = Button(activity)
        btn.setBackgroundResource(R.drawable.rounded_white_bg)
        // The cast assumes the background resource inflates to a GradientDrawable, and setTint
        // then colors it with brandColor.
        val drawable = btn.background as GradientDrawable
        drawable.setTint(brandColor)
        val layoutParams: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        layoutParams.setMargins(80,30,80,0);
        layoutParams.gravity= Gravity.CENTER_HORIZONTAL
        btn.layoutParams = layoutParams
        // Clearing both pairs of minimum sizes lets the padding and text size alone decide the
        // button's size.
        btn.minimumHeight = 0
        btn.minHeight = 0
        btn.minimumWidth = 0
        btn.minWidth = 0
        btn.textSize = 14f
        btn.setPadding(100, 16, 100, 16)
        // If "update" is missing from labelMap, get returns null and the button shows no text.
        btn.text = labelMap.get("update")
        btn.isAllCaps=false
        btn.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
        view!!.findViewById<LinearLayout>(R.id.changePasswordMainLayout).addView(btn)
    }

//shows the field's prompt as an error on the clicked edittext
    override fun onClick(view: View?) {
        // A null view or an unknown tag matches no branch and does nothing.
        when(view?.tag){
            "firstname" -> (view as EditText).error ="Please Enter your first name"
            "lastname" -> (view as EditText).error = "Please Enter your last name"
            "phone" -> (view as EditText).error ="Please Enter your phone number"
            "email" -> (view as EditText).error ="Please Enter your email"
            "country" -> (view as EditText).error ="Please Enter country"
            "designation" -> (view as EditText).error ="Please Enter your designation"


        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The form is built here because the view is non-null from this point.
        buildForm()
    }


}
