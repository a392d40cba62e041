/*
 * Asks the user for a password and passes it to the listener once Submit is pressed with non-blank
 * input. The button takes the brand colour and fixed English text. Blank input only sets an error
 * on the field and keeps the dialog open.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.EditText
import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.brandColor

class PasswordInputDialog(context: Context, var listener: onSubmitClickListener) :
    Dialog(context) {

    init {

        setContentView(R.layout.password_input_dialog)
        initializeViews()
    }

    private fun initializeViews() {
        findViewById<Button>(R.id.btnSubmit).setBackgroundColor(brandColor)
        findViewById<Button>(R.id.btnSubmit).text = "Submit"
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {

            // Input that trims to nothing, such as "   ", fails this check and sets the field
            // error.
            if (findViewById<EditText>(R.id.edtPasswordInput).text.trim().isBlank() || findViewById<EditText>(R.id.edtPasswordInput).text.trim().length <=0 ){
                findViewById<EditText>(R.id.edtPasswordInput).error = "Please Enter Password"
            }else {
                // The dialog closes before the callback runs. The callback receives the untrimmed
                // text, so "  abc " is passed as typed.
                dismiss()
                listener.onSubmitClick(findViewById<EditText>(R.id.edtPasswordInput).text.toString())
            }
        }

    }

}
