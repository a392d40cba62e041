/*
 * Shows a course's sessions grouped by month in an expandable list and handles logout when a
 * refresh finds the login no longer valid. onCreate reads the course model and ids from the intent
 * extras, then loadSessions asks ClassroomViewModel for the sessions. onSessionsLoaded passes the
 * reply to populateSessions, which builds one SessionParent group per month and a new
 * SessionAdapter. Tapping a session opens CatalogSessionDetailActivity, and a
 * REFRESH_SESSION_LIST_PAGE result loads the list again. Swipe-to-refresh checks login history
 * through NavigationItemsViewModel first, and the result decides between reloading, a forced wipe,
 * and a dialog that leads to logoutApp.
 */
package com.prilatec.learninghub.classroom.view

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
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
import com.prilatec.learninghub.models.SessionListResponseModel
import com.prilatec.learninghub.models.SessionModel
import com.prilatec.learninghub.models.SessionParent
import com.prilatec.learninghub.models.catalog.CatalogCourse
import com.prilatec.learninghub.models.catalogdetails.CourseDetails
import com.prilatec.learninghub.models.loginhistory.LoginHistory
import com.prilatec.learninghub.models.userprofile.UserProfile
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.ResultCode
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.OneSignal
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import org.json.JSONObject
import java.io.IOException

class SessionListActivity : BaseActivity() {

    /**
     * Set by showInformativeDialog so that the OK handler can dismiss it; each new dialog replaces
     * the stored reference.
     */
    private var logoutDialog: AlertDialog? = null
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    /**
     * Read with Bundle.getInt in onCreate, which gives 0 when the key is absent; it is passed
     * unchanged to the detail screen.
     */
    private var buttonStatus: Int? = null
    /**
     * Holds a CourseDetails when fromCourse is true, otherwise a CatalogCourse. The casts in
     * onCreate and on child selection depend on fromCourse still matching the stored type.
     */
    private var courseDetailModel: Any? = null
    /**
     * Taken from the id of courseDetailModel; loadSessions sends "" when it is null or empty.
     */
    private var courseId: String? = null
    private lateinit var classRoomViewModel: ClassroomViewModel
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var adapter: SessionAdapter
    /**
     * Always replaced in onCreate by getBooleanExtra, which defaults to false, so the later !!
     * reads find a value.
     */
    private var fromCourse: Boolean? = false
    /**
     * Flat list of every session detail across all months, rebuilt on each non-empty load.
     */
    var arrSessionList = ArrayList<SessionListDetailModel>()
    /**
     * One group per month; the same list object is handed to the adapter.
     */
    private var sessionParents = ArrayList<SessionParent>()
    /**
     * Filled with toString() on a nullable extra, so a missing course_status becomes the text
     * "null".
     */
    private var courseStatus : String= ""
    /**
     * Stays "" unless the intent carries l_path_id; it is only read when a session is opened.
     */
    var lPathId : String = ""


