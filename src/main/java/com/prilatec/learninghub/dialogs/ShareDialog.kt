/*
 * Shows a share sheet for one link and routes each channel tap to a listener method. The
 * constructor inflates the layout and puts the link in a text field. It wires every channel as
 * both a row and an icon that call the same method. Tapping a channel never closes the dialog;
 * only the dismiss button does.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.prilatec.learninghub.R

class ShareDialog(
    context: Context, private var urlvalue: String, var shareAdapterListener: ShareAdapterListener
): Dialog(context)
{
    /**
     * Each method receives the link string passed to the constructor.
     */
    interface ShareAdapterListener
    {
        fun shareLink(message: String)
        fun shareFacebook(message: String)
        fun shareEmail(message: String)
        fun shareTwetter(message: String)
        fun linkedInLogin(message: String)
    }

    init {
        setContentView(R.layout.dialog_share_course_details)

        initializeViews()
    }
    private fun initializeViews() {
        // Callbacks receive urlvalue, not the field's current contents, so edits the user makes in
        // the field are not what gets shared.
        findViewById<EditText>(R.id.etSharedLink).setText(urlvalue)
        // A fixed English label, unlike the label-map texts the other dialogs use.
        findViewById<Button>(R.id.btnDismiss).text = "Dismiss"

        findViewById<ConstraintLayout>(R.id.twitterLayout).setOnClickListener {
            shareAdapterListener.shareTwetter(urlvalue)
        }

        findViewById<ImageView>(R.id.twitterIcon).setOnClickListener {
            shareAdapterListener.shareTwetter(urlvalue)
        }

        findViewById<ConstraintLayout>(R.id.linkedinLayout).setOnClickListener {
            shareAdapterListener.linkedInLogin(urlvalue)
        }

        findViewById<ImageView>(R.id.linkedinIcon).setOnClickListener {
            shareAdapterListener.linkedInLogin(urlvalue)
        }

        findViewById<ConstraintLayout>(R.id.emailLayout).setOnClickListener {
            shareAdapterListener.shareEmail(urlvalue)
        }

        findViewById<ConstraintLayout>(R.id.facebookLayout).setOnClickListener {
            shareAdapterListener.shareFacebook(urlvalue)
        }

        findViewById<ImageView>(R.id.fbIcon).setOnClickListener {
            shareAdapterListener.shareFacebook(urlvalue)
        }

        findViewById<ConstraintLayout>(R.id.copyLayout).setOnClickListener {
            shareAdapterListener.shareLink(urlvalue)
        }

        findViewById<ImageView>(R.id.copyIcon).setOnClickListener {
            shareAdapterListener.shareLink(urlvalue)
        }

        findViewById<ImageView>(R.id.emailIcon).setOnClickListener {
            shareAdapterListener.shareEmail(urlvalue)
        }

        findViewById<Button>(R.id.btnDismiss).setOnClickListener {
            dismiss()
        }

    }
}
