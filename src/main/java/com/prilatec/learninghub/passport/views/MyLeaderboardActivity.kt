/*
 * Shows the user's leaderboards: a spinner of boards and a list of rankings for the chosen board.
 * Every load, whether on create, on a spinner pick or on pull-to-refresh, goes through the
 * login-history check in NavigationItemsViewModel. Only when that check passes does it fetch the
 * profile counts and the leaderboard from LeaderboardViewModel. If login is not allowed,
 * validatePortalCode logs out and wipes local data. Other failed checks open a dialog whose OK
 * runs logoutApp. The myLeaderBoards list is shared with the spinner adapter, and a null
 * leaderboard reply switches the screen to its offline views.
 */
package com.prilatec.learninghub.passport.views

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.LeaderRecyclerAdapter
import com.prilatec.learninghub.adapters.LeaderboardSpinnerAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.leaderboard.Leaderboard
import com.prilatec.learninghub.models.leaderboard.MyLeaderBoard
import com.prilatec.learninghub.models.loginhistory.LoginHistory
import com.prilatec.learninghub.models.userprofile.UserProfile
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.passport.viewmodels.LeaderboardViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.LeaderboardLayoutType
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.OneSignal

import de.hdodenhof.circleimageview.CircleImageView

import java.io.IOException

import org.json.JSONObject

class MyLeaderboardActivity : BaseActivity(), AdapterView.OnItemSelectedListener {
    private lateinit var leaderboardViewModel: LeaderboardViewModel
    /**
     * The spinner adapter built in initViews holds this list object, so displayLeaderboard refills
     * it in place rather than assigning a new list.
     */
    private var myLeaderBoards: ArrayList<MyLeaderBoard> = arrayListOf()
    private lateinit var arrayAdapter: LeaderboardSpinnerAdapter
    /**
     * Starts at -99 and goes unchanged into setSelection in initViews, while the list is still
     * empty; onItemSelected replaces it with the picked index.
     */
    private var selectedPosition: Int? = -99
    /**
     * Stays empty until a spinner pick, so a pull-to-refresh before any pick sends "" just as
     * onCreate does.
     */
    private var selectedLeaderboardId: String? = ""
    /**
     * Set in displayLeaderboard, before the ranking adapter is built: true when the reply's
     * no_badge_for_me is 0, false for any other value.
     */
    private var noRankForMe = false
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    private lateinit var loadingProgressBar: LoadingProgressBar

    /**
     * The JSON is built at call time, so when logoutApp calls this before clearing preferences,
     * the request still carries the current device id and user activity id.
     */
    private fun requestLogout() {
        loadingProgressBar.showProgress()

        val jsonObject = JSONObject().apply {
            put("device_id", SharedPreferenceUtil.readString("device_id"))
            put("user_activity_id", SharedPreferenceUtil.getUserActivityId())
        }
        navigationItemsViewModel.logoutUser(jsonObject).observe(this) { history ->
            handleLogoutResponse(this, history)
        }
    }

    /**
     * Any reply hides the progress bar. Only a login of "0" leaves the screen.
     */
    private fun handleLogoutResponse(activity: MyLeaderboardActivity, history: LoginHistory?) {
        activity.loadingProgressBar.hideProgress()
        if (history?.login == "0") {
            SharedPreferenceUtil.saveUserActivityId("")
            Intent(activity, SplashScreenActivity::class.java).apply {
                activity.startActivity(this)
            }
            activity.finish()
        }
    }

    /**
     * Each emission of loginHistory is routed, together with the given leaderboard id, to
     * handleLoginHistory.
     */
    private fun checkLoginHistory(leaderboardId: String?) {
        navigationItemsViewModel.loginHistory.observe(this) { history ->
            handleLoginHistory(this, leaderboardId, history)
        }
    }

