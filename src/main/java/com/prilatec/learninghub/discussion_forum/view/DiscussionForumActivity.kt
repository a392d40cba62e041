/*
 * Shows the discussion comments of one course, loaded from a course-details request, and lets the
 * user post, reply, edit, open, like and delete comments. onResume drives the flow: it rebuilds
 * views and view models through initViews, reads courseId and l_path_id from the launching intent,
 * then calls loadCourseDetails. That method's observer stores the response and calls
 * updateCommentsUi, which binds a CourseCommentAdapter. Adapter callbacks either start other forum
 * activities with the shared extras, or call the view model and reload the details on success.
 * initViews also checks login history, which can show a blocking dialog or log the user out and
 * clear stored preferences.
 */
package com.prilatec.learninghub.discussion_forum.view

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidnetworking.AndroidNetworking
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.CourseCommentAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.discussion_forum.viewmodel.DiscussionForumViewModel
import com.prilatec.learninghub.gson.mycourse.CourseComments
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.discussionforum.GetCommentLikeCourseModel
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.disableFCM
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.onesignal.OneSignal

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONObject

/**
 * Implements View.OnClickListener itself, so the back image and the floating action button share
 * the single onClick handler below.
 */
class DiscussionForumActivity : BaseActivity(), View.OnClickListener {

    /**
     * Null until a successful load, or opening a reply or detail screen, sets it to "Learner". It
     * is forwarded as the forum_role extra, so the floating button can still pass null if tapped
     * before the first successful load.
     */
    private var forumRole: String? = null
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var discussionForumViewModel: DiscussionForumViewModel
    /**
     * Assigned only inside a successful like response; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var commentLikeModel: GetCommentLikeCourseModel
    private lateinit var courseDetailsViewModel: CourseDetailsViewModel
    /**
     * Assigned only when a details response has status true, just before updateCommentsUi reads
     * it.
     */
    private lateinit var courseDetailsGson: CourseDetails
    /**
     * Stays empty when the intent has no l_path_id. It is sent with the course-details and like
     * requests and forwarded to every child screen that takes it.
     */
    private var lPathId: String = ""

    private var courseId: String? = null
    var courseType : String ="";
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            // Opens the post screen with action_type "post"; courseId here is whatever
            // readIntentExtras stored during onResume.
            R.id.fabDiscussionAction -> {
                val intent = Intent(this, PostCourseCommentActivity::class.java)
                intent.putExtra("action_type", "post")
                intent.putExtra("courseId", courseId)
                intent.putExtra("forum_role", forumRole)
                intent.putExtra("l_path_id", lPathId)
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discussion_forum)

        // The networking library is initialized here, before any view model request made from
        // initViews or onResume.
        AndroidNetworking.initialize(this)

