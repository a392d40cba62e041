/*
 * Posts a new course comment, or a reply to a comment when the action_type extra is "reply".
 * readIntentExtras fills the course, role, learning-path and comment ids, which stay fixed for the
 * life of the screen. submitPost checks connectivity and trimmed text, then routes to postComment
 * or replyToComment; each sends the request through DiscussionForumViewModel and observes the
 * result. Both response handlers close the screen the same way: success returns the ids through
 * navigateToForum, and server failure returns course_status_value "-1". A missing response either
 * closes the screen with a service message or shows the offline panel.
 */
package com.prilatec.learninghub.discussion_forum.view

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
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
import com.prilatec.learninghub.models.discussionforum.AddCourseCommentModel
import com.prilatec.learninghub.models.discussionforum.ReplyCourseCommentModel
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable

import de.hdodenhof.circleimageview.CircleImageView

class PostCourseCommentActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read from the courseId extra; submitPost dereferences it with !!, and navigateToForum
     * returns it.
     */
    private var courseId: String? = null
    private lateinit var discussionForumViewModel: DiscussionForumViewModel
    private var addCommentModel: AddCourseCommentModel? = null
    /**
     * Empty when the l_path_id extra is absent or null, and sent as-is in both request types.
     */
    private var learningPathId = ""
    /**
     * A missing forum_role extra becomes the text "null" through toString.
     */
    private var forumRole: String = ""
    private var commentText = ""
    /**
     * Filled only when actionType is "reply", and otherwise stays empty.
     */
    private var commentId: String = ""
    /**
     * Only the exact value "reply" selects the reply request; any other value, including "null"
     * from a missing extra, posts a new comment.
     */
    private var actionType: String = ""

    private var replyCommentModel: ReplyCourseCommentModel? = null
    private lateinit var loadingProgressBar: LoadingProgressBar

    private fun postComment(
        courseId: String,
        forumRole: String,
        learningPathId: String,
        comment: String
    ) {
        // Hidden again in every branch of handleAddResponse.
        loadingProgressBar.showProgress()
        discussionForumViewModel.addCourseComments(courseId, comment, forumRole, learningPathId)
            .observe(this) {
                handleAddResponse(courseId, it)
            }
    }

    /**
     * A null response is treated as a failure, and connectivity is checked again to tell a service
     * error from being offline.
     */
    private fun handleAddResponse(courseId: String, it: AddCourseCommentModel?) {
        Log.e("view model called", "view model called")

        if (it != null) {
            loadingProgressBar.hideProgress()

            Log.e("it 1", "it !=null")

            if (it.status == true) {
                Log.e("it 2", "it.status -= true")
                addCommentModel = it
                Log.e("gson file", it.toString())
                navigateToForum()
                findViewById<ImageView>(R.id.imgDiscussionForum).visibility = View.GONE
            } else {
                Toast.makeText(
                    this,
                    "Comment is  not added successfully.",
                    Toast.LENGTH_SHORT
                ).show()
                // Failure also returns RESULT_OK, so the caller must read course_status_value
                // ("-1" here) to tell the outcomes apart.
                val returnIntent = Intent()
                returnIntent.putExtra("course_id", courseId)
                returnIntent.putExtra("course_status_value", "-1")
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
            showOfflineState(false)
        } else {
            loadingProgressBar.hideProgress()
            if (isInternetAvailable(this)) {
                Toast.makeText(
                    this,
                    labelMap["the_service_is_currently_not_available"],
                    Toast.LENGTH_SHORT
                ).show()
                finish() // close activity and go back to previous screen
            } else {
                showOfflineState(true)
            }
        }
    }

    /**
     * Shared success exit for both new comments and replies.
     */
    private fun navigateToForum() {
        Toast.makeText(
            this,
            "Comment is added successfully.",
            Toast.LENGTH_SHORT
        ).show()
        // Success returns RESULT_OK with the course and path ids to the caller and closes this
        // screen.
        val intent = Intent()
        // The course id goes under both course_id and courseId and is read from the field, which
        // holds the same value the handlers receive from submitPost.
        intent.putExtra("course_id", courseId)
        intent.putExtra("courseId", courseId)
        intent.putExtra("l_path_id", learningPathId)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun showOfflineState(show: Boolean) {
        findViewById<RelativeLayout>(R.id.offlineContent).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.mainLayout).visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * Must run before submitPost, because every request argument comes from the fields set here.
     */
    private fun readIntentExtras() {
        actionType = intent.getStringExtra("action_type").toString()

        courseId = intent.getStringExtra("courseId")
        forumRole = intent.getStringExtra("forum_role").toString()
        // intent.extras!! throws if the intent carries no extras at all; an absent or null
        // l_path_id falls back to "".
        learningPathId = if (intent.extras!!.containsKey("l_path_id")) {
            intent.getStringExtra("l_path_id") ?: ""
        } else {
            ""
        }
        // The comment id is needed only by replyToComment, so it is read only for replies.
        if (actionType == "reply") {
            commentId = intent.getStringExtra("comment_id").toString()
        }
    }


    /**
     * readIntentExtras runs first so actionType and the ids are set before any click can reach
     * submitPost.
     */
    private fun setUpViews() {
        labelMap = Utils.getLabelMap(this)
        loadingProgressBar = LoadingProgressBar(this)
        discussionForumViewModel =
            ViewModelProvider.NewInstanceFactory().create(DiscussionForumViewModel::class.java)
        readIntentExtras()
        setButtonTextToPost()
        setupOfflineViews()

        findViewById<EditText>(R.id.txtCommentLabel).hint = "Start a Discussion"
        findViewById<EditText>(R.id.etAddPost).hint = "Add Comment here!!"
        findViewById<TextView>(R.id.txtHeaderTitle).text = "New Discussion"


        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        findViewById<Button>(R.id.btnPost).setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_course_comment)
        AndroidNetworking.initialize(this)
        setUpViews()
    }

    /**
     * Each label lookup uses !!, so a missing content_is_not_available_offline key throws during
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
     * Sends the parent commentId with the course, role and path ids, plus a fixed "1" argument,
     * and passes the observed result to handleReplyResponse.
     */
    private fun replyToComment(
        courseId: String,
        commentId: String,
        forumRole: String,
        learningPathId: String,
        comment: String
    ) {
        loadingProgressBar.showProgress()
        discussionForumViewModel.replyCourseComments(
            courseId,
            commentId,
            "1",
            comment,
            forumRole,
            learningPathId
        ).observe(this)
        {
            handleReplyResponse(courseId, it)
        }
    }

    /**
     * Same outcome handling as handleAddResponse, so success also closes the screen through
     * navigateToForum.
     */
    private fun handleReplyResponse(courseId: String, it: ReplyCourseCommentModel?) {
        Log.e("view model called", "view model called")

        if (it != null) {
            loadingProgressBar.hideProgress()

            Log.e("it 1", "it !=null")

            if (it.status == true) {
                Log.e("it 2", "it.status -= true")
                replyCommentModel = it
                Log.e("gson file", it.toString())
                navigateToForum()
                findViewById<ImageView>(R.id.imgDiscussionForum).visibility = View.GONE
            } else {
                Toast.makeText(
                    this, "Reply is not sended successfully.", Toast.LENGTH_SHORT
                ).show()
                // As with new comments, failure returns RESULT_OK with course_status_value "-1".
                val returnIntent = Intent()
                returnIntent.putExtra("course_id", courseId)
                returnIntent.putExtra("course_status_value", "-1")
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
            showOfflineState(false)
        } else {
            loadingProgressBar.hideProgress()
            if (isInternetAvailable(this)) {
                Toast.makeText(
                    this,
                    labelMap["the_service_is_currently_not_available"],
                    Toast.LENGTH_SHORT
                ).show()
                finish() // close activity and go back to previous screen
            } else {
                // The activity stays open, with the form replaced by the offline panel.
                showOfflineState(true)
            }
        }
    }

    /**
     * Example: with action_type "reply", typing " thanks " sends "thanks" through replyToComment;
     * an all-space entry trims to "" and only shows please_enter_title.
     */
    private fun submitPost() {
        if (!isInternetAvailable(this)) {
            showMessage(labelMap["functionality_not_available"]!!)
            return
        }
        commentText = findViewById<EditText>(R.id.etAddPost).text.toString().trim()
        if (!TextUtils.isEmpty(commentText)) {
            if (actionType == "reply") {
                replyToComment(courseId!!, commentId, forumRole, learningPathId, commentText)
            } else {
                postComment(courseId!!, forumRole, learningPathId, commentText)
            }
        } else {
            showMessage(labelMap["please_enter_title"]!!)

        }

    }

    /**
     * onClick checks connectivity before submitPost, which checks it again.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBack -> onBackPressed()
            R.id.btnPost -> if (isInternetAvailable(this)) {
                submitPost()
            } else {
                showMessage(labelMap["functionality_not_available"]!!)
            }

        }

    }

    /**
     * Only tints and labels btnPost; no visibility changes are made, so btnSave keeps whatever
     * visibility the layout gives it.
     */
    fun setButtonTextToPost() {
        findViewById<Button>(R.id.btnPost).background.setTint(brandColor)
        findViewById<Button>(R.id.btnPost).text = "Post"
    }
}
