/*
 * Shows a course's sessions grouped by month in an expandable list and opens the detail screen for
 * the session the user taps. onCreate creates the view models, reads the intent extras, sets up
 * the toolbar and labels, starts the first load and then wires swipe-to-refresh. A swipe first
 * checks login history: a disallowed login forces a logout, a login value of "0" shows a dialog
 * whose OK button logs out, and any other result saves the profile counts and reloads the
 * sessions. Loading posts the course id, drops the session passed in as session_id, and then
 * either fills the adapter or shows the empty message. The course, course details, completion id
 * and flags read from the intent are passed on unchanged when a session is opened.
 */
package com.prilatec.learninghub.classroom.view

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.SessionAdapter
import com.prilatec.learninghub.classroom.viewmodel.ClassroomViewModel
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.SessionListDetailModel
import com.prilatec.learninghub.models.SessionModel
import com.prilatec.learninghub.models.SessionParent
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.loginhistory.LoginHistory
import com.prilatec.learninghub.models.mycourse.Course
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.OneSignal
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

import java.io.IOException

import org.json.JSONObject

class CourseSessionListActivity : BaseActivity() {

    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var adapter: SessionAdapter
    private lateinit var navigationViewModel: NavigationItemsViewModel
    private lateinit var classroomViewModel: ClassroomViewModel

    /**
     * loadSessionsList prefers this model's course id and falls back to course, so at least one of
     * the two should come in through the intent.
     */
    private var courseDetails: CourseDetails? = null
    private var course: Course? = null
    private var courseCompletionId: String? = null
    /**
     * Read from the intent and only forwarded to the session detail screen; nothing here branches
     * on it.
     */
    private var chooseDifferentSession: Boolean = false
    private var reEnroll: Boolean = false
    /**
     * Id of the session to leave out of the list; null or empty means no session is filtered out.
     */
    private var sessionId: String? = null
    /**
     * Keeps this default unless the intent carries a non-null "load fragment" extra, and is
     * forwarded as-is on a session tap.
     */
    private var loadFragment: String = "learning fragment"
    private var learningPathId: String = ""
    /**
     * Holds the latest dialog built by showInformativeDialog so that the OK handler can dismiss it
     * before logging out.
     */
    private var logoutDialog: AlertDialog? = null

    /**
     * Reused across loads; populateAdapter clears it before rebuilding the groups, so groups do
     * not pile up on refresh.
     */
    private var sessionParents = ArrayList<SessionParent>()

    /**
     * The whole observe call is the body of the if, so a refresh callback does nothing unless the
     * layout is actually refreshing.
     */
    private val onSwipeRefresh = fun() {
        if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)