        // onCreate only builds views; data is loaded from onResume, so returning from a post,
        // reply or edit screen refreshes the list.
        initViews()
    }

    /**
     * Runs from onCreate and again from every onResume. NewInstanceFactory().create returns a
     * fresh instance on each call, so each run replaces the view models, and each run starts
     * another login-history request.
     */
    private fun initViews() {
        loadingProgressBar = LoadingProgressBar(this)
        navigationItemsViewModel = ViewModelProvider.NewInstanceFactory().create(NavigationItemsViewModel::class.java)
        courseDetailsViewModel = ViewModelProvider.NewInstanceFactory().create(CourseDetailsViewModel::class.java)
        discussionForumViewModel = ViewModelProvider.NewInstanceFactory().create(DiscussionForumViewModel::class.java)

        // The label map must be set before setupHeader and setupOfflineViews, because both read
        // their texts from getLabelMap().
        val labelMap = Utils.getLabelMap(this)
        setLabelMap(labelMap)

        setupHeader()

        setupOfflineViews()


        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(SharedPreferenceUtil.getBrandColor())
        // The reload runs only while the layout reports refreshing; the details observer sets
        // isRefreshing back to false when any response arrives.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                loadCourseDetails(courseId)
            }
        }

        loginHistory()

        // Tints the floating button with the stored brand color, matching the refresh spinner
        // colors set above.
        findViewById<FloatingActionButton>(R.id.fabDiscussionAction).backgroundTintList = ColorStateList.valueOf(getBrandColor())
        findViewById<FloatingActionButton>(R.id.fabDiscussionAction).setOnClickListener(this)
    }

    private fun setupOfflineViews() {
        // Set the offline title.
        // Apply HTML formatting.
        val tvOfflineTitle: TextView = findViewById(R.id.tvOfflineTitle)
        // The !! throws NullPointerException if the label map has no
        // content_is_not_available_offline entry.
        tvOfflineTitle.text = HtmlCompat.fromHtml(getLabelMap()["content_is_not_available_offline"]!!, HtmlCompat.FROM_HTML_MODE_LEGACY)

        // Set the offline content description.
        val tvOfflineDescription: TextView = findViewById(R.id.tvNoDataDescription)
        tvOfflineDescription.text = getLabelMap()["content_app"]

        // Set the brand color.
        val ivCircleImageView: CircleImageView = findViewById(R.id.ivOffline)
        ivCircleImageView.setColorFilter(getBrandColor(), PorterDuff.Mode.SRC_IN)
    }

    /**
     * intent.extras!! throws if the activity was started without any extras. A missing courseId
     * key leaves courseId null, which then fails the !! in loadCourseDetails.
     */
    private fun readIntentExtras() {
        courseId = intent.getStringExtra("courseId")
        lPathId = if (intent.extras!!.containsKey("l_path_id"))
            intent.getStringExtra("l_path_id") ?: ""
        else ""
    }

    private fun setupHeader() {
        findViewById<TextView>(R.id.txtHeaderTitle).text = getLabelMap()["discussion_forum"]
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgDiscussionForum).visibility=View.GONE
    }

    private fun loadCourseDetails(courseId: String?) {
        // Each call attaches a new observer to the LiveData the view model returns. A null
        // response is treated as a failed request. Status false shows the server message, or a
        // fallback label, then finishes with a result. Status true binds the comments.
        courseDetailsViewModel.getCourseDetails(courseId!!, lPathId).observe(this, Observer {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            Log.e("view model called", "view model called")
            if (it != null) {
                if (it.status == true) {
                    courseDetailsGson = (it)
                    forumRole = "Learner"
                    updateCommentsUi()
                    findViewById<ImageView>(R.id.imgDiscussionForum).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tvDiscussionForumTitle).visibility = View.GONE
                    Toast.makeText(
                            this,
                            if (!it.message.isNullOrEmpty()) it.message else getLabelMap().get("error_processing"),
                            Toast.LENGTH_SHORT
                    ).show()
                    // The caller receives course_id together with course_status_value "-1" under
                    // RESULT_OK, even though the load failed.
                    val intent = Intent()
                    intent.putExtra("course_id", courseId)
                    intent.putExtra("course_status_value", "-1")
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                // The offline panel is hidden for every non-null response, including the
                // status-false branch that also finishes the activity.
                setOfflineContentVisible(false);
            } else {
                // Connectivity decides the null case: online means the service failed, so a toast
                // is shown and the screen closes. Offline keeps the screen and shows the offline
                // panel.
                if (isInternetAvailable(this)) {
                    Toast.makeText(
                            this,
                            getLabelMap().get("the_service_is_currently_not_available"),
                            Toast.LENGTH_SHORT
                    ).show()
                    finish()
                } else {
                    setOfflineContentVisible(true);
                }

            }
        })
    }

    /**
     * Requires courseDetailsGson to be set. courseComments!! throws if the response has no comment
     * list. An empty list shows the no-data label and hides the list, leaving any earlier adapter
     * in place.
     */
    private fun updateCommentsUi() {
        if (!isInternetAvailable(this)) {
            // Status "3" and "4" are skipped; the date check is only logged.
            if ((courseDetailsGson.courseDetails!!.status != "3") && (courseDetailsGson.courseDetails!!.status != "4") && !validateDate(courseDetailsGson.assignCourseDetails!!.courseEndDate.toString(), courseDetailsGson.assignCourseDetails!!.courseStartDate.toString())) {
                println("validated date in setup ui " + validateDate(courseDetailsGson.assignCourseDetails!!.courseEndDate.toString(), courseDetailsGson.assignCourseDetails!!.courseStartDate.toString()))
            }
        }
// Show 'No Comments Available' label if there are no comments present.
        if (courseDetailsGson.courseComments!!.size > 0) {
            findViewById<TextView>(R.id.tvDiscussionForumNoData).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerViewDiscussionForum).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvDiscussionForumTitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvDiscussionForumTitle).text = "Showing Latest"
            findViewById<RecyclerView>(R.id.recyclerViewDiscussionForum).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        } else {
            findViewById<TextView>(R.id.tvDiscussionForumTitle).visibility = View.GONE
            findViewById<TextView>(R.id.tvDiscussionForumNoData).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerViewDiscussionForum).visibility=View.GONE
            findViewById<TextView>(R.id.tvDiscussionForumNoData).text = getLabelMap().get("no_material_available")
        }
        // The adapter is built only when comments exist. The course type falls back to "0" when
        // courseDetails or its type is null. The cast throws ClassCastException if the list is not
        // an ArrayList.
        if (courseDetailsGson.courseComments!!.size > 0) {

            findViewById<RecyclerView>(R.id.recyclerViewDiscussionForum).adapter = CourseCommentAdapter(this, getLabelMap(), false,courseDetailsGson,courseDetailsGson.courseDetails?.type?: "0",courseDetailsGson.courseComments as ArrayList<CourseComments>,
                    object : CourseCommentAdapter.CourseCommentAdapterListener {
                 override fun launchDeleteComment(courseComment: CourseComments) {
                  deleteComment(courseComment.id.toString(), courseComment.comments.toString())
                 }
                override fun launchReplyComment(courseComment: CourseComments) {
                  openReplyComment(courseComment.id.toString())
                 }
               override fun launchEditComment(courseComment: CourseComments) {
                  openEditComment(courseComment.id.toString(),courseComment.comments.toString())
                 }
              override fun launchCommentDetail(courseComment: CourseComments) {
                  openCommentDetail(courseComment.id.toString())
                 }

                override fun launchAsset(courseComment: CourseComments, position: Int) {

                }

                override fun launchAddComment(courseComment: CourseComments) {

                        }

                 // Passes the comment's own courseId rather than the activity's courseId field, so
                 // the later reload uses that value.
                 override  fun launchLikeComment(courseComment: CourseComments) {
                     likeComment(courseComment.courseId.toString(), courseComment.id.toString())
                 }
                    })
        }
    }

    /**
     * The edit screen receives only the comment id and its current text, with no course or
     * learning-path extras.
     */
    private fun openEditComment(commentId: String,comment: String) {
        val intent = Intent(this, EditCourseCommentActivity::class.java)
        intent.putExtra("comment_id", commentId)
        intent.putExtra("comments", comment)
        startActivity(intent)
    }
    /**
     * Sets forumRole before building the intent, so the reply screen always receives "Learner",
     * even if no load has succeeded yet.
     */
    private fun openReplyComment(commentId: String) {
        forumRole = "Learner"
        val intent = Intent(this, PostCourseCommentActivity::class.java)
        intent.putExtra("action_type", "reply")
        intent.putExtra("comment_id", commentId)
        intent.putExtra("courseId", courseId)
        intent.putExtra("forum_role", forumRole)
        intent.putExtra("l_path_id", lPathId)
        startActivity(intent)
    }

    /**
     * Same extras as a reply, minus action_type, so the detail screen can act within the same
     * course and learning path.
     */
    private fun openCommentDetail(commentId: String) {
        val intent = Intent(this, CourseCommentDetailActivity::class.java)
        intent.putExtra("comment_id", commentId)
        forumRole = "Learner"
        intent.putExtra("courseId", courseId)
        intent.putExtra("forum_role", forumRole)
        intent.putExtra("l_path_id", lPathId)
        startActivity(intent)
    }

    /**
     * The progress bar is hidden in both the null and non-null branches. On success, a toast is
     * shown and the details are reloaded, so the list no longer shows the deleted comment.
     */
    private fun deleteComment(commentId: String, commentVal: String) {
        loadingProgressBar.showProgress()
        discussionForumViewModel.deleteCourseComments(commentId, commentVal).observe(this, Observer {
            if (it != null) {
                loadingProgressBar.hideProgress()
                if (it.status == true) {
                    showCommentDeleted()
                    loadCourseDetails(courseId)
                }
                else {
                    Toast.makeText(this, "Comment is  not deleted successfully.", Toast.LENGTH_SHORT).show()
                }
                setOfflineContentVisible(false);
            } else {
                loadingProgressBar.hideProgress()
                if (isInternetAvailable(this)) {
                    Toast.makeText(
                            this,
                            getLabelMap().get("the_service_is_currently_not_available"),
                            Toast.LENGTH_SHORT
                    ).show()
                    finish()
                } else {
                    setOfflineContentVisible(true);
                }
            }
        })
    }

    /**
     * The courseId parameter shadows the field, so the reload after a successful like uses the
     * comment's course id. For example, a comment with courseId 12 reloads getCourseDetails("12",
     * lPathId).
     */
    private fun likeComment(courseId: String, comment_id: String) {
        loadingProgressBar.showProgress()
        discussionForumViewModel.addCourseLikes(courseId, comment_id,lPathId).observe(this, Observer {
            Log.e("view model called", "view model called")
            if (it != null) {
                loadingProgressBar.hideProgress()
                if (it.status == true) {
                    commentLikeModel = it
                    Log.e("gson file", commentLikeModel.toString())
                    // The toast is shown before the reload starts; the list updates once the new
                    // details observer fires.
                    showCommentLiked()
                    loadCourseDetails(courseId)
                } else {
                    Toast.makeText(this, "Comment is  not liked successfully.", Toast.LENGTH_SHORT).show()
                }
                setOfflineContentVisible(false);
            } else {
                loadingProgressBar.hideProgress()
                if (isInternetAvailable(this)) {
                    Toast.makeText(
                            this,
                            getLabelMap().get("the_service_is_currently_not_available"),
                            Toast.LENGTH_SHORT
                    ).show()
                    finish()
                } else {
                    setOfflineContentVisible(true);
                }
            }
        })
    }

    private fun showCommentLiked() {

        Toast.makeText(this, "Comment is liked successfully.", Toast.LENGTH_SHORT).show()
    }

    /**
     * Order matters. initViews must run first, because the refresh layout and view models it sets
     * up are used below. readIntentExtras must run before loadCourseDetails, which needs courseId.
     * Setting isRefreshing to true shows the spinner until the observer clears it.
     */
    override fun onResume() {
        super.onResume()
        initViews()
        readIntentExtras()

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        loadCourseDetails(courseId)
    }

    private fun showCommentDeleted() {

        Toast.makeText(this, "Comment is deleted successfully.", Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds a non-cancelable dialog whose only way out is OK. Online, OK calls logoutApp(false).
     * Offline, it shows a toast and leaves the dialog open.
     */
    private fun showInformativeDialog(message: String) {
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.simple_informative_dialog, null)

        dialogView.findViewById<TextView>(R.id.messageTextView).text = message

        dialogView.findViewById<TextView>(R.id.okTextView).text = getLabelMap()["ok"]
        dialogView.findViewById<TextView>(R.id.okTextView).setTextColor(getBrandColor())
        // The dialog is declared before the click listener so the lambda captures this var and
        // sees the dialog assigned further down.
        var logoutDialog: Dialog? = null
        dialogView.findViewById<TextView>(R.id.okTextView).setOnClickListener {
            if (isInternetAvailable(this)) {
                if (logoutDialog?.isShowing == true) logoutDialog?.dismiss()
                logoutApp(false)
            } else {
                Toast.makeText(this, getLabelMap()["functionality_not_available"], Toast.LENGTH_SHORT).show()
            }
        }

        val dialogBuilder = androidx.appcompat.app.AlertDialog.Builder(this)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)
        logoutDialog = dialogBuilder.create()
        logoutDialog.show()
    }


    /**
     * Status false shows the server message in the dialog. isLoginAllowed false logs out through
     * logoutFromServer. A login value of "0" shows the dialog. Any other value fetches the user
     * profile and saves the navigation item counts.
     */
    fun loginHistory() {
        navigationItemsViewModel.getLoginHistory().observe(this, Observer {
            it?.let { loginHistory ->
                if (loginHistory.status == true) {
                    if (!loginHistory.isLoginAllowed) {
                        logoutFromServer()
                        // Returning here skips the profile request once a logout has started.
                        return@Observer
                    }

                    if (!loginHistory.login.equals("0"))
                        navigationItemsViewModel.getUserProfileInfo().observe(this, androidx.lifecycle.Observer {
                            if (it != null) {
                                navigationItemsViewModel.saveNavigationItemCounts(it)
                            }
                        })
                    else {
                        showInformativeDialog( loginHistory.message)
                    }
                } else {
                    showInformativeDialog(loginHistory.message)
                }
            }

        })
    }

    /**
     * Needs connectivity; offline it only shows a toast. The request body is built from the stored
     * device id and user activity id. Only a response whose login is "0" clears local state; other
     * non-null responses just hide the progress bar.
     */
    private fun logoutFromServer() {
        if (isInternetAvailable(this)) {
            loadingProgressBar.showProgress()
            val jsonObject = JSONObject()
            jsonObject.put("device_id", SharedPreferenceUtil.readString("device_id"))
            jsonObject.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())
            navigationItemsViewModel.logoutUser(jsonObject).observe(this, androidx.lifecycle.Observer {
                loadingProgressBar.hideProgress()
                if (it != null) {
                    if (it.login == "0") {
                        SharedPreferenceUtil.saveUserActivityId("")
                        disableFCM()

                        // Local data is removed in this order: activity id, FCM, Realm databases,
                        // OneSignal subscription, named preference keys, then the whole preference
                        // store.
                        RealmDb().deleteRealmDatabases()

                        // Disable the OneSignal notification to specific user.
                        OneSignal.setSubscription(false)
                        SharedPreferenceUtil.remove("courses sort key")
                        SharedPreferenceUtil.remove("catalog sort key")
                        SharedPreferenceUtil.remove("base_url")
                        SharedPreferenceUtil.remove("brand_color")
                        SharedPreferenceUtil.remove("logged_in")

                        SharedPreferenceUtil.clear()
                        Toast.makeText(this, "Please Enter Valid Portal Code", Toast.LENGTH_SHORT).show()
                        val intent = Intent(this, SplashScreenActivity::class.java).apply {
                            // CLEAR_TASK with NEW_TASK drops the whole back stack, so the splash
                            // screen becomes the only activity.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        startActivity(intent)
                        finish();

                    }
                } else {
                    Toast.makeText(this, getLabelMap().get("the_service_is_currently_not_available"), Toast.LENGTH_SHORT).show()
                }
            })

        } else {
            Toast.makeText(this, getString(R.string.internet_connection_required), Toast.LENGTH_SHORT).show()
        }
    }



    /**
     * Values that must survive a logout are read before SharedPreferenceUtil.clear(). Afterwards,
     * base_url and brand_color are written back and logged_in is set to false. With
     * isAuthentication false, the SSO flags and a non-empty username are restored only if they
     * were set. With true, SSO URL is forced on and SSO login off.
     */
    fun logoutApp(isAuthentication: Boolean) {
        if (isInternetAvailable(this)) {
            // requestLogout builds its JSON body synchronously, so it still holds the device and
            // activity ids before the clear below. Its response arrives later, after the local
            // data is already gone.
            requestLogout()
            disableFCM()

            val realmDb = RealmDb()
            realmDb.deleteRealmDatabases()
            val baseUrl = SharedPreferenceUtil.getBaseUrl()
            val brandColor = SharedPreferenceUtil.getBrandColor()
            val username = SharedPreferenceUtil.getUsername()
            val isSSOLogin = SharedPreferenceUtil.isSSOLoggedIn()
            val isSSOURL = SharedPreferenceUtil.isSSOURL()

            // Disable the OneSignal notification to specific user.
            OneSignal.setSubscription(false)
            SharedPreferenceUtil.clear()
            SharedPreferenceUtil.remove("courses sort key")
            SharedPreferenceUtil.remove("catalog sort key")
            SharedPreferenceUtil.writeString("base_url", baseUrl)
            SharedPreferenceUtil.writeInt("brand_color", brandColor)
            SharedPreferenceUtil.setBool("logged_in", false)


            if (!isAuthentication) {
                if (isSSOLogin)
                    SharedPreferenceUtil.saveSSOLoginStatus(true)

                if(isSSOURL)
                    SharedPreferenceUtil.saveSSOURLStatus(true)

                if (!username.isNullOrEmpty())
                    SharedPreferenceUtil.saveUserName(username)
            } else {
                SharedPreferenceUtil.saveSSOURLStatus(true)
                SharedPreferenceUtil.saveSSOLoginStatus(false)
            }
        } else {
            Toast.makeText(this, getString(R.string.internet_connection_required), Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * On a login value of "0", resets the activity id and opens the splash screen, then finishes.
     * No task flags are set here, unlike logoutFromServer.
     */
    private fun requestLogout() {
        loadingProgressBar.showProgress();
        val jsonObject = JSONObject()
        jsonObject.put("device_id", SharedPreferenceUtil.readString("device_id"))
        jsonObject.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())
        navigationItemsViewModel.logoutUser(jsonObject).observe(this, androidx.lifecycle.Observer {
            loadingProgressBar.hideProgress()
            if (it != null) {
                if (it.login == "0") {
                    SharedPreferenceUtil.saveUserActivityId("")
                    startActivity(Intent(this, SplashScreenActivity::class.java))
                    finish()
                }
            } else {
                Toast.makeText(this, getLabelMap().get("the_service_is_currently_not_available"), Toast.LENGTH_SHORT).show()
            }
        })
    }
    /**
     * Toggles only the offline panel; the comment list and labels keep whatever visibility
     * updateCommentsUi last gave them.
     */
    private fun setOfflineContentVisible(status: Boolean) {
        findViewById<RelativeLayout>(R.id.offlineContent).visibility = if (status) View.VISIBLE else View.GONE

    }
}
