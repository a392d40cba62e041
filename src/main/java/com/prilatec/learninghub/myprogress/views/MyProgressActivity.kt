/*
 * Shows the user's course counts per status as a pie chart and opens a course list fragment
 * filtered by the status passed in the intent or by the tapped slice. It also runs the
 * forced-logout flow: login history from NavigationItemsViewModel either resets the app or shows a
 * non-cancelable dialog whose OK calls logoutApp. Logout sends a request through requestLogout and
 * clears stored preferences. Navigation to the splash screen happens only in onLogoutResponse.
 * loadingProgressBar and navigationItemsViewModel are set in onCreate, so every logout path
 * depends on onCreate having run first.
 */
package com.prilatec.learninghub.myprogress.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.loginhistory.LoginHistory
import com.prilatec.learninghub.models.myprogress.MyProgress
import com.prilatec.learninghub.mycourses.views.MyCoursesFragment
import com.prilatec.learninghub.myprogress.viewmodels.MyProgressViewModel
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.OneSignal
import org.json.JSONObject
import java.io.IOException

class MyProgressActivity : BaseActivity(), OnChartValueSelectedListener {
    /**
     * Replaced as a whole on each successful progress load; the chart's data set wraps this list.
     */
    private var pieEntries = ArrayList<PieEntry>()
    private var snackbar: Snackbar? = null
    /**
     * Built by calling the factory's create directly, not through a ViewModelProvider store, so
     * each onCreate gets a fresh instance.
     */
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    /**
     * Assigned only in showInformativeDialog; reading it before the first dialog is built throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var logoutDialog: Dialog
    /**
     * Shown by requestLogout and hidden by onLogoutResponse, so it stays up until the server
     * replies.
     */
    private lateinit var loadingProgressBar: LoadingProgressBar