            //fetch logged in history
            navigationViewModel.getLoginHistory().observe(
                this,
                Observer {
                    // A null reply means the history call failed, so the spinner is stopped here
                    // because no session load will run to stop it.
                    if (it != null) {
                        if (it.status == true) {
                            when {
                                // A disallowed login is checked before login "0", so a reply that
                                // matches both cases is always force-logged out rather than shown
                                // a dialog.
                                !it.isLoginAllowed -> forceLogout()
                                it.login == "0" -> showInformativeDialog(it.message)
                                else -> {
                                    // Counts are saved only when a profile comes back, but
                                    // sessions reload either way, and that reload is what turns
                                    // the refresh spinner off.
                                    navigationViewModel.getUserProfileInfo().observe(this, Observer { profile ->
                                        if (profile != null)
                                            navigationViewModel.saveNavigationItemCounts(profile)
                                        else {
                                            Toast.makeText(this, labelMap["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
                                        }
                                        refreshSessions()
                                    })
                                }
                            }
                        } else {
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                            showInformativeDialog(it.message)
                        }
                    } else {
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                        Toast.makeText(this, labelMap["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
                    }
                }
            )

    }

    /**
     * Logs out only when online; offline it leaves the dialog up, and because the dialog is not
     * cancelable the user stays there until the network returns.
     */
    private val onLogoutDialogOk = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (isInternetAvailable(this@CourseSessionListActivity)) {
                if (logoutDialog != null && logoutDialog!!.isShowing)
                    logoutDialog!!.dismiss()
                logoutApp(false)
            } else {
                Toast.makeText(this@CourseSessionListActivity, labelMap["functionality_not_available"], Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Tells the server about the logout using the stored device id and activity id; a login value
     * other than "0" leaves the user on this screen.
     */
    private fun requestLogout() {
        loadingProgressBar.showProgress()
        val params = JSONObject()
        params.put("device_id", SharedPreferenceUtil.readString("device_id"))
        params.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())

        navigationViewModel.logoutUser(params).observe(this, Observer {
            // Only a login value of "0" clears the activity id and returns to the splash screen.
            // Any other reply only hides the progress bar.
            loadingProgressBar.hideProgress()
            if (it?.login == "0") {
                SharedPreferenceUtil.saveUserActivityId("")
                startActivity(Intent(this, SplashScreenActivity::class.java))
                finish()
            }
        })
    }

    /**
     * Wipes local data and preferences but restores base URL and brand colour afterwards, so the
     * portal setup survives. With isAuthentication false, SSO flags and a non-empty username are
     * also restored; for example, an SSO user keeps the SSO login status true. With
     * isAuthentication true, SSO URL is forced true, SSO login false, and the username is dropped.
     */
    fun logoutApp(isAuthentication: Boolean) {
        if (isInternetAvailable(this)) {
            disableNotifications()
            RealmDb().deleteRealmDatabases()
            // These values must be read before clear() below, which would otherwise erase them.
            val baseUrl = SharedPreferenceUtil.getBaseUrl()
            val brandColor = SharedPreferenceUtil.getBrandColor()
            val username = SharedPreferenceUtil.getUsername()
            val isSSOLoggedIn = SharedPreferenceUtil.isSSOLoggedIn()
            val isSSOURL = SharedPreferenceUtil.isSSOURL()

            // Runs before preferences are cleared, so device_id and the activity id are still set.
            requestLogout()
            OneSignal.setSubscription(false)
            // Everything is cleared first and then only the chosen keys are written back.
            SharedPreferenceUtil.clear()
            SharedPreferenceUtil.writeString("base_url", baseUrl)
            SharedPreferenceUtil.writeInt("brand_color", brandColor)
            // Written explicitly after the restores so the next launch treats the user as signed
            // out.
            SharedPreferenceUtil.setBool("logged_in", false)
            if (!isAuthentication) {
                if (isSSOLoggedIn) {
                    SharedPreferenceUtil.saveSSOLoginStatus(true)
                }
                if (isSSOURL) {
                    SharedPreferenceUtil.saveSSOURLStatus(true)
                }
                if (!username.isNullOrEmpty()) {
                    SharedPreferenceUtil.saveUserName(username)
                }
            } else {
                SharedPreferenceUtil.saveSSOURLStatus(true)
                SharedPreferenceUtil.saveSSOLoginStatus(false)
            }
        } else {
            Toast.makeText(this, getString(R.string.internet_connection_required), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stops push from both OneSignal and Firebase; the instance id is deleted on a new thread
     * because deleteInstanceId is a blocking network call that must not run on the main thread.
     */
    private fun disableNotifications() {
        OneSignal.setSubscription(false)
        FirebaseMessaging.getInstance().isAutoInitEnabled = false

        val deleteInstanceId = Thread { deleteFirebaseInstanceId() }
        deleteInstanceId.start()
    }

    /**
     * A failed deletion is only printed, so logout carries on whether or not the token was
     * removed.
     */
    private fun deleteFirebaseInstanceId() {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Non-cancelable, so the OK button, which starts a logout, is the only way out of this dialog.
     */
    private fun showInformativeDialog(message: String?) {
        val dialogView = layoutInflater.inflate(R.layout.simple_informative_dialog, null)
        dialogView.findViewById<TextView>(R.id.messageTextView).text = message

        dialogView.findViewById<TextView>(R.id.okTextView).text = labelMap["ok"]
        dialogView.findViewById<TextView>(R.id.okTextView).setTextColor(brandColor)
        dialogView.findViewById<TextView>(R.id.okTextView).setOnClickListener(onLogoutDialogOk)

        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("")
        dialog.setView(dialogView)
        dialog.setCancelable(false)
        logoutDialog = dialog.create()
        logoutDialog!!.show()
    }

    /**
     * Exactly one of the list and the empty-state text is visible at any time.
     */
    private fun setSessionsListVisible(toBeVisible: Boolean) {
        findViewById<RecyclerView>(R.id.sessionRecyclerView).visibility = if (toBeVisible) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.sessionsListEmptyTextView).visibility = if (toBeVisible) View.GONE else View.VISIBLE
    }

    private fun loadSessionsList() {
        val params = JSONObject()
        // Uses the details' course id when it is non-null and non-empty, otherwise course?.id; if
        // both are null, JSONObject.put with a null value leaves course_id out of the request.
        val courseId =
            if (courseDetails?.courseDetails?.courseId != null && courseDetails?.courseDetails?.courseId!!.isNotEmpty()) courseDetails?.courseDetails?.courseId else course?.id
        params.put("course_id", courseId)

        classroomViewModel.getSessionsList(params).observe(this, Observer { response ->
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            if (response != null && response.list.size > 0) {
                //[start] filter current session
                val filteredList = ArrayList<SessionModel>()
                // Example: with months A holding sessions 1 and 2 and B holding only session 1,
                // and sessionId "1", A keeps session 2 and B is dropped. The models from the
                // response are modified in place.
                if (sessionId != null && sessionId!!.isNotEmpty()) {
                    response.list.forEach { sessionModel: SessionModel ->
                        val currentList = sessionModel.sessionDetailList
                        val newList =
                            currentList.filterNot { sessionDetail -> sessionDetail.sessionId == sessionId } as ArrayList<SessionListDetailModel>
                        sessionModel.sessionDetailList = newList

                        if (sessionModel.sessionDetailList.size > 0) filteredList.add(sessionModel)
                    }
                } else {
                    filteredList.addAll(response.list)
                }

                //[end] filter current session

                if (filteredList.size > 0) { //check for available sessions
                    populateAdapter(filteredList)

                    setSessionsListVisible(true)
                } else {
                    setSessionsListVisible(false)
                }
            } else {
                setSessionsListVisible(false)
            }
        })
    }

    /**
     * Loads labelMap, which initViews and every later toast read, so this must run before
     * initViews.
     */
    private fun setupToolbar() {
        window.statusBarColor = SharedPreferenceUtil.getBrandColor()
        findViewById<Toolbar>(R.id.toolbarLayout).setBackgroundColor(brandColor)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        labelMap = Utils.getLabelMap(this)
        supportActionBar?.title = labelMap["session"]
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.back))
    }

    /**
     * Creates the progress bar that the logout paths use, shows the refresh spinner, and starts
     * the first load.
     */
    private fun initViews() {
        findViewById<TextView>(R.id.sessionsListEmptyTextView).text = labelMap["no_sessions_available"]
        loadingProgressBar = LoadingProgressBar(this)
        findViewById<RecyclerView>(R.id.sessionRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        refreshSessions()
    }

    /**
     * Sends the same logout request as requestLogout, but the reply goes to
     * handleForcedLogoutResponse, which does the full cleanup.
     */
    private fun forceLogout() {
        if (isInternetAvailable(this)) {
            loadingProgressBar.showProgress()
            val params = JSONObject()
            params.put("device_id", SharedPreferenceUtil.readString("device_id"))
            params.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())

            navigationViewModel.logoutUser(params).observe(this, Observer {
                handleForcedLogoutResponse(it)
            })
        } else {
            Toast.makeText(this, getString(R.string.internet_connection_required), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each month becomes a group titled with its count; for example, "March" with three sessions
     * becomes "March(3)".
     */
    private fun populateAdapter(list: ArrayList<SessionModel>) {
        sessionParents.clear()

        for (session in list) {
            sessionParents.add(
                SessionParent(
                    session.monthName.toString() + "(" + session.sessionDetailList.size + ")", session.sessionDetailList
                )
            )
        }
        // A new adapter is built on every load, so expand state does not carry over a refresh.
        adapter =
                SessionAdapter(this, sessionParents, object : SessionAdapter.SessionAdapterListener {
                    // Course models are added only when non-null; the other extras are always
                    // sent, and a null completion id is passed as null.
                    override fun onChildSessionSelected(sessionModel: SessionListDetailModel, childIndex: Int) {
                        if (isInternetAvailable(this@CourseSessionListActivity)) {
                            val sessionDetailIntent = Intent(this@CourseSessionListActivity, CourseSessionDetailActivity::class.java)
                            if (course != null) {
                                sessionDetailIntent.putExtra("course_model", course)
                            }
                            if (courseDetails != null) {
                                sessionDetailIntent.putExtra("course_detail_model", courseDetails)
                            }
                            sessionDetailIntent.putExtra("course_completion_id", courseCompletionId)
                            sessionDetailIntent.putExtra("is_re_enroll", reEnroll)
                            sessionDetailIntent.putExtra("l_path_id", learningPathId)
                            sessionDetailIntent.putExtra("CHOOSE_DIFFERENT_SESSION", chooseDifferentSession)
                            sessionDetailIntent.putExtra("session_id", sessionModel.sessionId)
                            sessionDetailIntent.putExtra("load fragment", loadFragment)
                            startActivity(sessionDetailIntent)
                            overridePendingTransition(0, R.anim.fab_slide_out_to_left)
                        } else {
                            Toast.makeText(this@CourseSessionListActivity, labelMap["functionality_not_available"], Toast.LENGTH_SHORT)
                                .show()
                        }

                    }
                })
        //Set the groupExpandListener
        adapter.setOnGroupExpandCollapseListener(object: GroupExpandCollapseListener{
            // The flag on the group model is updated and the whole list is redrawn so rows bound
            // from isExpanded reflect the change.
            override fun onGroupCollapsed(group: ExpandableGroup<*>?) {
                val parent: SessionParent = group as SessionParent
                parent.isExpanded = false
                adapter.notifyDataSetChanged()
            }

            override fun onGroupExpanded(group: ExpandableGroup<*>?) {
                val parent: SessionParent = group as SessionParent
                parent.isExpanded = true
                adapter.notifyDataSetChanged()
            }
        })

        findViewById<RecyclerView>(R.id.sessionRecyclerView).adapter = adapter
    }

    /**
     * Only forwards to loadSessionsList; both the first load and the swipe path go through here.
     */
    private fun refreshSessions() {
        loadSessionsList()
    }

    /**
     * Only a login value of "0" triggers cleanup. Unlike logoutApp, base URL and brand colour are
     * not restored, so the user is sent back to portal entry; a non-null reply with another login
     * value only hides the progress bar.
     */
    private fun handleForcedLogoutResponse(response: LoginHistory?) {
        loadingProgressBar.hideProgress()
        if (response != null) {
            if (response.login == "0") {
                SharedPreferenceUtil.saveUserActivityId("")
                disableNotifications()
                RealmDb().deleteRealmDatabases()
                OneSignal.setSubscription(false)

                SharedPreferenceUtil.remove("courses sort key")
                SharedPreferenceUtil.remove("catalog sort key")
                SharedPreferenceUtil.remove("base_url")
                SharedPreferenceUtil.remove("brand_color")
                SharedPreferenceUtil.remove("logged_in")
                // clear() removes every preference, including the keys removed one by one above.
                SharedPreferenceUtil.clear()

                Toast.makeText(this, "Please Enter Valid Portal Code", Toast.LENGTH_SHORT).show()
                val intent = Intent(this, SplashScreenActivity::class.java)
                // Clearing the task means back navigation cannot return to any screen of the
                // logged-out session.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
        } else {
            Toast.makeText(this, labelMap["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Missing extras keep their defaults: false for both flags, an empty learning path id, a null
     * completion id, and no course models.
     */
    private fun readIntentExtras() {
        chooseDifferentSession = intent.getBooleanExtra("CHOOSE_DIFFERENT_SESSION", false)
        reEnroll = intent.getBooleanExtra("is_re_enroll", false)
        courseCompletionId = intent.getStringExtra("course_completion_id")
        learningPathId = intent?.extras?.getString("l_path_id", "") ?: ""
        if (intent?.hasExtra("course_model") == true)
            course = intent?.extras?.getParcelable<Course>("course_model")
        if (intent.hasExtra("course_detail_model"))
            courseDetails = intent?.extras?.getParcelable<CourseDetails>("course_detail_model")
        // sessionId is set only when the extra is present and non-null, so no extra means no
        // filtering.
        if (intent?.extras?.getString("session_id") != null)
            sessionId = intent?.extras?.getString("session_id", "")
        if (intent?.extras?.getString("load fragment") != null)
            this.loadFragment = intent?.extras?.getString("load fragment") ?: "learning fragment"

    }

    /**
     * Registered after initViews has started the first load, so the first load does not go through
     * the login-history check.
     */
    private fun setupSwipeRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(SharedPreferenceUtil.getBrandColor())
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(onSwipeRefresh)
    }

    /**
     * Calling the factory directly does not go through a ViewModelStore, so each new activity
     * instance, including one created after a rotation, gets fresh view models.
     */
    private fun initViewModels() {
        classroomViewModel = ViewModelProvider.NewInstanceFactory().create(ClassroomViewModel::class.java)
        navigationViewModel = ViewModelProvider.NewInstanceFactory().create(NavigationItemsViewModel::class.java)
    }

    /**
     * The order matters: labels are loaded in setupToolbar before initViews uses them, and the
     * intent extras are read before the first load needs the course id and session id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_session_list)
        initViewModels()
        readIntentExtras()
        setupToolbar()
        initViews()
        setupSwipeRefresh()
    }

    /**
     * The toolbar's up arrow acts like the back button, and the item is still passed on to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
