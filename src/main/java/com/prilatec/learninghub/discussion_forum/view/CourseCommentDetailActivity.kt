/*
 * Shows one course discussion comment with its replies, and lets the user reply to it, like, edit
 * or delete entries, and checks the login session when the screen is created. The comment is found
 * by loading the whole course details through CourseDetailsViewModel on every resume and
 * pull-to-refresh, then picking the entry whose id matches the comment_id extra.
 * CourseSubCommentAdapter renders that entry and its replies, and calls back here for edit, reply,
 * delete and like. Each action observes a DiscussionForumViewModel LiveData and, on success, loads
 * the course details again, so the screen is rebuilt from the server answer. Replies go to the
 * main comment unless an adapter reply button set replyToCommentId and subCommentFlag, and every
 * successful load clears that choice.
 */
package com.prilatec.learninghub.discussion_forum.view

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidnetworking.AndroidNetworking
import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.CourseSubCommentAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.discussion_forum.viewmodel.DiscussionForumViewModel
import com.prilatec.learninghub.gson.mycourse.CourseComments
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.discussionforum.CourseSubCommentModel
import com.prilatec.learninghub.models.discussionforum.GetCommentLikeCourseModel
import com.prilatec.learninghub.models.discussionforum.ReplyCourseCommentModel
import com.prilatec.learninghub.models.loginhistory.LoginHistory
import com.prilatec.learninghub.models.userprofile.UserProfile
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.disableFCM
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.onesignal.OneSignal

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONObject

/**
 * Setup runs once in onCreate, then onResume reads the extras again and starts the load, so views
 * and listeners exist before any result arrives. The class is its own click listener for the back
 * and send buttons.
 */
class CourseCommentDetailActivity : BaseActivity() , View.OnClickListener{

