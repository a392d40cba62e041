/*
 * Shows the sessions of one course, grouped by month, and lets the learner open a session's detail
 * screen. onCreate must create the view models and read the launching intent's extras before
 * initViews, because initViews starts fetchSessionsList, which uses classRoomViewModel, the course
 * ids and sessionId. The fetched months are filtered, turned into SessionParent groups and passed
 * both to a MyLearningSessionListFragment and to a SessionAdapter. Pull-to-refresh first checks
 * the login history and then either reloads the sessions, shows a message dialog or logs the user
 * out. The logout paths clear stored preferences and local Realm data and return to the splash
 * screen.
 */
package com.prilatec.learninghub.classroom.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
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
import com.prilatec.learninghub.learningobject.view.MyLearningSessionListFragment
import com.prilatec.learninghub.models.SessionListDetailModel
import com.prilatec.learninghub.models.SessionModel
import com.prilatec.learninghub.models.SessionParent
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.mycourse.Course
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.OneSignal
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import java.io.IOException
import org.json.JSONObject

class MyLearnerSessionListActivity : BaseActivity() {
    private var course: Course? = null
    /**
     * Read from the intent and forwarded to the session detail screen on a child click; the
     * fragment is always given false instead.
     */
    private var chooseDifferentSession: Boolean = false
    private var isReEnroll: Boolean = false
    /**
     * Created only by showInformativeDialog, so code that touches it has to check isInitialized
     * first.
     */
    private lateinit var logoutDialog: AlertDialog
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    private var courseDetails: CourseDetails? = null
    /**
     * Taken from the intent extra and sent to the detail screen; the fragment gets courseDetails'
     * own completion id instead.
     */
    private var courseCompletionId: String? = null
    /**
     * Stays null when the intent has no session_id; when set and non-empty, that session is
     * removed from the fetched list.
     */
    private var sessionId: String? = null
    private lateinit var classRoomViewModel: ClassroomViewModel
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var adapter: SessionAdapter
    /**
     * Falls back to "learning fragment" when the intent has no "load fragment" extra, and is
     * passed on unchanged to the fragment and the detail screen.
     */
    private var loadFragment: String = "learning fragment"
    private var lPathId: String = ""

    /**
     * Rebuilt from scratch on each populateSessions call and shared by the adapter and the
     * fragment.
     */
    private var sessionParents: ArrayList<SessionParent> = arrayListOf()

    //Session List Needed
    var arrSessionList: ArrayList<SessionListDetailModel> = ArrayList()

    /**
     * Order matters: view models and extras must exist before initViews triggers the first fetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_session_list)
        loadingProgressBar = LoadingProgressBar(this)
        initViewModels()
        readIntentExtras()
        initViews()
        setupSwipeRefresh()
        setupHeader()
    }

    /**
     * Posts the device id and user activity id to the logout endpoint; the reply arrives later
     * through the observer.
     */
    private fun requestLogout() {
        loadingProgressBar.showProgress()
        val jsonObject = JSONObject()
        jsonObject.put("device_id", SharedPreferenceUtil.readString("device_id"))
        jsonObject.put("user_activity_id", SharedPreferenceUtil.userActivityId)
        navigationItemsViewModel.logoutUser(jsonObject).observe(this) {
            // Only login "0" ends the session here. Other replies hide the progress bar and leave
            // the screen open.
            loadingProgressBar.hideProgress()
            if (it?.login == "0") {
                SharedPreferenceUtil.saveUserActivityId("")
                startActivity(Intent(this, SplashScreenActivity::class.java))
                this.finish()
            }
        }
    }