    /**
     * Sends device_id and the stored user activity id. Progress is shown here and hidden in
     * onLogoutResult.
     */
    private fun requestLogout() {
        loadingProgressBar.showProgress()
        val deviceId = SharedPreferenceUtil.readString("device_id")
        val requestObject = JSONObject()
        requestObject.put("device_id", deviceId)
        requestObject.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())
        // Observes with the activity's lifecycle, so the callback stops once the activity is
        // destroyed.
        navigationItemsViewModel.logoutUser(requestObject).observe(this, Observer { loginHistory ->
            this.onLogoutResult(this, loginHistory)
        })
    }

    /**
     * Any reply hides the progress indicator. Only login "0" leaves the screen; any other value,
     * or null, stays here.
     */
    private fun onLogoutResult(sessionListActivity: SessionListActivity, loginHistory: LoginHistory?) {
        sessionListActivity.loadingProgressBar.hideProgress()
        if (loginHistory?.login == "0") {
            SharedPreferenceUtil.saveUserActivityId("")
            // No task flags are set, unlike the forced path, so only this activity is finished.
            val intent: Intent = Intent(sessionListActivity, SplashScreenActivity::class.java)
            sessionListActivity.startActivity(intent)
            sessionListActivity.finish()
        }
    }

    /**
     * Turns off OneSignal and Firebase auto-init at once. The instance id is deleted on a new
     * thread because deleteInstanceId blocks on network I/O and must stay off the main thread.
     */
    private fun disablePushNotifications() {
        OneSignal.setSubscription(false)
        FirebaseMessaging.getInstance().isAutoInitEnabled = false
        Thread(Runnable {
            deleteFirebaseInstanceId()
        }).start()
    }

    private fun deleteFirebaseInstanceId() {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId()
        } catch (e: IOException) {
            // A failed delete is only logged; the logout that started it carries on.
            e.printStackTrace()
        }
    }

    /**
     * Builds a dialog with the server message and a brand-coloured OK. Its OK handler is the only
     * way forward from here.
     */
    private fun showInformativeDialog(message: String?) {
        val dialogView = layoutInflater.inflate(R.layout.simple_informative_dialog, null)
        dialogView.findViewById<TextView>(R.id.messageTextView).text = message
        dialogView.findViewById<TextView>(R.id.okTextView).text = getLabelMap()["ok"]

        dialogView.findViewById<TextView>(R.id.okTextView).setTextColor(getBrandColor())

        dialogView.findViewById<TextView>(R.id.okTextView).setOnClickListener { view ->
           this.onDialogOkClicked(this, view)
        }

        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("")
        builder.setView(dialogView)
        // Back presses and outside taps cannot dismiss it, so the user must press OK.
        builder.setCancelable(false)
        this.logoutDialog = builder.create()
        this.logoutDialog!!.show()
    }

    /**
     * Online, it dismisses the dialog and calls logoutApp(false), which keeps the username and SSO
     * flags. Offline, it only shows a toast and leaves the dialog open so the user can try again.
     */
    private fun onDialogOkClicked(
        sessionListActivity: SessionListActivity,
        view: View
    ) {
        if (isInternetAvailable(sessionListActivity)) {
            if (sessionListActivity.logoutDialog != null && sessionListActivity.logoutDialog!!.isShowing) {
                sessionListActivity.logoutDialog!!.dismiss()
            }
            sessionListActivity.logoutApp(false)
        } else {
            Toast.makeText(
                sessionListActivity,
                sessionListActivity.getLabelMap()["functionality_not_available"],
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Exactly one of the list and the empty-state text is visible at any time.
     */
    private fun setListVisible(isEnabled: Boolean) {
        findViewById<RecyclerView>(R.id.sessionRecyclerView).visibility = if (isEnabled) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.sessionsListEmptyTextView).visibility = if (isEnabled) View.GONE else View.VISIBLE
    }

    /**
     * The left header icon works as a two-step toggle, and its state lives in the view tag.
     */
    private fun setupHeader() {
        findViewById<ImageView>(R.id.imgClose).visibility = View.GONE
        findViewById<TextView>(R.id.txtHeaderTitle).text = getLabelMap()["learning_assets"]
        findViewById<ImageView>(R.id.imgBack).tag = "Open"
        findViewById<ImageView>(R.id.imgBack).setImageResource(R.drawable.ic_objectmenu)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { view ->
            this.onHeaderBackClicked(this, view)
        }
    }

    /**
     * First tap with tag "Open": the icon becomes a back arrow and the tag becomes "Close". Any
     * later tap goes back.
     */
    private fun onHeaderBackClicked(
        sessionListActivity: SessionListActivity,
        view: View
    ) {
        if (sessionListActivity.findViewById<ImageView>(R.id.imgBack).tag == "Open") {
            sessionListActivity.findViewById<ImageView>(R.id.imgBack).setImageResource(R.drawable.ic_backarrow)
            sessionListActivity.findViewById<ImageView>(R.id.imgBack).tag = "Close"
        } else {
            sessionListActivity.onBackPressed()
        }
    }

    private fun initPlaceholder() {
    }

    /**
     * Sets the empty-state label and layout manager, then starts the first load. This needs
     * classRoomViewModel and loadingProgressBar, which onCreate creates before calling it.
     */
    private fun setupRecyclerView() {
        findViewById<TextView>(R.id.sessionsListEmptyTextView).text = getLabelMap()["no_sessions_available"]
        findViewById<RecyclerView>(R.id.sessionRecyclerView).layoutManager = LinearLayoutManager(this)
        loadSessions()
    }

    /**
     * Sends the same request as requestLogout, but onForceLogoutResult handles the reply with a
     * full wipe. Offline, nothing is changed.
     */
    private fun forceLogout() {
        if (isInternetAvailable(this)) {
            loadingProgressBar.showProgress()

            val deviceId = SharedPreferenceUtil.readString("device_id")
            val requestObject = JSONObject()

            requestObject.put("device_id", deviceId)
            requestObject.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())

            this.navigationItemsViewModel.logoutUser(requestObject).observe(this, Observer {
                this.onForceLogoutResult(this, it)
            })

        } else {
            val message = getString(R.string.internet_connection_required)
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Unlike logoutApp, this clears every preference, base_url and brand_color included. The
     * splash screen therefore starts with no portal. Any login value other than "0" only hides
     * the progress indicator here.
     */
    private fun onForceLogoutResult(sessionListActivity: SessionListActivity, loginHistory: LoginHistory?) {
        sessionListActivity.loadingProgressBar.hideProgress()
        // A null reply means the request failed, so only a service-unavailable toast is shown.
        if (loginHistory != null) {
            if (loginHistory.login == "0") {

                SharedPreferenceUtil.saveUserActivityId("")
                // Push is disabled and the Realm databases are deleted before the preferences are
                // wiped.
                sessionListActivity.disablePushNotifications()
                RealmDb().deleteRealmDatabases()
                OneSignal.setSubscription(false)

                SharedPreferenceUtil.remove("courses sort key")
                SharedPreferenceUtil.remove("catalog sort key")
                SharedPreferenceUtil.remove("base_url")
                SharedPreferenceUtil.remove("brand_color")
                SharedPreferenceUtil.remove("logged_in")
                SharedPreferenceUtil.clear()

                Toast.makeText(
                    sessionListActivity,
                    "Please Enter Valid Portal Code",
                    Toast.LENGTH_SHORT
                ).show()

                val intent =
                    Intent(sessionListActivity, SplashScreenActivity::class.java)
                // CLEAR_TASK with NEW_TASK makes the splash screen the root of a fresh task and
                // removes every other activity in it, so Back cannot return to a logged-in screen.
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                sessionListActivity.startActivity(intent)
                sessionListActivity.finish()
            }
        } else {
            Toast.makeText(
                sessionListActivity,
                sessionListActivity.getLabelMap()["the_service_is_currently_not_available"],
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Stops the swipe spinner right away and shows the app's own progress indicator in its place.
     * The login state is checked before any reload.
     */
    private fun refreshLoginHistory(sessionListActivity: SessionListActivity) {
        sessionListActivity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        sessionListActivity.loadingProgressBar.showProgress()
        sessionListActivity.navigationItemsViewModel.getLoginHistory().observe(this,
            Observer<LoginHistory?> { loginHistory ->
                this.handleLoginHistory(this, loginHistory)
            })
    }

    /**
     * Null does nothing. If status is true and login is allowed with login other than "0", the
     * profile is fetched and the sessions reload. If status is true and login is not allowed,
     * forceLogout runs. Every other case, such as status false or null, or login "0", shows the
     * message dialog. Example: status=false with isLoginAllowed=true still leads to the dialog.
     */
    private fun handleLoginHistory(sessionListActivity:SessionListActivity,loginHistory: LoginHistory?){
        if (loginHistory != null) {
            if (loginHistory.status == true) {
                if (loginHistory.isLoginAllowed) {
                    if (loginHistory.login != "0") {
                        sessionListActivity.navigationItemsViewModel.getUserProfileInfo().observe(this,
                            Observer
                            { userProfileInfo ->
                                this.onUserProfileLoaded(this, userProfileInfo)
                            })
                        return
                    }
                } else {
                    sessionListActivity.forceLogout()
                    return
                }
            }
            sessionListActivity.showInformativeDialog(loginHistory.message)
        }
    }

    /**
     * Counts are saved only for a non-null profile, but the sessions reload either way.
     */
    private fun onUserProfileLoaded(sessionListActivity: SessionListActivity, userProfileInfo: UserProfile?){
        if (userProfileInfo != null) {
            sessionListActivity.navigationItemsViewModel.saveNavigationItemCounts(userProfileInfo)
        }
        sessionListActivity.loadSessions()
    }

    /**
     * An empty list only shows the empty state. The old groups and adapter are not cleared in that
     * case.
     */
    private fun populateSessions(list: ArrayList<SessionModel>) {
        if (list.size > 0) {
            sessionParents.clear()
            arrSessionList.clear()

            for (sessionModel in list) {
                // The group title is the month name followed by the count in parentheses; a null
                // count shows as "(0)", and count 3 shows as "(3)". The count comes from the model
                // and is not counted from the details.
                sessionParents.add(
                    SessionParent(
                        sessionModel.monthName + "(${sessionModel.count
                            ?: "0"})",
                        sessionModel.sessionDetailList
                    )
                )
                arrSessionList.addAll(sessionModel.sessionDetailList)
            }

            // A single month holding a single session titles the bar with that session. If the
            // flag is "1" it uses the date, otherwise the name. Any other shape uses the "session"
            // label.
            if (list.size == 1 && list[0].sessionDetailList.size == 1) {
                if (SharedPreferenceUtil.getSessionNameOptionalFlag() == "1") {
                    supportActionBar?.title = list[0].sessionDetailList[0].sessionDate
                } else {
                    supportActionBar?.title = list[0].sessionDetailList[0].name
                }
            } else {
                supportActionBar?.title = getLabelMap()["session"]
            }

            // A new adapter and new groups are built on every load, so the expanded state of the
            // previous list is not carried over.
            adapter = SessionAdapter(this, sessionParents, object :
                SessionAdapter.SessionAdapterListener {
                override fun onChildSessionSelected(
                    sessionModel: SessionListDetailModel,
                    childIndex: Int
                ) {
                    if (isInternetAvailable(this@SessionListActivity)) {
                        val intent =
                            Intent(this@SessionListActivity, CatalogSessionDetailActivity::class.java)
                        intent.putExtra("course_id", this@SessionListActivity.courseId)
                        intent.putExtra("session_id", sessionModel.sessionId)
                        intent.putExtra("course_status", courseStatus)
                        intent.putExtra("l_path_id", lPathId)
                        intent.putExtra("from_course", fromCourse)

                        // The two branches differ only in the cast, which must match what onCreate
                        // stored for the same fromCourse value.
                        if (fromCourse!!) {
                            intent.putExtra("button_status", buttonStatus)
                            intent.putExtra("course_detail_model", courseDetailModel as CourseDetails)
                        } else {
                            intent.putExtra("button_status", buttonStatus)
                            intent.putExtra("course_detail_model", courseDetailModel as CatalogCourse)
                        }
                        // onActivityResult ignores this request code and reacts only to the result
                        // code.
                        this@SessionListActivity.startActivityForResult(intent, 10)
                    } else {
                        // Only hides progress and shows a message; no screen is opened.
                        this@SessionListActivity.loadingProgressBar.hideProgress()
                        this@SessionListActivity.showMessage(this@SessionListActivity.getLabelMap()["functionality_not_available"]!!)
                    }
                }
            })

            // Copies the expand state into SessionParent.isExpanded, then rebinds every row so the
            // rows can show the new flag.
            this.adapter.setOnGroupExpandCollapseListener(object: GroupExpandCollapseListener {
                override fun onGroupCollapsed(group: ExpandableGroup<*>?) {
                    (group as SessionParent).isExpanded = false
                    this@SessionListActivity.adapter.notifyDataSetChanged()
                }

                override fun onGroupExpanded(group: ExpandableGroup<*>?) {
                    (group as SessionParent).isExpanded = true
                    this@SessionListActivity.adapter.notifyDataSetChanged()
                }
            })

            this.findViewById<RecyclerView>(R.id.sessionRecyclerView).adapter = this.adapter
            this.setListVisible(true)
        } else {
            this.setListVisible(false)
        }
    }

    /**
     * Used for the first load, after a login-history refresh, and after the detail screen asks for
     * a refresh. Each call observes a new LiveData from the view model.
     */
    private fun loadSessions() {
        val requestData: JSONObject = JSONObject()
        requestData.put("course_id", if (this.courseId.isNullOrEmpty()) "" else this.courseId)

        loadingProgressBar.showProgress()

        this.classRoomViewModel.getSessionsList(requestData).observe(this,
            Observer<SessionListResponseModel> { model ->
                this.onSessionsLoaded(this, model)
            })
    }

    /**
     * Hides the progress indicator shown by loadSessions. A null reply shows the empty state and
     * leaves the fields as they are.
     */
    private fun onSessionsLoaded(sessionListActivity: SessionListActivity, model: SessionListResponseModel?){
        sessionListActivity.loadingProgressBar.hideProgress()
        if (model != null) {
            sessionListActivity.populateSessions(model.list)
        } else {
            sessionListActivity.setListVisible(false)
        }
    }

    /**
     * Offline, it only shows a toast and changes nothing. Online, it clears local data and sends
     * the logout request. It does not navigate itself; onLogoutResult opens the splash screen once
     * the server returns login "0".
     */
    fun logoutApp(isAuthentication: Boolean) {
        if (isInternetAvailable(this)) {
            disablePushNotifications()
            RealmDb().deleteRealmDatabases()
            // Portal settings survive the preference reset below
            val baseUrl = SharedPreferenceUtil.getBaseUrl()
            val brandColor = SharedPreferenceUtil.getBrandColor()
            val userName = SharedPreferenceUtil.getUsername()
            val isSSOLoggedIn = SharedPreferenceUtil.isSSOLoggedIn()
            val isSSOURL = SharedPreferenceUtil.isSSOURL()

            // Runs before preferences are cleared, so device_id and the activity id are still set.
            requestLogout()
            OneSignal.setSubscription(false)

            // Wipes everything, then writes back only the saved portal values and logged_in=false.
            SharedPreferenceUtil.clear()
            SharedPreferenceUtil.writeString("base_url", baseUrl)
            SharedPreferenceUtil.writeInt("brand_color", brandColor)
            SharedPreferenceUtil.setBool("logged_in", false)

            // With false, the SSO flags and username come back only if they were set before. With
            // true, the SSO URL flag is forced on and SSO login off, and the username is not
            // restored.
            if (!isAuthentication) {
                if (isSSOLoggedIn) {
                    SharedPreferenceUtil.saveSSOLoginStatus(true)
                }

                if (isSSOURL) {
                    SharedPreferenceUtil.saveSSOURLStatus(true)
                }

                if (!userName.isNullOrEmpty()) {
                    SharedPreferenceUtil.saveUserName(userName)
                }

            } else {
                SharedPreferenceUtil.saveSSOURLStatus(true)

                SharedPreferenceUtil.saveSSOLoginStatus(false)
            }
        } else {
            val message = getString(R.string.internet_connection_required)
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Any request code works; only REFRESH_SESSION_LIST_PAGE triggers a reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == ResultCode.REFRESH_SESSION_LIST_PAGE) {
            this.loadSessions()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_new_theme_session_list)

        loadingProgressBar = LoadingProgressBar(this)
        // Calling the factory's create directly builds a fresh instance that is not kept in the
        // ViewModelStore, so it does not survive a configuration change.
        classRoomViewModel = ViewModelProvider.NewInstanceFactory().create(ClassroomViewModel::class.java)

        navigationItemsViewModel = ViewModelProvider.NewInstanceFactory().create(NavigationItemsViewModel::class.java)

        // With no extras, the screen shows a toast and finishes. The header and refresh setup
        // below still run before it closes.
        intent.extras?.let {
            fromCourse = intent.getBooleanExtra("from_course", false)

            if (fromCourse!!) {
                courseDetailModel = intent.getParcelableExtra<Parcelable>("course_detail_model")
                // The cast must agree with from_course; the model's id becomes courseId.
                courseId = (courseDetailModel as CourseDetails).id
            } else {
                courseDetailModel = intent.getParcelableExtra<Parcelable>("course_detail_model")
                courseId = (courseDetailModel as CatalogCourse).id
            }
            courseStatus=intent?.extras?.getString("course_status").toString()

            buttonStatus = intent?.extras?.getInt("button_status")
            initPlaceholder()
            // Starts the session request, so courseId, courseStatus and buttonStatus must be set
            // first.
            setupRecyclerView()
        } ?: run {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show()
            finish()
        }

        // Read after loading has started. This is enough because lPathId is only used when a
        // session is tapped.
        if(intent.extras?.containsKey("l_path_id") == true){
            lPathId = intent.getStringExtra("l_path_id") ?: ""
        }

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(getBrandColor())
        // A pull checks the login state before reloading, via refreshLoginHistory.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            this.refreshLoginHistory(this)
        }

        setupHeader()
    }



    /**
     * Home goes back, then still falls through to the superclass, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