    private var courseId: String? = null
    /**
     * Id of the comment on show, kept as the String from the intent. populateCommentDetails
     * compares it with toInt(), so it has to hold an integer such as "42".
     */
    private var commentId: String? = null
    /**
     * Trimmed text of the reply box, set by submitReply just before the request is made.
     */
    private var commentText: String = ""
    var courseType:String = ""
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var likeCommentModel: GetCommentLikeCourseModel
    /**
     * Last successful course-details answer. Only loadCourseDetails sets it, so
     * populateCommentDetails must not run before a load has succeeded.
     */
    private lateinit var courseDetailsGson: CourseDetails
    private lateinit var replyCommentModel: ReplyCourseCommentModel
    private lateinit var courseDetailsViewModel: CourseDetailsViewModel
    private lateinit var discussionForumViewModel: DiscussionForumViewModel
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    /**
     * Reply target chosen from the adapter. When subCommentFlag is true, submitReply sends to this
     * id instead of commentId.
     */
    private var replyToCommentId:String?=null
    /**
     * Reset to false in setupUi, in onResume and after every successful load, so a chosen target
     * lasts only until the next rebuild.
     */
    private var subCommentFlag:Boolean?=false
    /**
     * Learning-path id from the optional l_path_id extra, empty when absent. It is sent with the
     * course-details, like and reply requests.
     */
    private var lPathId = ""
    /**
     * Role sent with replies. It starts from the forum_role extra, each successful load replaces
     * it with "Learner", and submitReply needs it non-null.
     */
    private var forumRole:String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_comment_detail)
        AndroidNetworking.initialize(this)
        setupUi()
    }

    override fun onResume() {
        super.onResume()
        // Returning to the screen, for example from the edit screen, drops any reply target so the
        // next send goes to the main comment.
        subCommentFlag=false
        // Extras are read again on each resume, so the ids always come from the current intent.
        readIntentExtras()
        // The indicator is switched on by hand because the refresh listener only fires on a user
        // pull. loadCourseDetails switches it off when its result arrives.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        loadCourseDetails(courseId)
    }

    private fun setupUi() {
        setLabelMap(Utils.getLabelMap(this))
        subCommentFlag=false
        loadingProgressBar = LoadingProgressBar(this)
        // Each view model is created directly by NewInstanceFactory, not through a provider bound
        // to this activity, so it is a fresh instance that is not kept across configuration
        // changes.
        courseDetailsViewModel = ViewModelProvider.NewInstanceFactory().create(CourseDetailsViewModel::class.java)
        navigationItemsViewModel = ViewModelProvider.NewInstanceFactory().create(NavigationItemsViewModel::class.java)
        discussionForumViewModel = ViewModelProvider.NewInstanceFactory().create(DiscussionForumViewModel::class.java)
        readIntentExtras()
        // Starts the session check. Its answer arrives later through onLoginHistoryResult.
        loginHistory()
        setupHeader()
        setupOfflineViews()

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(SharedPreferenceUtil.getBrandColor())
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // The layout reports refreshing during a user pull, so a pull reloads the details.
            // loadCourseDetails clears the flag again.
            if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                loadCourseDetails(courseId)
            }
        }
        findViewById<ImageView>(R.id.imgReplySend).background.setTint(getBrandColor())

        findViewById<EditText>(R.id.etAddCommentReply).hint="Add Comment here!!"
        findViewById<ImageView>(R.id.imgReplySend).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
    }
    private  fun setupOfflineViews() {
        // The !! requires the label map to contain this key. The label holds HTML, parsed in
        // legacy mode.
        findViewById<TextView>(R.id.tvOfflineTitle).text = HtmlCompat.fromHtml(getLabelMap()["content_is_not_available_offline"]!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<TextView>(R.id.tvNoDataDescription).text = getLabelMap()["content_app"]
        findViewById<CircleImageView>(R.id.ivOffline).setColorFilter(getBrandColor(), PorterDuff.Mode.SRC_IN)
    }
    private fun readIntentExtras() {
        // intent.extras!! makes an intent with no extras throw here. A key that is present but
        // holds null still gives an empty lPathId.
        lPathId = if (intent.extras!!.containsKey("l_path_id")) {
            intent.getStringExtra("l_path_id") ?: ""
        } else ""
        // courseId may stay null here, but loadCourseDetails and submitReply both need it
        // non-null.
        courseId = intent.getStringExtra("courseId")
        commentId =intent.getStringExtra("comment_id")
        forumRole=intent.getStringExtra("forum_role")
      }
    private fun loadCourseDetails(id: String?) {
        // Observes the course-details LiveData with this activity as owner. The observer handles
        // three outcomes: success, a failed status and a null result.
        courseDetailsViewModel.getCourseDetails(id!!,lPathId).observe(this, {
            // The refresh indicator stops on every outcome, before the result is checked.
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            Log.e("view model called", "view model called")
            if (it != null) {

                if (it.status == true) {
                    courseDetailsGson = it
                    // The role becomes "Learner" on every successful load, whatever forum_role
                    // carried.
                    forumRole="Learner"
                    populateCommentDetails()
                    // Cleared after the rebuild, so a reply target chosen before the reload no
                    // longer applies.
                    subCommentFlag=false
                } else {
                    Toast.makeText(
                        this,
                        if (it.message.isNullOrEmpty()) getLabelMap()["error_processing"] else it.message,
                        Toast.LENGTH_SHORT
                    ).show()
                    // A failed status ends the screen with RESULT_OK, the course id and
                    // course_status_value "-1" for the caller.
                    val intent = Intent()
                    intent.putExtra("course_id", id)
                    intent.putExtra("course_status_value", "-1")
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                // The offline panel is hidden for both a success and a failed status, since an
                // answer did arrive.
                setOfflineContentVisible(false)
            } else {
                // When a null result arrives while online, it is treated as a service failure and
                // closes the screen. Offline, the screen stays open and shows the offline panel.
                if (isInternetAvailable(this)) {
                    Toast.makeText(this, getLabelMap()["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    setOfflineContentVisible(true)
                }
            }

        })
    }
    /**
     * Fills the header with the chosen comment and passes that comment and its replies to the
     * adapter. For example, with comment_id "42" and comments with ids 40, 42 and 45, only id 42
     * is added; its replies become the sub-comment list, and its name, time, text and counts fill
     * the header. If no id matches, both lists stay empty and the header keeps its earlier values.
     * If two entries share the id, both are added and the header shows the later one.
     */
    private fun populateCommentDetails() {

        if (!isInternetAvailable(this)) {
            if (courseDetailsGson.courseDetails!!.status != "3" && courseDetailsGson.courseDetails!!.status != "4") {
                val courseEndDate = courseDetailsGson.assignCourseDetails!!.courseEndDate.toString()
                if (!validateDate(
                        courseEndDate,
                        courseDetailsGson.assignCourseDetails!!.courseStartDate.toString()
                    )
                ) {
                    println("validated date in setup ui " + validateDate(
                        courseDetailsGson.assignCourseDetails!!.courseEndDate.toString(),
                        courseDetailsGson.assignCourseDetails!!.courseStartDate.toString()
                    ))
                }
            }
        }
        // The !! requires a successful answer to carry the comment list.
        val courseComments = courseDetailsGson.courseComments!!
        if (courseComments.size > 0) {
            findViewById<RecyclerView>(R.id.recyclerViewSubComment).layoutManager =
                LinearLayoutManager(
                    this, LinearLayoutManager.VERTICAL,
                    false
                )
        } else {
            // An empty list hides the recycler and skips the adapter, so the header is left
            // unchanged.
            findViewById<RecyclerView>(R.id.recyclerViewSubComment).visibility = View.GONE
        }
        if (courseComments.size > 0) {
            var  comment=ArrayList<CourseComments>()
            var subComment=ArrayList<CourseSubCommentModel>()
            for(position in courseComments.indices) {
                // A null commentId gives null, which matches no entry. A non-numeric id throws
                // NumberFormatException.
                if(commentId?.toInt() == courseComments[position]?.id) {
                    comment.add(courseComments[position])
                    // The matched comment's replies are copied into subComment, and the !!
                    // requires that list to be non-null for the match.
                    subComment.addAll(courseComments[position]?.courseSubComments!!)
                    // The same picture goes to both imgProfileMain and imgProfile, each time with
                    // GlideImageHelper's default options built from colorGrayBg.
                    Glide.with(this).applyDefaultRequestOptions(
                        GlideImageHelper.instance.getDefaultRequestOptions(
                            R.color.colorGrayBg, R.color.colorGrayBg
                        )
                    ).load(courseComments[position]?.profilePicUrl)
                        .into(findViewById<CircleImageView>(R.id.imgProfileMain))

                    Glide.with(this).applyDefaultRequestOptions(
                        GlideImageHelper.instance.getDefaultRequestOptions(
                            R.color.colorGrayBg, R.color.colorGrayBg
                        )
                    ).load(courseComments[position]?.profilePicUrl)
                        .into(findViewById<CircleImageView>(R.id.imgProfile))

                    // Reads as "First Last | Role". A null part is concatenated as the text
                    // "null".
                    findViewById<TextView>(R.id.txtNameCommentDetail).text =
                        courseComments[position]?.lFname + " " + courseComments[position]?.lLname + " | " + courseComments[position]?.roleBy

                    findViewById<TextView>(R.id.txtCommentTime).text =
                        courseComments[position]?.commentDateTime
                    findViewById<TextView>(R.id.txtCommentTitle).text =
                        courseComments[position]?.comments
                    findViewById<TextView>(R.id.txtCommentValue).visibility = View.GONE
                    findViewById<TextView>(R.id.txtCommentlike).text =
                        courseComments[position]?.totalLikes.toString()
                    findViewById<TextView>(R.id.txtCommentCount).text =
                        courseComments[position]?.totalComments.toString()

                    // The reply-count icon gets a white background and a black glyph only when
                    // there is at least one reply. With zero, it keeps the layout's look.
                    if (courseComments[position]?.totalComments != 0) {
                        findViewById<ImageView>(R.id.imgCommentCount).background.setTint(
                            ContextCompat.getColor(
                                this,
                                R.color.white
                            )
                        )
                        findViewById<ImageView>(R.id.imgCommentCount).drawable.setTint(ContextCompat.getColor(
                            this,
                            R.color.black
                        ))
                    }


                    // The check runs only for a non-zero like count. User ids are compared as
                    // strings, so a like with userId 17 matches a stored "17". Any exception is
                    // logged, and the icon keeps its default tint.
                    if (courseComments[position]?.totalLikes != 0) {
                        try {
                            // Highlighted when one of the likes is the signed-in user's.
                            if (courseComments[position]?.likes?.any { it.userId.toString() == SharedPreferenceUtil.readString("userId") } == true) {
                                findViewById<ImageView>(R.id.imgCommentLike).background.setTint(
                                    getBrandColor()
                                )
                                findViewById<ImageView>(R.id.imgCommentLike).drawable.setTint(
                                    ContextCompat.getColor(
                                        this,
                                        R.color.white
                                    )
                                )
                            }

                        } catch (e: Exception) {
                            Log.e("Exception here : ", "Exception in Likes")
                        }
                    }
                }
                Log.e("index", position.toString())
            }

            Log.e("indices", comment.indices.toString())
            Log.e("asset list", comment.toString())

            // The course type reaches the adapter as text: a type of 2 becomes "2", and a null
            // type becomes "0".
            val defCourseType = if (courseDetailsGson.courseDetails?.type != null) "" + courseDetailsGson.courseDetails?.type else "0"
            // The adapter gets the matched comment and its replies as separate lists, plus the
            // whole course answer, and calls back through the listener for the actions below.
            findViewById<RecyclerView>(R.id.recyclerViewSubComment).adapter = CourseSubCommentAdapter(
                this,
                getLabelMap(),
                false,
                courseDetailsGson,

                defCourseType,
                comment,
                subComment,
                object :
                    CourseSubCommentAdapter.CourseCommentAdapterListener {
                    override fun launchAddComment(couresComment:MutableList< CourseSubCommentModel>?) {

                    }

                    override fun launchCommentDetail(couresComment:MutableList< CourseSubCommentModel>?) {

                    }
                    override fun launchAsset(courseComments: MutableList<CourseSubCommentModel>?, position: Int) {

                    }

                    // Edit opens another screen. On return, onResume reloads, so the edited text
                    // appears.
                    override fun launchEditComment(commentId: String, commentValue: String) {
                        openEditComment(commentId, commentValue)
                    }

                    // Reply only sets the target and focuses the input; the request waits for the
                    // send button.
                    override fun launchReplyComment(commentId: String,subCommentTrue:Boolean)
                    {
                            setReplyTarget(commentId,subCommentTrue)
                        }
                    override fun launchDeleteComment(commentId: String, commentValue: String) {
                        deleteComment(commentId, commentValue)

                    }

                    // Like uses the course id supplied by the adapter, and the reload after
                    // success uses that same id.
                    override fun launchLikeComment(courseId: String, commentId: String) {
                        likeComment(courseId, commentId)
                    }


                }
            )
        }
    }

    /**
     * Passes the id and current text as comment_id and comments. No result is awaited, because the
     * reload in onResume shows any change.
     */
    private fun openEditComment(commentId: String, commentValue: String) {
        val editIntent = Intent(this, EditCourseCommentActivity::class.java)
        editIntent.putExtra("comment_id", commentId)
        editIntent.putExtra("comments", commentValue)
        startActivity(editIntent)
                }


    /**
     * Sends a like through addCourseLikes with the current path id, and shows the progress bar
     * until an answer arrives. On success it toasts and reloads with the courseId parameter, which
     * shadows the field. A failed status only toasts. A null result closes the screen when online,
     * and shows the offline panel when offline.
     */
    private fun likeComment(courseId: String, commentId: String) {
        loadingProgressBar.showProgress()
        discussionForumViewModel.addCourseLikes(courseId, commentId,lPathId).observe(this, {
            Log.e("view model called", "view model called")
            if (it != null) {
                loadingProgressBar.hideProgress()
                if (it.status == true) {
                    likeCommentModel = it
                    Log.e("gson file", it.toString())
                    showCommentLikedToast()
                    loadCourseDetails(courseId)
                } else {
                    Toast.makeText(this, "Comment is  not liked successfully.", Toast.LENGTH_SHORT)
                        .show()
                }
                setOfflineContentVisible(false)
            } else {
                loadingProgressBar.hideProgress()
                if (isInternetAvailable(this)) {
                    Toast.makeText(this, getLabelMap()["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    setOfflineContentVisible(true)
                }            }
        })
    }

    /**
     * Records which comment the next send replies to. subCommentTrue decides whether submitReply
     * uses this id or the screen's commentId.
     */
    private fun setReplyTarget(commentId:String,subCommentTrue:Boolean) {
        findViewById<EditText>(R.id.etAddCommentReply).requestFocus()
        findViewById<EditText>(R.id.etAddCommentReply).hint="Add Comment here!!"
        subCommentFlag=subCommentTrue
        replyToCommentId=commentId
            }

    private fun showCommentLikedToast() {
        Toast.makeText(this, "Comment is liked successfully.", Toast.LENGTH_SHORT).show()

    }

    /**
     * Deletes through deleteCourseComments with only the comment id and its text, sending no
     * course or path id. On success it reloads using the courseId field. The other outcomes match
     * likeComment: a failed status only toasts, null online finishes, and null offline shows the
     * offline panel.
     */
    private fun deleteComment(commentId: String, commentValue: String) {
        loadingProgressBar.showProgress()
        discussionForumViewModel.deleteCourseComments(commentId, commentValue)
            .observe(this, {
                if (it != null) {
                    loadingProgressBar.hideProgress()
                    if (it.status == true) {
                        showCommentDeletedToast()
                        loadCourseDetails(courseId)
                    } else {
                        Toast.makeText(
                            this,
                            "Comment is  not deleted successfully.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    setOfflineContentVisible(false)
                } else {
                    loadingProgressBar.hideProgress()
                    if (isInternetAvailable(this)) {
                        Toast.makeText(this, getLabelMap()["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        setOfflineContentVisible(true)
                    }                }

            })
    }

    private fun showCommentDeletedToast() {
        Toast.makeText(this, "Comment is deleted successfully.", Toast.LENGTH_SHORT).show()
    }




    /**
     * Posts replytoComment under commentId with the given role and path id. A null commentId
     * reaches the request as the text "null" through toString(). Success clears the input and
     * reloads, which also clears the reply target. A failed status ends the screen with
     * course_status_value "-1", as a failed load does.
     */
    private fun replyToComment(courseId:String,commentId:String?,replytoComment:String,forumRole:String) {
        loadingProgressBar.showProgress()
        discussionForumViewModel.replyCourseComments(courseId,commentId.toString(),"1",replytoComment,forumRole,lPathId).observe(this, {
            Log.e("view model called", "view model called")
            if (it != null) {
                loadingProgressBar.hideProgress()
                Log.e("it 1", "it !=null")
                if (it.status == true) {
                    Log.e("it 2", "it.status -= true")
                    replyCommentModel = it
                    Log.e("gson file", it.toString())
                    showReplySuccessToast()
                    findViewById<EditText>(R.id.etAddCommentReply).setText("")
                    findViewById<EditText>(R.id.etAddCommentReply).hint="Add Comment here!!"
                    loadCourseDetails(courseId)
                } else {
                    Toast.makeText(this, "Reply is not sended successfully.", Toast.LENGTH_SHORT)
                        .show()
                    val intent = Intent()
                    intent.putExtra("course_id", courseId)
                    intent.putExtra("course_status_value", "-1")
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                setOfflineContentVisible(false)
            } else {
                loadingProgressBar.hideProgress()
                if (isInternetAvailable(this)) {
                    Toast.makeText(this, getLabelMap()["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    setOfflineContentVisible(true)
                }
            }
         })
    }


    private fun showReplySuccessToast() {
        Toast.makeText(this, "Comment is Replyed successfully.", Toast.LENGTH_SHORT).show()
    }

    /**
     * Tells the server that the session of this device_id and user_activity_id ends. The JSON body
     * is built at once from the stored values, and the answer is handled later by the observer.
     */
    private fun logoutUser() {
        loadingProgressBar.showProgress()
        var requestParams = JSONObject()
        requestParams?.put(
            "device_id",
            SharedPreferenceUtil.readString("device_id")
        )
        requestParams?.put(
            "user_activity_id",
            SharedPreferenceUtil.getUserActivityId()
        )
        navigationItemsViewModel.logoutUser(requestParams).observe(this, {
            loadingProgressBar.hideProgress()
            if (it != null) {
                // Only login "0" leads to the splash screen. Any other value keeps this screen.
                if (it.login == "0") {
                    // The stored activity id is emptied before moving to the splash screen.
                    SharedPreferenceUtil.saveUserActivityId("")
                    startActivity(Intent(this, SplashScreenActivity::class.java))
                    finish()
                }
            } else {
                Toast.makeText(this, getLabelMap()["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun setOfflineContentVisible(visible: Boolean) {
        findViewById<RelativeLayout>(R.id.offlineContent).visibility = if (visible) View.VISIBLE else View.GONE
    }
    private fun setupHeader() {
        // The title is fixed English text, and the discussion-forum icon is hidden on this screen.
        findViewById<TextView>(R.id.txtHeaderTitle).text = "Comment Details"
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgDiscussionForum).visibility = View.GONE
    }

    /**
     * Send is guarded by a connectivity check here and again in submitReply. Without a connection,
     * only the functionality_not_available label is shown.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            R.id.imgReplySend->{
                if(isInternetAvailable(this)) {
                    submitReply()
                }else{
                    showMessage(getLabelMap()["functionality_not_available"]!!)
                }    }
        }
    }
  /**
   * The target is replyToCommentId when subCommentFlag is true, otherwise the screen's commentId.
   * Both paths need courseId and forumRole non-null because of the !!.
   */
  private fun submitReply() {

        if (!isInternetAvailable(this)) {
            showMessage(getLabelMap()["functionality_not_available"]!!)
            return
        }

        // trim() makes input of only spaces count as empty, which shows the please_enter_title
        // label instead of sending.
        commentText = findViewById<EditText>(R.id.etAddCommentReply).text.toString().trim()

        if (!TextUtils.isEmpty(commentText)) {
          if(subCommentFlag==true)
            {
                replyToComment(courseId!!,replyToCommentId,commentText,forumRole!!)
                 }
         else
             replyToComment(courseId!!,commentId,commentText,forumRole!!)
        } else {
            showMessage(getLabelMap()["please_enter_title"]!!)
        }
    }

    /**
     * A null answer is ignored. Status true with login allowed: a login of "0" shows the blocking
     * dialog, and any other value fetches the profile and stores its navigation counts. Status
     * true without login allowed ends the session through logoutSession. Status false shows the
     * dialog with the server message.
     */
    private fun onLoginHistoryResult(it: LoginHistory?) {
        if (it != null) {
            if (it.status == true) {
                if (it.isLoginAllowed) {
                    if(it.login == "0")
                        showInformativeDialog(it.message)
                    else
                        navigationItemsViewModel.getUserProfileInfo().observe(this, { profile: UserProfile? ->
                            if (profile != null) {
                                navigationItemsViewModel.saveNavigationItemCounts(profile)
                            }
                        })

                }
                else {
                    logoutSession()
                }
            } else {
                showInformativeDialog(it.message)
               }
        }  }
    /**
     * Called once from setupUi. It observes the login-history LiveData and passes each value to
     * onLoginHistoryResult.
     */
    fun loginHistory() {
        navigationItemsViewModel.getLoginHistory().observe(this, {
            onLoginHistoryResult(it)        })    }
/**
 * Builds a non-cancelable dialog from simple_informative_dialog, so back and outside taps do not
 * close it. OK pressed online dismisses it and runs logoutApp(false). OK pressed offline only
 * toasts and leaves the dialog open.
 */
private fun showInformativeDialog(message: String?) {
        // Declared before the listener and assigned after it. The lambda captures the variable
        // itself, so at click time it refers to the created dialog.
        var logoutDialog: Dialog? = null
        val inflater = layoutInflater

        val alertCustomdialog = inflater.inflate(R.layout.simple_informative_dialog, null)

        alertCustomdialog.findViewById<TextView>(R.id.messageTextView).text =
            message
        alertCustomdialog.findViewById<TextView>(R.id.okTextView).text =
            getLabelMap()["ok"]
        alertCustomdialog.findViewById<TextView>(R.id.okTextView)
            .setTextColor(getBrandColor())
        alertCustomdialog.findViewById<TextView>(R.id.okTextView)
            .setOnClickListener {
                if (isInternetAvailable(this)) {
                    if(logoutDialog?.isShowing == true)
                    logoutDialog?.dismiss()
                    logoutApp(false)
                } else {
                    Toast.makeText(
                        this,
                        getLabelMap()["functionality_not_available"],
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setView(alertCustomdialog)
        dialogBuilder.setCancelable(false)
        logoutDialog = dialogBuilder.create()
        logoutDialog.show()
    }

    /**
     * Logs out while keeping the portal setup. Base URL, brand color, username and SSO flags are
     * read first, and logoutUser builds its request while the preferences still exist. Only then
     * are the preferences cleared and the kept values written back, with logged_in set to false.
     * When isAuthentication is true, the SSO URL flag is set and SSO login is cleared; otherwise
     * the earlier SSO flags and a non-empty username are restored. Offline, nothing is changed.
     */
    fun logoutApp(isAuthentication: Boolean) {
        if (isInternetAvailable(this)) {
            disableFCM()
            RealmDb().deleteRealmDatabases()
            val baseUrl = SharedPreferenceUtil.getBaseUrl()
            val brandColor = SharedPreferenceUtil.getBrandColor()
            val username = SharedPreferenceUtil.getUsername()
            val isSSOLoggedIn = SharedPreferenceUtil.isSSOLoggedIn()
            val isSSOURL = SharedPreferenceUtil.isSSOURL()
            // Sent before the preferences are cleared, so the request still carries the ids.
            logoutUser()
            OneSignal.setSubscription(false)
            SharedPreferenceUtil.clear()
            SharedPreferenceUtil.remove("courses sort key")
            SharedPreferenceUtil.remove("catalog sort key")
            SharedPreferenceUtil.writeString("base_url", baseUrl)
            SharedPreferenceUtil.writeInt("brand_color", brandColor)
            SharedPreferenceUtil.setBool("logged_in", false)

            if (isAuthentication) {
                SharedPreferenceUtil.saveSSOURLStatus(true)
                SharedPreferenceUtil.saveSSOLoginStatus(false)
            }
            else {
                if (isSSOLoggedIn) SharedPreferenceUtil.saveSSOLoginStatus(true)
                if (isSSOURL) SharedPreferenceUtil.saveSSOURLStatus(true)
                if (!username.isNullOrEmpty())
                    SharedPreferenceUtil.saveUserName(username)
            }
        } else {
            Toast.makeText(
                this,
                getString(R.string.internet_connection_required),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Ends the session on the server when login is not allowed. Local data is wiped only when the
     * answer has login "0": Realm data, the push subscription and all preferences go, and unlike
     * logoutApp, no base URL or brand color is restored. The splash screen then starts with
     * NEW_TASK and CLEAR_TASK, so no earlier screen remains behind it. Offline, no request is
     * sent.
     */
    private fun logoutSession() {
        if(isInternetAvailable(this)) {
            loadingProgressBar.showProgress()
            var requestParams = JSONObject()
            requestParams?.put(
                "device_id",
                SharedPreferenceUtil.readString("device_id")
            )
            requestParams?.put(
                "user_activity_id",
                SharedPreferenceUtil.getUserActivityId()
            )
            navigationItemsViewModel.logoutUser(requestParams).observe(this, {
                loadingProgressBar.hideProgress()
                if (it != null) {
                    if (it.login == "0") {
                        SharedPreferenceUtil.saveUserActivityId("")
                        disableFCM()
                        RealmDb().deleteRealmDatabases()
                        OneSignal.setSubscription(false)
                        SharedPreferenceUtil.remove("courses sort key")
                        SharedPreferenceUtil.remove("catalog sort key")
                        SharedPreferenceUtil.remove("base_url")
                        SharedPreferenceUtil.remove("brand_color")
                        SharedPreferenceUtil.remove("logged_in")
                        SharedPreferenceUtil.clear()
                        Toast.makeText(this, "Please Enter Valid Portal Code",Toast.LENGTH_SHORT).show()
                        val intent = Intent(
                            this,
                            SplashScreenActivity::class.java
                        )
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    }
                } else {
                    Toast.makeText(
                        this, getLabelMap()["the_service_is_currently_not_available"],
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        } else {
            Toast.makeText(
                this,
                getString(R.string.internet_connection_required),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

   }