    /**
     * Turns off OneSignal delivery and Firebase auto-init, then deletes the Firebase instance id
     * on a background thread because that call blocks on I/O; an IOException is only printed.
     */
    private fun disablePushNotifications() {
        OneSignal.setSubscription(false)
        FirebaseMessaging.getInstance().isAutoInitEnabled = false
        Thread {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Shows a non-cancelable dialog whose only button logs out with logoutApp(false) when online;
     * offline it shows a toast and the dialog stays open.
     */
    private fun showInformativeDialog(message: String) {
        val dialogView: View =
            layoutInflater.inflate(R.layout.simple_informative_dialog, null)
        dialogView.findViewById<TextView>(R.id.messageTextView).setText(message)
        val logout: TextView = dialogView.findViewById(R.id.okTextView)
        logout.text = labelMap["ok"]
        logout.setTextColor(getBrandColor())
        logout.setOnClickListener {
            if (isInternetAvailable(this)) {
                // Dismissed before logoutApp runs, so the dialog does not outlive the logout.
                if (::logoutDialog.isInitialized && logoutDialog.isShowing) {
                    logoutDialog.dismiss()
                }
                logoutApp(false)
            } else {
                Toast.makeText(this, labelMap["functionality_not_available"], Toast.LENGTH_SHORT)
                    .show()
            }
        }

        val logoutBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
        logoutBuilder.setTitle("")
        logoutBuilder.setView(dialogView)
        logoutBuilder.setCancelable(false)
        logoutDialog = logoutBuilder.create()
        logoutDialog.show()
    }


    /**
     * Exactly one of the list and the empty-state text is visible after this call.
     */
    private fun setSessionListVisible(isEnabled: Boolean) {
        findViewById<RecyclerView>(R.id.sessionRecyclerView).visibility =
            if (isEnabled) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.sessionsListEmptyTextView).visibility =
            if (isEnabled) View.GONE else View.VISIBLE
    }

    /**
     * Uses courseDetails' course id when non-empty, else course?.id; if both are null, org.json
     * removes the key rather than storing null.
     */
    private fun fetchSessionsList() {
        val params = JSONObject()
        params.put("course_id", courseDetails?.courseDetails?.courseId.takeIf { !it.isNullOrEmpty() } ?: course?.id)
        classRoomViewModel.getSessionsList(params)
            .observe(this, Observer { sessionListModel ->
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                if (sessionListModel != null && sessionListModel.list?.size!! > 0) {
                    val list: ArrayList<SessionModel> = ArrayList()
                    // Example: sessionId "A", a month holding A and B keeps only B; a month
                    // holding only A is dropped entirely.
                    if(sessionId.isNullOrEmpty().not()) {
                        for(sessionModel in sessionListModel!!.list) {
                            val sessionDetailList = sessionModel.sessionDetailList
                            val remainingSessions: ArrayList<SessionListDetailModel> = ArrayList()
                            for(sessionDetail in sessionDetailList) {
                                if(sessionDetail.sessionId!=sessionId) remainingSessions.add(sessionDetail)
                            }
                            // The fetched model is changed in place, so it keeps only the
                            // remaining sessions.
                            sessionModel.sessionDetailList=remainingSessions
                            if(sessionModel.sessionDetailList.size > 0) list.add(sessionModel)
                        }
                    } else {
                        list.addAll(sessionListModel!!.list)
                    }
                    // Filtering can leave nothing, which shows the empty text even though the
                    // server returned months.
                    if(list.size>0) {
                        populateSessions(list)
                        setSessionListVisible(true)
                    } else {
                        setSessionListVisible(false)
                    }
                } else {
                    setSessionListVisible(false)
                }
            })
    }

    /**
     * Hides the close icon, titles the header from labelMap and makes the back icon act like the
     * system back button.
     */
    private fun setupHeader() {
        findViewById<ImageView>(R.id.imgClose).visibility = View.GONE
        findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["learning_assets"]
        val imgBack = findViewById<ImageView>(R.id.imgBack)
        imgBack.tag = "Open"
        imgBack.setOnClickListener {
            onBackPressed()
        }

    }

    /**
     * The spinner is set refreshing before the first fetch, and fetchSessionsList turns it off
     * when the reply comes.
     */
    private fun initViews() {
        findViewById<TextView>(R.id.sessionsListEmptyTextView).text =
            labelMap["no_sessions_available"]
        loadingProgressBar = LoadingProgressBar(this)
        findViewById<RecyclerView>(R.id.sessionRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(true)
        loadSessions()
    }

    /**
     * Builds the fragment arguments from resource-string keys and replaces whatever fragment the
     * container holds, so each populate shows a fresh fragment.
     */
    private fun showSessionFragment(sesionList: ArrayList<SessionParent>){
        val bundle = Bundle()
        bundle.putParcelable(
            getString(R.string.course_detail_model),
            courseDetails
        )

        // A null courseDetails or sessionDetails is passed on as the string "null".
        bundle.putString(
            getString(R.string.session_id),
            courseDetails?.sessionDetails?.sessionId.toString()
        )

        bundle.putParcelable(getString(R.string.course_model), course)

        bundle.putString(
            getString(R.string.course_completion_id),
            courseDetails?.courseDetails?.courseCompletionId.toString()
        )

        bundle.putString(
            getString(R.string.session_locations),
            courseDetails?.locations.toString()
        )
        // The fragment always receives false here, whatever the intent said.
        bundle.putBoolean(getString(R.string.CHOOSE_DIFFERENT_SESSION), false)
        bundle.putBoolean("is_re_enroll", isReEnroll)


        bundle.putString("load fragment", loadFragment)

        bundle.putString("l_path_id",lPathId)

        // commit() is asynchronous, so the fragment is attached after this method returns.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.layoutSessionLearningObjectContent,
                MyLearningSessionListFragment().apply { arguments = bundle },
                null
            )
            .commit()
    }



    /**
     * Offline, no request is sent; a null reply shows a service toast, and a non-null reply other
     * than login "0" only hides the progress bar.
     */
    private fun logoutWithConnectionCheck() {
        if (isInternetAvailable(this)) {
            loadingProgressBar.showProgress()
            val jsonObject = JSONObject()
            jsonObject.put("device_id", SharedPreferenceUtil.readString("device_id"))
            jsonObject.put("user_activity_id", SharedPreferenceUtil.userActivityId)
            navigationItemsViewModel.logoutUser(jsonObject).observe(this) {
                loadingProgressBar.hideProgress()
                if (it != null) {
                    if (it.login == "0") {
                        SharedPreferenceUtil.saveUserActivityId("")
                        disablePushNotifications()
                        RealmDb().deleteRealmDatabases()
                        OneSignal.setSubscription(false)
                        SharedPreferenceUtil.remove("courses sort key")
                        SharedPreferenceUtil.remove("catalog sort key")
                        SharedPreferenceUtil.remove("base_url")
                        SharedPreferenceUtil.remove("brand_color")
                        SharedPreferenceUtil.remove("logged_in")
                        // After the named removals, clear() wipes every remaining stored value,
                        // including the user activity id just saved.
                        SharedPreferenceUtil.clear()
                        Toast.makeText(this, "Please Enter Valid Portal Code", Toast.LENGTH_SHORT)
                            .show()
                        val intent = Intent(this, SplashScreenActivity::class.java)
                        // CLEAR_TASK with NEW_TASK makes the splash screen the only activity in a
                        // new task, so back cannot return here.
                        intent.flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        finish()
                    }
                } else {
                    Toast.makeText(
                        this,
                        labelMap["the_service_is_currently_not_available"],
                        Toast.LENGTH_SHORT
                    ).show()
                }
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
     * Callers pass a non-empty list; each month becomes a group titled "monthName(count)", for
     * example "March" with a null count gives "March(0)". The count comes from the server, not
     * from the list size.
     */
    private fun populateSessions(arrSessionListModel: ArrayList<SessionModel>) {
        if (arrSessionListModel.size > 0) {
            sessionParents.clear()
            this.arrSessionList.clear()
            for(model in arrSessionListModel) {
                val count = if(model.count==null) "0" else model.count
                sessionParents.add(SessionParent("${model.monthName}(${count})",model.sessionDetailList))
                this.arrSessionList.addAll(model.sessionDetailList)
                // Logs the first session's name once per month iteration, so the same name
                // repeats.
                Log.e("Session List :", this.arrSessionList.getOrNull(0)?.name.toString())
            }

            // Exactly one month with exactly one session titles the action bar with that session's
            // date when the optional-name flag is "1", else with its name; any other shape uses
            // the "session" label.
            if(arrSessionListModel.size==1 && arrSessionListModel.get(0).sessionDetailList.size==1) {
                if(SharedPreferenceUtil.getSessionNameOptionalFlag()=="1") {
                    supportActionBar?.setTitle(arrSessionListModel.get(0).sessionDetailList.get(0).sessionDate)
                } else {
                    supportActionBar?.setTitle(arrSessionListModel.get(0).sessionDetailList.get(0).name)
                }

            } else {
                supportActionBar?.setTitle(labelMap["session"])
            }
            //-----------------------------SHOW SESSION----------------------------------------------------
            showSessionFragment(sessionParents)

            // A child click opens MyCoursesSessionDetailActivity with request code 10 when online;
            // offline it shows a message instead.
            adapter = SessionAdapter(this, sessionParents, object : SessionAdapter.SessionAdapterListener {
                // Session List Click from here
                override fun onChildSessionSelected(sessionModel: SessionListDetailModel, childIndex: Int) {
                    if (isInternetAvailable(this@MyLearnerSessionListActivity)) {
                        val intent = Intent(this@MyLearnerSessionListActivity, MyCoursesSessionDetailActivity::class.java)
                        if (course != null) {
                            intent.putExtra("course_model", course)
                        }
                        if (courseDetails != null) {
                            intent.putExtra("course_detail_model", courseDetails)
                        }
                        // Is null when the launching intent had no completion id.
                        intent.putExtra("course_completion_id", courseCompletionId)
                        intent.putExtra("is_re_enroll", isReEnroll)
                        intent.putExtra("l_path_id", lPathId)
                        intent.putExtra("CHOOSE_DIFFERENT_SESSION", chooseDifferentSession)
                        intent.putExtra("session_id", sessionModel.sessionId)
                        intent.putExtra("load fragment", loadFragment)
                        this@MyLearnerSessionListActivity.startActivityForResult(intent, 10)
                    } else {
                        loadingProgressBar.hideProgress()
                        this@MyLearnerSessionListActivity.showMessage(labelMap["functionality_not_available"]!!)
                    }
                }

            })
            // Each expand or collapse records the state on the SessionParent and redraws the whole
            // list.
            adapter.setOnGroupExpandCollapseListener(object : GroupExpandCollapseListener {
                override fun onGroupCollapsed(group: ExpandableGroup<*>?) {

                    val parent = group as SessionParent
                    parent.isExpanded = false
                    adapter.notifyDataSetChanged()
                }

                override fun onGroupExpanded(group: ExpandableGroup<*>?) {
                    val parent = group as SessionParent
                    parent.isExpanded = true
                    adapter.notifyDataSetChanged()
                }

            })
            findViewById<RecyclerView>(R.id.sessionRecyclerView).adapter = adapter

            // setSessionListVisible(true) below makes the list visible again, so the end result is
            // a shown list and hidden empty text.
            findViewById<RecyclerView>(R.id.sessionRecyclerView).visibility = View.GONE

            setSessionListVisible(true)
        } else {
            setSessionListVisible(false)
        }
    }


    /**
     * The single entry point for loading, used by initViews and after a successful refresh check.
     */
    private fun loadSessions() {
        fetchSessionsList()
    }

    /**
     * Missing extras leave defaults: false flags, null completion id and session id, empty path
     * id, and parcelables read only when present.
     */
    private fun readIntentExtras() {
        chooseDifferentSession = intent.getBooleanExtra("CHOOSE_DIFFERENT_SESSION", false)
        isReEnroll = intent.getBooleanExtra("is_re_enroll", false)
        courseCompletionId = intent.getStringExtra("course_completion_id")
        lPathId = intent.extras?.getString("l_path_id", "") ?: ""

        if (intent.hasExtra("course_model")) {
            course = intent.extras?.getParcelable<Course>("course_model")
        }
        if (intent.hasExtra("course_detail_model")) {
            courseDetails = intent.extras?.getParcelable<CourseDetails>("course_detail_model")
        }

        // The non-null check runs first, so the "" default is not what gets stored.
        if (intent.extras?.getString("session_id") != null) sessionId = intent.extras?.getString("session_id", "")
        if (intent.extras?.getString("load fragment") != null) loadFragment = intent.extras?.getString("load fragment") ?: "learning fragment"
    }

    /**
     * On a swipe, the login history decides the result: login not allowed forces
     * logoutWithConnectionCheck; allowed with login other than "0" refreshes profile counts and
     * reloads sessions; login "0" or a false status shows the server message; a null reply shows a
     * service toast.
     */
    private fun setupSwipeRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(SharedPreferenceUtil.getBrandColor())
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // The listener runs on a user swipe, when the layout already reports refreshing, so
            // the check then passes.
            if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                // A new observer is added on each swipe, all tied to this activity's lifecycle.
                navigationItemsViewModel.loginHistory.observe(this) {
                    if (it != null) {
                        if (it.status == true)
                            if (!it.isLoginAllowed)
                                logoutWithConnectionCheck()
                            else {
                                if (it.login != "0")
                                    navigationItemsViewModel.userProfileInfo.observe(this) {
                                        if (it != null)
                                            navigationItemsViewModel.saveNavigationItemCounts(it)
                                        else
                                            Toast.makeText(this, labelMap["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show();
                                        // Sessions reload whether or not the profile reply was
                                        // null.
                                        loadSessions()
                                    }
                                else
                                    showInformativeDialog(it.message);
                            }
                        else {
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                            showInformativeDialog(it.message);
                        }
                    } else {
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                        Toast.makeText(this, labelMap["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * NewInstanceFactory.create only instantiates the classes, so these view models are not kept
     * by a ViewModelStore and each onCreate gets fresh ones.
     */
    private fun initViewModels() {
        classRoomViewModel =
            ViewModelProvider.NewInstanceFactory().create(ClassroomViewModel::class.java)
        navigationItemsViewModel =
            ViewModelProvider.NewInstanceFactory().create(NavigationItemsViewModel::class.java)
    }

    /**
     * Saves base URL, brand color, username and SSO flags, clears preferences and restores them,
     * so the next login screen keeps portal and branding; offline, nothing is cleared.
     */
    fun logoutApp(isAuthentication: Boolean) {
        if (isInternetAvailable(this)) {
            disablePushNotifications()
            RealmDb().deleteRealmDatabases()
            // Read before requestLogout and clear(), since clear() removes them.
            val baseURL: String = SharedPreferenceUtil.getBaseUrl()
            val brandColor: Int = SharedPreferenceUtil.getBrandColor()
            val username: String? = SharedPreferenceUtil.getUsername()
            val ssoLoggedIn: Boolean = SharedPreferenceUtil.isSSOLoggedIn()
            val ssourl: Boolean = SharedPreferenceUtil.isSSOURL()

            //Notification service unsubscribe user from one signal
            OneSignal.setSubscription(false)
            // The server logout request is built here, while the device id and activity id are
            // still stored.
            requestLogout()
            // After this, only the values restored below remain; requestLogout's observer later
            // clears the activity id and opens the splash screen.
            SharedPreferenceUtil.clear()
            SharedPreferenceUtil.writeString("base_url", baseURL)
            SharedPreferenceUtil.writeInt("brand_color", brandColor)
            SharedPreferenceUtil.setBool("logged_in", false)
            // A plain logout restores SSO flags only if they were true and the username only if
            // non-empty; an authentication logout forces the SSO URL flag on and SSO login off.
            if (!isAuthentication) {
                if (ssoLoggedIn) SharedPreferenceUtil.saveSSOLoginStatus(true)
                if (ssourl) SharedPreferenceUtil.saveSSOURLStatus(true)
                if (!username.isNullOrEmpty()) {
                    SharedPreferenceUtil.saveUserName(username)
                }
            } else {
                SharedPreferenceUtil.saveSSOURLStatus(true)
                SharedPreferenceUtil.saveSSOLoginStatus(false)
            }
        } else {
            Toast.makeText(
                this,
                getString(R.string.internet_connection_required),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
