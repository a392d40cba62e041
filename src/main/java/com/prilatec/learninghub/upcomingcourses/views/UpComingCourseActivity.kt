/*
 * Shows the upcoming-course list with pull-to-refresh, an empty-list message and an offline panel,
 * and handles logout and login-history checks. onCreate builds the toolbar and label map first,
 * then the list, which starts the first fetch, then the observer, which turns each result into one
 * of three views. Logout paths clear local data and preferences and go to the splash screen once
 * the server reports login "0".
 */
package com.prilatec.learninghub.upcomingcourses.views

import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.UpComingCourseAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.loginhistory.LoginHistory
import com.prilatec.learninghub.models.upcommingcourse.Course
import com.prilatec.learninghub.models.userprofile.UserProfile
import com.prilatec.learninghub.mycourses.views.CourseDetailsActivity
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.upcomingcourses.viewmodels.UpcomingCourseViewModel
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.UpcomingCourseLayoutType
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.disableFCM
import com.prilatec.learninghub.utils.isInternetAvailable
import com.onesignal.OneSignal

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONObject

class UpComingCourseActivity: BaseActivity() {

    private lateinit var upcomingCourseViewModel: UpcomingCourseViewModel
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    /**
     * Passed by reference to the adapter, so it is cleared and refilled in place and never
     * reassigned; the adapter sees changes after notifyDataSetChanged.
     */
    private val courses = ArrayList<Course>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_up_coming_course)

        loadingProgressBar = LoadingProgressBar(this)
        // Calling the factory directly creates a new view model on each onCreate rather than
        // taking one from the activity's ViewModelStore.
        upcomingCourseViewModel = ViewModelProvider.NewInstanceFactory().create(UpcomingCourseViewModel::class.java)
        navigationItemsViewModel = ViewModelProvider.NewInstanceFactory().create(NavigationItemsViewModel::class.java)

        // setupToolbar must run first because it fills labelMap, which setupCourseList and
        // setupOfflineContent read. The fetch starts inside setupCourseList before the observer is
        // added; this works because the view model's LiveData is one object throughout and
        // LiveData hands its latest value to a new observer.
        setupToolbar()
        setupCourseList()
        observeUpcomingCourses()
        setupOfflineContent()
    }

    private fun setupToolbar() {
        window.statusBarColor = brandColor
        findViewById<View>(R.id.tbUpComingCourse).setBackgroundColor(brandColor)
        setSupportActionBar(findViewById<View>(R.id.tbUpComingCourse) as Toolbar)
        // labelMap is a BaseActivity field; the later label lookups on this screen depend on this
        // assignment.
        labelMap = Utils.getLabelMap(this)
        supportActionBar?.title = labelMap["upcoming_courses"]
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.back))
    }

    private fun observeUpcomingCourses() {
        // Three outcomes: status true fills the list, any other status shows the no-courses text,
        // and a null result shows the offline panel; the repository posts null when a response
        // cannot be parsed.
        upcomingCourseViewModel.upcomingCourseLiveData?.observe(this) { course ->
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            course?.let {
                if (it.status == true) {
                    if (courses.isNotEmpty()) {
                        courses.clear()
                    }
                    // Replaces the old list rather than appending, so a refresh that returns 3
                    // courses after one that returned 5 leaves 3.
                    courses.addAll(it.allCourses as ArrayList<Course>)
                    val adapter = findViewById<RecyclerView>(R.id.rvUpComing).adapter
                    if (adapter != null) {
                        adapter.notifyDataSetChanged()
                    }
                    // The offline panel was already hidden by loadUpcomingCourses, so showing the
                    // list here is enough.
                    showCoursesList(true)
                } else {
                    showCoursesList(false)
                }
            } ?: showOfflineView(true)
        }
    }

    private fun openCourseDetails(course: Course) {
        val intent = Intent(this, CourseDetailsActivity::class.java)
        // Keys come from string resources, so the details screen must read them with the same
        // resources; from_upcoming is always true from here.
        intent.putExtra(getString(R.string.course_id), course.id)
        intent.putExtra(getString(R.string.from_upcoming), true)
        startActivity(intent)
        @Suppress("DEPRECATION")
        overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    private fun setupCourseList() {
        findViewById<TextView>(R.id.tvNoUpComingCourse).text = labelMap["no_upcoming_courses"]
        findViewById<TextView>(R.id.tvNoUpComingCourse).visibility = View.GONE

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvUpComing).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvUpComing).setHasFixedSize(true)

        findViewById<RecyclerView>(R.id.rvUpComing).adapter = UpComingCourseAdapter(
                this,
                UpcomingCourseLayoutType.VERTICAL,
                labelMap,
                courses,
                object : UpComingCourseAdapter.UpComingCourseAdapterListener {
                    override fun onUpcomingCourseSelected(course: Course) {
                        openCourseDetails(course)
                    }

                }
        )

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(
            SharedPreferenceUtil.getBrandColor()
        )
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // The check holds when the user swipes, as the widget sets refreshing before calling
            // the listener; the list is emptied first so stale rows vanish while the new request
            // runs.
            if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                courses.clear()
                findViewById<RecyclerView>(R.id.rvUpComing).adapter?.notifyDataSetChanged()
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                loadUpcomingCourses()
            }
        }

        // First fetch of the screen; it runs during onCreate, before observeUpcomingCourses.
        loadUpcomingCourses()
    }

    private fun loadUpcomingCourses() {
        // Hides the offline panel and shows the list area again, so a retry after an offline
        // result starts from the list view.
        showOfflineView(false)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        upcomingCourseViewModel.getUpcomingCourses()
    }

    private fun setupOfflineContent() {
        // labelMap must hold this key, or the !! throws during onCreate.
        findViewById<TextView>(R.id.tvOfflineTitle).text = HtmlCompat.fromHtml(labelMap["content_is_not_available_offline"]!!,
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        findViewById<TextView>(R.id.tvNoDataDescription).text = labelMap["content_app"]

        findViewById<CircleImageView>(R.id.ivOffline).setColorFilter(
            brandColor,
            PorterDuff.Mode.SRC_IN
        )
    }

    private fun showCoursesList(show: Boolean) {
        findViewById<RecyclerView>(R.id.rvUpComing).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvNoUpComingCourse).visibility = if (show) View.GONE else View.VISIBLE
    }

    private fun showOfflineView(showOffline: Boolean) {
        // Toggles only the panel and the list; the no-courses text keeps whatever state
        // showCoursesList last gave it.
        findViewById<RelativeLayout>(R.id.offlineContent).visibility = if (showOffline) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.rvUpComing).visibility = if (showOffline) View.GONE else View.VISIBLE
    }

    private fun showMessageDialog(message: String?) {
        // Declared before the click listener so the listener can dismiss the dialog once it is
        // created below.
        var logoutDialog: Dialog? = null
        val messageDialogView = layoutInflater.inflate(R.layout.simple_informative_dialog, null)
        messageDialogView.findViewById<TextView>(R.id.messageTextView).text = message
        messageDialogView.findViewById<TextView>(R.id.okTextView).text = labelMap["ok"]
        messageDialogView.findViewById<TextView>(R.id.okTextView).setTextColor(brandColor)
        messageDialogView.findViewById<TextView>(R.id.okTextView).setOnClickListener {
            // Offline taps only show a toast and keep the non-cancelable dialog open.
            if (isInternetAvailable(this)) {
                if (logoutDialog != null && logoutDialog?.isShowing!!) {
                    logoutDialog?.dismiss()
                }
                // false means the SSO flags and user name saved before the wipe are written back.
                logoutApp(false)
            } else {
                Toast.makeText(this, labelMap["functionality_not_available"], Toast.LENGTH_SHORT).show()
            }
        }
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setView(messageDialogView)
        builder.setCancelable(false)
        logoutDialog = builder.create()
        logoutDialog?.show()
    }

    /**
     * Reads device_id and user_activity_id from preferences while building the body, so it has to
     * run before those preferences are cleared.
     */
    private fun requestLogout() {
        loadingProgressBar.showProgress()
        val jsonObject = JSONObject()
        jsonObject.put("device_id", SharedPreferenceUtil.readString("device_id"))
        jsonObject.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())
        navigationItemsViewModel.logoutUser(jsonObject).observe(this) { onLogoutResponse(this, it) }
    }

    fun logoutApp(isAuthentication: Boolean) {
        // Offline, nothing is deleted and only a toast is shown.
        if (isInternetAvailable(this)) {
            disableFCM()
            // Realm data is deleted before the server answers, so the local wipe stands even if
            // the logout request fails.
            RealmDb().deleteRealmDatabases()
            // Keep portal settings and SSO/user name across the preference wipe
            val baseUrl = SharedPreferenceUtil.getBaseUrl()
            val myBrandColor = SharedPreferenceUtil.getBrandColor()
            val username = SharedPreferenceUtil.getUsername()
            val isSSOLoggedIn = SharedPreferenceUtil.isSSOLoggedIn()
            val isSSOURL = SharedPreferenceUtil.isSSOURL()
            // Must stay before SharedPreferenceUtil.clear(): requestLogout builds its body
            // synchronously from the device and activity ids, which clear would remove.
            requestLogout()
            OneSignal.setSubscription(false)
            SharedPreferenceUtil.clear()
            SharedPreferenceUtil.remove("courses sort key")
            SharedPreferenceUtil.remove("catalog sort key")
            // Portal URL and brand color survive a logout through this method; logged_in is then
            // set false.
            SharedPreferenceUtil.writeString("base_url", baseUrl)
            SharedPreferenceUtil.writeInt("brand_color", myBrandColor)
            SharedPreferenceUtil.setBool("logged_in", false)
            // For a normal logout the earlier SSO flags and user name are restored only if they
            // were set; with isAuthentication true the SSO URL flag is forced on and SSO login
            // off, and no user name is kept.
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

    private fun onLogoutResponse(activity: UpComingCourseActivity, loginHistory: LoginHistory?) {
        // The loading bar is hidden for every response, null included.
        activity.loadingProgressBar.hideProgress()
        if (loginHistory != null) {
            // Only "0" leaves the screen. Any other value leaves the screen as it is.
            if (loginHistory.login == "0") {
                // Clears the stored activity id before opening the splash screen.
                SharedPreferenceUtil.saveUserActivityId("")
                activity.startActivity(Intent(activity, SplashScreenActivity::class.java))
                activity.finish()
            }
        } else {
            Toast.makeText(activity, activity.labelMap["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
        }
    }

    fun loginHistory() {
        // Each emission of the navigation view model's loginHistory goes through
        // handleLoginHistory.
        navigationItemsViewModel.loginHistory.observe(this) { handleLoginHistory(this, it) }
    }

    private fun handleLoginHistory(activity: UpComingCourseActivity, history: LoginHistory?) {
        // Null histories are ignored: no dialog and no logout.
        if (history == null) {
            return
        }
        // Cases, in order: status true and login not allowed forces logout; status true and login
        // other than "0" refreshes the profile to update navigation counts; status true with login
        // "0", and any status not true, shows the server message with a logout button.
        if (history.status == true) {
            if (!history.isLoginAllowed) {
                activity.forceLogout()
            } else if (history.login != "0") {
                activity.navigationItemsViewModel.getUserProfileInfo().observe(activity) { onUserProfileLoaded(activity, it) }
            } else {
                activity.showMessageDialog(history.message)
            }
        } else {
            activity.showMessageDialog(history.message)
        }
    }

    private fun onUserProfileLoaded(activity: UpComingCourseActivity, userProfile: UserProfile?) {
        // A null profile leaves the stored counts unchanged.
        if (userProfile != null) {
            activity.navigationItemsViewModel.saveNavigationItemCounts(userProfile)
        }
    }

    private fun forceLogout() {
        // Unlike logoutApp, nothing local is cleared until the server confirms with login "0".
        if (isInternetAvailable(this)) {
            loadingProgressBar.showProgress()
            val logoutParams = JSONObject()
            logoutParams.put("device_id", SharedPreferenceUtil.readString("device_id"))
            logoutParams.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())
            navigationItemsViewModel.logoutUser(logoutParams).observe(this) { onForceLogoutResponse(this, it) }
        } else {
            Toast.makeText(this, getString(R.string.internet_connection_required), Toast.LENGTH_SHORT).show()
        }
    }

    private fun onForceLogoutResponse(activity: UpComingCourseActivity, loginHistory: LoginHistory?) {
        activity.loadingProgressBar.hideProgress()
        if (loginHistory != null) {
            if (loginHistory.login == "0") {
                SharedPreferenceUtil.saveUserActivityId("")
                disableFCM()
                RealmDb().deleteRealmDatabases()
                OneSignal.setSubscription(false)
                SharedPreferenceUtil.remove("courses sort key")
                SharedPreferenceUtil.remove("catalog sort key")
                // Unlike logoutApp, the portal URL, brand color and logged_in are removed too, so
                // the splash screen starts without a saved portal.
                SharedPreferenceUtil.remove("base_url")
                SharedPreferenceUtil.remove("brand_color")
                SharedPreferenceUtil.remove("logged_in")
                SharedPreferenceUtil.clear()
                Toast.makeText(activity, "Please Enter Valid Portal Code", Toast.LENGTH_SHORT).show()
                val intent = Intent(activity, SplashScreenActivity::class.java)
                // CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return to this
                // or earlier screens.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
                activity.finish()
            }
        } else {
            Toast.makeText(activity, activity.labelMap["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        // Returns true for every item, so this screen consumes all menu selections; only Home has
        // an action.
        return true
    }

}