    private fun setupToolbar() {
        // Set toolbar title

        with(findViewById<TextView>(R.id.txtHeaderTitle)) {
            text = labelMap["my_progress"]
        }

        with(findViewById<ImageView>(R.id.imgBack)) {
            setOnClickListener {
                // Goes through the overridden onBackPressed, which finishes the activity instead
                // of popping the fragments on the back stack.
                onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_my_progress)

        setupToolbar()

        loadingProgressBar = LoadingProgressBar(this)
        navigationItemsViewModel = ViewModelProvider.NewInstanceFactory().create(NavigationItemsViewModel::class.java)
        val fragment = MyCoursesFragment()
        SharedPreferenceUtil.remove("catalog_search_params")
        val bundle = Bundle()
        // Forwards the launching intent's progress filter unchanged; if the extra is absent, null
        // is stored under the key.
        bundle.putString(
            getString(R.string.intent_progress),
            intent.getStringExtra(getString(R.string.intent_progress))
        )
        bundle.putBoolean(getString(R.string.intent_my_progress), true)
        fragment.arguments = bundle
        // add plus addToBackStack stacks the list over the chart container rather than replacing
        // earlier fragments.
        supportFragmentManager.beginTransaction()
            .add(R.id.flMyProgress, fragment, getString(R.string.my_course_fragment))
            .addToBackStack(getString(R.string.my_course_fragment)).commit()
        // Registered before any data arrives; selections only become possible once showProgress
        // fills the chart.
        findViewById<PieChart>(R.id.pcMyProgress).setOnChartValueSelectedListener(this)
        ViewModelProvider.NewInstanceFactory().create(MyProgressViewModel::class.java).getMyProgress()
            .observe(this) { showProgress(it) }
    }

    /** One slice a status, labelled with the status code that the course list takes. */
    private fun showProgress(progress: MyProgress?) {
        // A null result or a status other than true returns early and leaves the chart as it was.
        if (progress?.status != true) return
        // Each slice's label is the status code the course list filters by; e.g. completed = 5
        // gives a slice of 5f labelled "2". A null count with status true throws at its !!.
        pieEntries = arrayListOf(
            PieEntry(progress.notStarted!!.toFloat(), "0"), PieEntry(progress.inProgress!!.toFloat(), "1"),
            PieEntry(progress.completed!!.toFloat(), "2"), PieEntry(progress.notCompleted!!.toFloat(), "4")
        )
        val dataSet = PieDataSet(pieEntries, "")
        // Colours are matched to entries by position, so this list must stay in the same order as
        // pieEntries.
        dataSet.colors = listOf(R.color.not_started, R.color.in_progress, R.color.completed, R.color.not_completed)
            .map { ContextCompat.getColor(this, it) }
        with(findViewById<PieChart>(R.id.pcMyProgress)) {
            description.isEnabled = false
            legend.isEnabled = false
            data = PieData(dataSet)
            // Forces a redraw so the new data appears at once.
            invalidate()
        }
    }

    override fun onBackPressed() {
        // Finishes whatever fragments are stacked in flMyProgress.
        finish()
    }

    override fun onNothingSelected() {

    }

    /**
     * Home finishes the screen; every item, handled or not, returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return false
    }

    override fun onStop() {
        if (snackbar != null) {
            // Marks the updated-progress message as seen only when a snackbar exists and the saved
            // flag is still false.
            if (SharedPreferenceUtil.updatedDataMessageIndicationStatus == false) {
                SharedPreferenceUtil.saveUpdatedProgressDataMessageIndicationStatus(true)
            }
        }
        super.onStop()
    }

    /**
     * Disables the chart, then opens a list filtered by the slice's label.
     */
    override fun onValueSelected(entry: Entry?, highlight: Highlight?) {

        findViewById<PieChart>(R.id.pcMyProgress).isEnabled = false
        // The chart holds only PieEntry values from showProgress, so the cast holds for any slice
        // tap.
        val pieEntry = entry as PieEntry
        findViewById<FrameLayout>(R.id.flMyProgress).visibility = View.VISIBLE
        val fragment = MyCoursesFragment()
        val bundle = Bundle()
        // Logs the chosen status code, e.g. "1" for the in-progress slice.
        Log.e("label=", pieEntry.label)
        bundle.putString(getString(R.string.intent_progress), pieEntry.label)
        bundle.putBoolean(getString(R.string.intent_my_progress), true)
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .add(R.id.flMyProgress, fragment, getString(R.string.my_course_fragment))
            .addToBackStack(getString(R.string.my_course_fragment)).commit()

        // Clear the highlighted slice
        findViewById<PieChart>(R.id.pcMyProgress).highlightValue(null)

        // Keep the chart disabled after 2 seconds
        Handler().postDelayed({
            // Handler() binds to the main looper here; the repeated disable runs 2000 ms later on
            // the UI thread.
            findViewById<PieChart>(R.id.pcMyProgress).isEnabled = false
        }, 2000)
    }

    fun updateLoginHistory() {
        // Each call registers another observer on the same LiveData with this activity as owner.
        navigationItemsViewModel.loginHistory.observe(this, this::onLoginHistoryLoaded)
    }

    fun logoutApp(isAuthentication: Boolean) {
        // When offline, only a toast is shown and no stored data is touched.
        val connFlag = isInternetAvailable(this)
        if (connFlag) {
            disableNotifications()
            val realmInstance = RealmDb()
            realmInstance.deleteRealmDatabases()
            // These values are read before clear() so they can be written back after it.
            val baseUrl = SharedPreferenceUtil.baseUrl
            val brandColor = SharedPreferenceUtil.brandColor
            val userName = SharedPreferenceUtil.username
            val isSSO = SharedPreferenceUtil.isSSOLoggedIn
            val isSSOURL = SharedPreferenceUtil.isSSOURL
            // Sent before the clear below. The screen only leaves through onLogoutResponse.
            requestLogout()
            OneSignal.setSubscription(false)
            SharedPreferenceUtil.clear()
            SharedPreferenceUtil.writeString("base_url", baseUrl)
            SharedPreferenceUtil.writeInt("brand_color", brandColor)
            SharedPreferenceUtil.setBool("logged_in", false)
            // With false, SSO flags and user name are restored only if they were set before. With
            // true, SSO URL is forced on and SSO login off.
            if (isAuthentication == false) {
                if (isSSO) {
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
            val message: String = getString(R.string.internet_connection_required)
            val errorToast: Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            errorToast.show()
        }
    }

    /**
     * The response arrives later through onLogoutResponse, which hides the spinner this shows.
     */
    private fun requestLogout() {
        loadingProgressBar.showProgress()
        val request = JSONObject()
        request.put("device_id", SharedPreferenceUtil.readString("device_id"))
        request.put("user_activity_id", SharedPreferenceUtil.userActivityId)
        navigationItemsViewModel.logoutUser(request).observe(this, this::onLogoutResponse)
    }

    /**
     * Unlike logoutApp, nothing is restored, so base URL and brand colour are lost along with all
     * other preferences.
     */
    private fun resetAppData() {
        val connFlag = isInternetAvailable(this)
        if (connFlag) {
            disableNotifications()
            val realmInstance = RealmDb()
            realmInstance.deleteRealmDatabases()
            OneSignal.setSubscription(false)
            requestLogout()
            SharedPreferenceUtil.remove("courses sort key")
            SharedPreferenceUtil.remove("catalog sort key")
            SharedPreferenceUtil.remove("base_url")
            SharedPreferenceUtil.remove("brand_color")
            SharedPreferenceUtil.remove("logged_in")
            // Runs after requestLogout has already read device_id and user_activity_id into its
            // request.
            SharedPreferenceUtil.clear()
            val errorToast =
                Toast.makeText(this, "Please enter valid portal code", Toast.LENGTH_SHORT)
            errorToast.show()
        } else {
            val message: String = getString(R.string.internet_connection_required)
            val errorToast: Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            errorToast.show()
        }
    }

    private fun disableNotifications() {
        OneSignal.setSubscription(false)
        FirebaseMessaging.getInstance().isAutoInitEnabled = false
        // deleteInstanceId blocks on network I/O, so it runs on a separate thread.
        Thread { deleteFirebaseInstanceId() }.start()

    }

    private fun onLogoutResponse(logoutResponse: LoginHistory?) {
        loadingProgressBar.hideProgress()
        // Navigation happens only when login is "0". Any other value leaves the user on this
        // screen.
        if (logoutResponse!!.login == "0") {
            // The stored activity id is blanked before the splash screen starts.
            SharedPreferenceUtil.saveUserActivityId("")
            startActivity(Intent(this, SplashScreenActivity::class.java))
            finish()
        }
    }

    /**
     * Null shows a service-unavailable toast. Status false shows the dialog. Status true with
     * login disallowed resets the app. Allowed with login "0" shows the dialog. Any other allowed
     * login does nothing.
     */
    private fun onLoginHistoryLoaded(loginHistory: LoginHistory?) {
        if (loginHistory != null) {
            if (loginHistory.status == true) {
                if (!loginHistory.isLoginAllowed) {
                    resetAppData()
                } else if (loginHistory.login == "0") {
                    showInformativeDialog(loginHistory.message)
                }
            } else {
                showInformativeDialog(loginHistory.message)
            }
        } else {
            Toast.makeText(this, labelMap["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
        }
    }

    private fun showInformativeDialog(message: String) {
        val builder: AlertDialog.Builder
        builder = AlertDialog.Builder(this)

        /** Setting Layout Views and its properties */
        val dialogView = layoutInflater.inflate(R.layout.simple_informative_dialog, null)
        val messageTextView = dialogView.findViewById<TextView>(R.id.messageTextView)
        messageTextView.text = message

        val okTextView = dialogView.findViewById<TextView>(R.id.okTextView)
        okTextView.text = labelMap["ok"]

        okTextView.setTextColor(brandColor)
        // Online, OK dismisses the dialog and logs out keeping SSO and user name. Offline, it
        // shows a toast and the dialog stays.
        okTextView.setOnClickListener {
            if (isInternetAvailable(this)) {
                if (logoutDialog.isShowing) {
                    logoutDialog.dismiss()
                }
                logoutApp(false)
            } else {
                val message = labelMap["functionality_not_available"]
                val errorToast: Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
                errorToast.show()
            }
        }

        builder.setTitle("")
        builder.setView(dialogView)
        // Not cancelable, so OK is the only way out of the dialog.
        builder.setCancelable(false)
        // Assigned before show, so the OK listener's reference resolves to this dialog; a later
        // call replaces it.
        logoutDialog = builder.create()
        logoutDialog.show()
    }

    private fun deleteFirebaseInstanceId() {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

}
