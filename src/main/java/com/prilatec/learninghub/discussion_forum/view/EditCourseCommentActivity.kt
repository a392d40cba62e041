/*
 * Lets the user edit an existing comment, using the layout shared with the posting screen.
 * onCreate inflates the layout, and setUpViews reads the comment id and text from the intent,
 * prefills the editor and wires the back and save buttons. Save checks connectivity and non-blank
 * trimmed text, then updateComment asks DiscussionForumViewModel to edit the comment and observes
 * the result. handleUpdateResponse closes the screen on any server reply, or shows the offline
 * panel when nothing came back and the device is offline. Every setup step looks up views, so
 * setUpViews must run after setContentView.
 */
package com.prilatec.learninghub.discussion_forum.view

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider

import com.androidnetworking.AndroidNetworking
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.discussion_forum.viewmodel.DiscussionForumViewModel
import com.prilatec.learninghub.models.discussionforum.EditCommentCourseModel
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Screen for editing an existing comment. It reuses the post-comment layout, and
 * setButtonTextToSave swaps btnPost for btnSave.
 */
class EditCourseCommentActivity : BaseActivity(), View.OnClickListener {
    private lateinit var discussionForumViewModel: DiscussionForumViewModel
    /**
     * Set only from a successful response in handleUpdateResponse.
     */
    private var editCommentModel: EditCommentCourseModel? = null
    /**
     * Read from the comment_id extra and null when that extra is absent; saveComment dereferences
     * it with !!.
     */
    private var commentId: String? = null
    /**
     * Initialised from the comments extra via toString, so a missing extra yields the text "null";
     * saveComment later overwrites it with the trimmed input.
     */
    private var comment = ""

    private lateinit var loadingProgressBar: LoadingProgressBar


    /**
     * The order matters: readIntentExtras fills comment before the prefill below, and
     * setButtonTextToSave shows btnSave before its click listener is attached.
     */
    private fun setUpViews() {
        labelMap = Utils.getLabelMap(this)
        loadingProgressBar = LoadingProgressBar(this)
        discussionForumViewModel =
            ViewModelProvider.NewInstanceFactory().create(DiscussionForumViewModel::class.java)
        labelMap = Utils.getLabelMap(this)

        readIntentExtras()

        setButtonTextToSave()
        setupOfflineViews()

        findViewById<EditText>(R.id.txtCommentLabel).hint = "Start a Discussion"
        findViewById<EditText>(R.id.etAddPost).hint = " Edit!!"
        // Prefills the editor with the original text so the user edits the comment rather than
        // retyping it.
        findViewById<EditText>(R.id.etAddPost).text = Editable.Factory.getInstance().newEditable(comment);
        findViewById<TextView>(R.id.txtHeaderTitle).text = "Edit Discussion"


        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        findViewById<Button>(R.id.btnSave).setOnClickListener(this)

    }

    /**
     * Every label lookup uses !!, so a missing content_is_not_available_offline key throws during
     * onCreate.
     */
    private fun setupOfflineViews() {
        //  Set offline title and description text
        findViewById<TextView>(R.id.tvOfflineTitle).text = HtmlCompat.fromHtml(
            labelMap["content_is_not_available_offline"]!!,
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        findViewById<TextView>(R.id.tvNoDataDescription).text =
            labelMap["content_app"]

        findViewById<CircleImageView>(R.id.ivOffline).setColorFilter(brandColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The progress bar shown here is hidden in both branches of handleUpdateResponse.
     */
    private fun updateComment(commentId: String, comment: String) {
        loadingProgressBar.showProgress()
        discussionForumViewModel.editCourseComments(commentId, comment).observe(this)
        {
            handleUpdateResponse(commentId, it)

        }
    }

    /**
     * A null response counts as a failure: connectivity is checked again to choose between the
     * service-unavailable message and the offline panel.
     */
    private fun handleUpdateResponse(commentId: String, it: EditCommentCourseModel?) {
        if (it != null) {
            loadingProgressBar.hideProgress()
            if (it.status == true) {
                editCommentModel = it
                finishWithSuccess()
                findViewById<ImageView>(R.id.imgDiscussionForum).visibility = View.GONE
            } else {
                Toast.makeText(
                    this,
                    "Comment is  not updated successfully.",
                    Toast.LENGTH_SHORT
                ).show()
                // On a server failure the caller gets RESULT_OK with only comment_id, while
                // finishWithSuccess sets no result.
                val returnIntent = Intent()
                returnIntent.putExtra("comment_id", commentId)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
            showOfflineState(false)
        } else {
            loadingProgressBar.hideProgress()
            if (isInternetAvailable(this)) {
                Log.e("edit problem", "problem is in edit screen")
                Toast.makeText(
                    this,
                    labelMap["the_service_is_currently_not_available"],
                    Toast.LENGTH_SHORT
                ).show()
                finish() // close activity and go back to previous screen
            } else {
                // The activity stays open in this case, with the form replaced by the offline
                // panel.
                showOfflineState(true)
            }
        }
    }

    private fun readIntentExtras() {
        commentId = intent.getStringExtra("comment_id")
        comment = intent.getStringExtra("comments").toString()

    }


    private fun finishWithSuccess() {
        Toast.makeText(
            this,
            "Comment is Updated successfully.",
            Toast.LENGTH_SHORT
        ).show()
        finish()
    }

    private fun showOfflineState(show: Boolean) {
        findViewById<RelativeLayout>(R.id.offlineContent).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.mainLayout).visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * onClick has already checked connectivity, and this check runs it again. Input of "   " trims
     * to "" and shows please_enter_title instead of calling the server.
     */
    private fun saveComment() {
        if (!isInternetAvailable(this)) {
            showMessage(labelMap["functionality_not_available"]!!)
            return
        }

        comment = findViewById<EditText>(R.id.etAddPost).text.toString().trim()
        if (!TextUtils.isEmpty(comment)) {
            updateComment(commentId!!, comment)
        } else {
            showMessage(labelMap["please_enter_title"]!!)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBack -> onBackPressed()
            R.id.btnSave -> if (isInternetAvailable(this)) {
                saveComment()
            } else {
                showMessage(labelMap["functionality_not_available"]!!)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_course_comment)
        AndroidNetworking.initialize(this)
        setUpViews()
    }

    /**
     * Hides btnPost and shows btnSave in the brand colour, so the shared layout offers Save
     * instead of Post.
     */
    fun setButtonTextToSave() {
        findViewById<Button>(R.id.btnSave).background.setTint(brandColor)
        findViewById<Button>(R.id.btnPost).visibility = View.GONE
        findViewById<Button>(R.id.btnSave).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnSave).text = "Save"
    }
}
