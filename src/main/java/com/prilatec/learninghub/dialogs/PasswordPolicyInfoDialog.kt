/*
 * Displays a password-policy text passed in by the caller under a localized title. Its single
 * button dismisses the dialog.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.Utils

class PasswordPolicyInfoDialog(var inforValue: String,context: Context) : Dialog(context) {

    private var labelMap: HashMap<String, String> = Utils.getLabelMap(context)

    init {

        setContentView(R.layout.dialog_password_policy_info_new_theme)
        initializeViews()
    }

    private fun initializeViews() {

        findViewById<TextView>(R.id.txtTitle).text = labelMap["password_policy"]
        findViewById<Button>(R.id.btnDismiss).setOnClickListener {
            this.dismiss()
        }

        // The caller supplies the text as is. It is shown without formatting.
        findViewById<TextView>(R.id.txtPasswordPolicy).text = inforValue.toString()

    }

}