    /**
     * Four outcomes: a status that is not true shows the server message; true with login not
     * allowed calls validatePortalCode; allowed with login "0" shows the message; anything else
     * observes the profile and loads leaderboards. A null history does nothing, so the refresh
     * indicator turned on in onCreate stays on.
     */
    private fun handleLoginHistory(activity: MyLeaderboardActivity, leaderboardId: String?, history: LoginHistory?) {
        history?.run {
            // A null status compares unequal to true, so it takes the same else branch as false.
            if (this?.status == true) {
                if(!this.isLoginAllowed){
                    activity.validatePortalCode()
                } else{
                    if (this.login != "0") {
                        activity.navigationItemsViewModel.userProfileInfo.observe(activity ){ profile ->
                            handleUserProfile(activity,profile)
                        }
                        activity.loadLeaderboards(leaderboardId)
                    } else{
                        activity.showInformativeDialog(this.message)
                    }

                }
            } else{
                activity.showInformativeDialog(this.message)
            }
        }
    }
    /**
     * Only a non-null profile reaches saveNavigationItemCounts; a null one is ignored.
     */
    private fun handleUserProfile(activity: MyLeaderboardActivity, profile: UserProfile?) {
        profile?.run {
            activity.navigationItemsViewModel.saveNavigationItemCounts(profile)
        }
    }
    /**
     * Stops OneSignal and Firebase auto-init on the calling thread. deleteInstanceId blocks, so it
     * runs on its own thread.
     */
    private fun disableNotifications() {
        OneSignal.setSubscription(false)
        FirebaseMessaging.getInstance().isAutoInitEnabled = false
        @Suppress("DEPRECATION")
        Thread(Runnable{
            deleteFirebaseInstanceId()}).start()
    }

    private fun deleteFirebaseInstanceId() {
        try {
            @Suppress("DEPRECATION")
            FirebaseInstanceId.getInstance().deleteInstanceId()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun showInformativeDialog(message: String?) {
        // Declared before the view is built so the OK listener can reach the dialog; it is
        // assigned before the dialog is shown, so any click sees it set.
        var dialog: AlertDialog? = null
        val view: View = layoutInflater.inflate(R.layout.simple_informative_dialog, null).also { it->
            it.findViewById<TextView>(R.id.messageTextView).text =message
            it.findViewById<TextView>(R.id.okTextView).text = this.labelMap["ok"]
            it.findViewById<TextView>(R.id.okTextView).setTextColor(getBrandColor())
            // With a network, OK dismisses the dialog and runs logoutApp(false), which keeps SSO
            // flags and username. Without one, only a toast appears and the dialog stays open.
            it.findViewById<TextView>(R.id.okTextView).setOnClickListener {
                if (isInternetAvailable(this)) {
                    if (dialog?.isShowing == true) dialog?.dismiss()
                    logoutApp(false)
                } else
                    Toast.makeText(
                        this,
                        this.labelMap["functionality_not_available"],
                        Toast.LENGTH_SHORT
                    )
                        .show()
            }
        }
        dialog = AlertDialog.Builder(this).apply {
            setTitle("")
            setView(view)
            // Not cancelable, so the OK button is the only way to close it.
            setCancelable(false)
        }.create().also {
            it.show()
        }
    }

    /**
     * The two leaderboard views and the offline panel always take opposite visibilities.
     */
    private fun setOfflineMode(offline: Boolean) {
        findViewById<RelativeLayout>(R.id.relativeLeaderboard).visibility =
            if (offline) View.GONE else View.VISIBLE
        findViewById<RecyclerView>(R.id.rvLeaderboard).visibility =
            if (offline) View.GONE else View.VISIBLE
        findViewById<RelativeLayout>(R.id.offlineContent).visibility =
            if (offline) View.VISIBLE else View.GONE
    }

    /**
     * The leaderboard id is passed straight to getLeaderboards; onCreate passes "".
     */
    private fun loadLeaderboards(leaderboardId: String?)
    {
        leaderboardViewModel.getLeaderboards(leaderboardId)
            .observe(this){ leaderboard ->
                displayLeaderboard(this,leaderboard)
            }
    }

    /**
     * The refresh indicator is stopped first, for every reply including null; a null reply then
     * falls through to setOfflineMode(true).
     */
    private fun displayLeaderboard(activity: MyLeaderboardActivity, leaderboard: Leaderboard?) {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        leaderboard?.run {
            setOfflineMode(false)
            if (this.status == true) {
                findViewById<RelativeLayout>(R.id.rltopLeaderboard).visibility =
                    View.VISIBLE
                if(activity.myLeaderBoards.size > 0)
                {
                    activity.myLeaderBoards.clear()
                }
                // Cleared and refilled in place so the spinner adapter sees the new boards after
                // notifyDataSetChanged. A status-true reply must carry myLeaderBoards, since the
                // !! below throws on null.
                activity.myLeaderBoards.clear()
                activity.myLeaderBoards.addAll(this.myLeaderBoards!!)
                activity.arrayAdapter.notifyDataSetChanged()

                // A value of 0 shows the no-rank label and sets noRankForMe before the ranking
                // adapter below is created; any other value hides the label.
                if (this.no_badge_for_me == 0){
                    findViewById<TextView>(R.id.tvNoRankForMe).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.tvNoRankForMe).text =
                        activity.labelMap["no_rank_for_you"]
                    activity.noRankForMe = true
                }else{
                    activity.noRankForMe = false
                    findViewById<TextView>(R.id.tvNoRankForMe).visibility =
                        View.GONE
                }

                // A null ranking leaves whatever adapter the list already had; an empty one shows
                // an empty list.
                if (this.myLeaderBoardsRanking != null) {
                    findViewById<RecyclerView>(R.id.rvLeaderboard)
                        .layoutManager = LinearLayoutManager(
                        activity,
                        LinearLayoutManager.VERTICAL,
                        false
                    )
                    findViewById<RecyclerView>(R.id.rvLeaderboard).adapter =
                        LeaderRecyclerAdapter(
                            this.myLeaderBoardsRanking!!,
                            noRankForMe,
                            LeaderboardLayoutType.VERTICAL
                        )
                }

            } else {
                // When status is not true, the spinner area and list are hidden, and the error
                // label takes their place under the top bar.
                findViewById<RelativeLayout>(R.id.rltopLeaderboard).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(R.id.relativeLeaderboard).visibility =
                    View.GONE
                findViewById<RecyclerView>(R.id.rvLeaderboard).visibility =
                    View.GONE
                findViewById<TextView>(R.id.tvErrorLeaderboard).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tvErrorLeaderboard).text =
                    activity.labelMap["no_leaderboard_for_u"]
            }
        } ?: setOfflineMode(true)
    }

