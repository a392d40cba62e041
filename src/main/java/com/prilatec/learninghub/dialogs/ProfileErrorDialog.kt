/*
 * Shows an error message in the password-policy layout, with a fixed English title in place of a
 * localized one. The caller's message becomes the body, and the button dismisses the dialog.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.Utils

class ProfileErrorDialog(var messageVle: String, context: Context) : Dialog(context) {

    private var labelMap: HashMap<String, String> = Utils.getLabelMap(context)

    init {

        setContentView(R.layout.dialog_password_policy_info_new_theme)
        initializeViews()
    }

    private fun initializeViews() {

        findViewById<TextView>(R.id.txtTitle).text = "Error Message"

        findViewById<TextView>(R.id.txtPasswordPolicy).text = messageVle.toString()

        findViewById<Button>(R.id.btnDismiss).setOnClickListener {
            this.dismiss()
        }
    }
}