    /**
     * The title label must exist in labelMap, because the !! throws otherwise; flag 0 is
     * HtmlCompat's legacy parsing mode.
     */
    private fun setupOfflineView() {
        findViewById<TextView>(R.id.tvOfflineTitle).text =
            HtmlCompat.fromHtml(this.labelMap["content_is_not_available_offline"]!!,0)
        findViewById<TextView>(R.id.tvNoDataDescription).text =
            this.labelMap["content_app"]
        findViewById<CircleImageView>(R.id.ivOffline).setColorFilter(
            getBrandColor(),
            PorterDuff.Mode.SRC_IN
        )
    }

    private fun initViews() {
        findViewById<View>(R.id.toolBarLeaderBoard)
            .setBackgroundColor(getBrandColor())
        setSupportActionBar(findViewById<Toolbar>(R.id.toolBarLeaderBoard))

        // Loaded here because setupOfflineView, the dialogs and displayLeaderboard all read
        // labelMap; onCreate calls initViews before any of them.
        labelMap = Utils.getLabelMap(this)
        arrayAdapter = LeaderboardSpinnerAdapter(this,myLeaderBoards)
        findViewById<Spinner>(R.id.spLeaderboard).adapter = arrayAdapter
        findViewById<Spinner>(R.id.spLeaderboard).isSelected = false
        // Runs before the listener is attached on the next line, so this call does not reach
        // onItemSelected.
        findViewById<Spinner>(R.id.spLeaderboard).setSelection(selectedPosition!!)
        findViewById<Spinner>(R.id.spLeaderboard).onItemSelectedListener = this
        supportActionBar?.title = labelMap["my_leaderboard"]
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.back))
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setColorSchemeColors(SharedPreferenceUtil.getBrandColor())
        // The swipe gesture sets isRefreshing to true before calling this listener, which is the
        // state refreshLeaderboard checks.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            refreshLeaderboard(this)
        }
    }

    private fun refreshLeaderboard(activity: MyLeaderboardActivity) {
        // Reloads only while the indicator is showing, using the last spinner pick or "" if there
        // was none.
        if(activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing){
        activity.checkLoginHistory(activity.selectedLeaderboardId)
        }
    }

    // Logs the user out and sends them back to the splash screen when login is not allowed
    private fun validatePortalCode() {
        // Without a network, only a toast appears; no request is sent and no data is cleared.
        if (isInternetAvailable(this)) {
            loadingProgressBar.showProgress()
            val jsonObject = JSONObject().apply {
                put("device_id", SharedPreferenceUtil.readString("device_id"))
                put("user_activity_id", SharedPreferenceUtil.getUserActivityId())
            }
            navigationItemsViewModel.logoutUser(jsonObject).observe(this) { history ->
                handleInvalidPortalResponse(this,history)
            }
        } else{
            val string = R.string.internet_connection_required
            val toast = Toast.makeText(this, this.getString(string), Toast.LENGTH_SHORT)
            toast.show()
        }
    }
    /**
     * A null reply shows a service-unavailable toast. A login of "0" wipes all stored preferences,
     * including the base URL and brand color that logoutApp keeps, and restarts at the splash
     * screen. Any other reply changes nothing else; the progress indicator is hidden on every reply.
     */
    private fun handleInvalidPortalResponse(activity: MyLeaderboardActivity,history:LoginHistory?) {
        activity.loadingProgressBar.hideProgress()
        history?.run{
        if (this.login == "0") {
            SharedPreferenceUtil.saveUserActivityId("")
            activity.disableNotifications()
            RealmDb().deleteRealmDatabases()
            OneSignal.setSubscription(false)
            SharedPreferenceUtil.remove("courses sort key")
            SharedPreferenceUtil.remove("catalog sort key")
            SharedPreferenceUtil.remove("base_url")
            SharedPreferenceUtil.remove("brand_color")
            SharedPreferenceUtil.remove("logged_in")
            SharedPreferenceUtil.clear()
            Toast.makeText(activity, "Please Enter Valid Portal Code", Toast.LENGTH_SHORT).show()
            Intent(activity, SplashScreenActivity::class.java).also {
                // CLEAR_TASK together with NEW_TASK drops every activity in the task, so back
                // cannot return to a logged-out screen.
                it.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(it)
                activity.finish()
            }
        }
        } ?:run{
            Toast.makeText(
                activity,
                activity.labelMap["the_service_is_currently_not_available"], Toast.LENGTH_SHORT
            ).show()
        }

    }

    /**
     * Clears local data and preferences, keeping the base URL and brand color, and marks the user
     * logged out. It does not navigate itself: leaving for the splash screen happens in
     * handleLogoutResponse, only when the reply's login is "0". With isAuthentication false, SSO
     * flags that were set and a non-empty username are restored. For example, SSO logged in plus
     * username "" restores only the SSO login status. With isAuthentication true, the SSO URL
     * status is forced to true and SSO login to false.
     */
    fun logoutApp(isAuthentication: Boolean) {
        val internetAvailable = isInternetAvailable(this)
        if (internetAvailable) {
            disableNotifications()
            RealmDb().deleteRealmDatabases()
            // Read before clear() so they can be written back afterwards.
            val baseUrl = SharedPreferenceUtil.getBaseUrl()
            val brandColor = SharedPreferenceUtil.getBrandColor()
            val username = SharedPreferenceUtil.getUsername()
            val isSSOLoggedIn = SharedPreferenceUtil.isSSOLoggedIn()
            val isSSOURLOpen = SharedPreferenceUtil.isSSOURL()
            // Called before clear() so the request is built from the stored device and activity
            // ids.
            requestLogout()
            OneSignal.setSubscription(false)
            SharedPreferenceUtil.clear()
            SharedPreferenceUtil.writeString("base_url", baseUrl)
            SharedPreferenceUtil.writeInt("brand_color", brandColor)
            SharedPreferenceUtil.setBool("logged_in", false)
            if (!isAuthentication) {
                if (isSSOLoggedIn) SharedPreferenceUtil.saveSSOLoginStatus(true)
                if (isSSOURLOpen) SharedPreferenceUtil.saveSSOURLStatus(true)
                if(username != null && username.isNotEmpty()) SharedPreferenceUtil.saveUserName(username)
            } else {
                SharedPreferenceUtil.saveSSOURLStatus(true)
                SharedPreferenceUtil.saveSSOLoginStatus(false)
            }
        } else {
            val string = R.string.internet_connection_required
            val toast = Toast.makeText(this, this.getString(string), Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = getBrandColor()
        setContentView(R.layout.activity_my_leaderboard)
        loadingProgressBar = LoadingProgressBar(this)
        // NewInstanceFactory.create makes plain instances that are not held in this activity's
        // ViewModelStore, so recreating the activity builds new ones.
        leaderboardViewModel =
            ViewModelProvider.NewInstanceFactory()
                .create(LeaderboardViewModel::class.java)
        navigationItemsViewModel = ViewModelProvider.NewInstanceFactory()
            .create(NavigationItemsViewModel::class.java)
        initViews()
        // Turned on before the first load; only displayLeaderboard turns it off.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        setupOfflineView()
        // The first load passes an empty id; pull-to-refresh and the spinner pass the selected
        // one.
        checkLoginHistory("")
    }

    /**
     * Picking position 2 sends myLeaderBoards[2].id through the login check, and that id is
     * remembered for later pull-to-refresh.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        myLeaderBoards[position].isSelected = true
        selectedLeaderboardId = myLeaderBoards[position].id
        selectedPosition = position
        checkLoginHistory(selectedLeaderboardId)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Every menu item, including the home arrow, closes the screen through back navigation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
