/*
 * The app's main screen after sign-in hosts a fragment container, a branded toolbar whose menu
 * icon opens a drawer, and the drawer's list of the user's screens. The drawer is drawn from
 * navigationItems, and itemActions holds the action for each row at the same index, so a tapped
 * position runs the action of that row. On creation the activity shows the requested fragment and
 * fills the drawer with the base items. It then rebuilds the drawer once the profile arrives,
 * checks the session, and may show a splash dialog. Logout asks the server to end the session and,
 * once it confirms, wipes local data and restarts the app at the splash screen.
 */
package com.prilatec.learninghub.navigation.views

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.NavigationAdapter
import com.prilatec.learninghub.announcements.views.AnnoucementFragment
import com.prilatec.learninghub.catalog.views.CatalogFragment
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.courserequest.view.CourseRequestFragment
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dashboard.views.DashboardFragment
import com.prilatec.learninghub.dialogs.SplashDialog
import com.prilatec.learninghub.knowledge_repository.views.KnowledgeRepositoryFragment
import com.prilatec.learninghub.message.views.MessagesFragment
import com.prilatec.learninghub.models.NavigationModel
import com.prilatec.learninghub.models.loginhistory.LoginHistory
import com.prilatec.learninghub.models.splashpage.SplashPage
import com.prilatec.learninghub.models.userprofile.UserProfile
import com.prilatec.learninghub.mycourses.views.MyCoursesFragment
import com.prilatec.learninghub.myprogress.views.MyProgressActivity
import com.prilatec.learninghub.myqueries.views.QueriesFragment
import com.prilatec.learninghub.myteam.views.MyTeamFragment
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.passport.views.MyLeaderboardActivity
import com.prilatec.learninghub.passport.views.MyPassportActivity
import com.prilatec.learninghub.profile.TranscriptDetailScreenActivity
import com.prilatec.learninghub.profile.view.EditProfileActivity
import com.prilatec.learninghub.profile.view.ProfileDetailActivity
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.reports.views.ReportsFragment
import com.prilatec.learninghub.settings.views.SettingsActivity
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.onesignal.OneSignal
import org.json.JSONObject

/**
 * The main shell after sign-in: a toolbar, a drawer of the user's items, and the container that
 * shows the fragment the "load fragment" extra names (the dashboard by default).
 */
class NavigationActivity : BaseActivity(), DashboardFragment.DashboardFragmentAttachedListener,
    SplashDialog.SplashDialogListener, NavigationAdapter.NavigationItemClickListener {

    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var drawerLayout: DrawerLayout

    // The drawer rows, and beside them what each opens.
    private val navigationItems = ArrayList<NavigationModel>()
    /**
     * Kept at the same length and order as navigationItems: addItem appends to both and listItems
     * clears both, so index i of each list describes one row.
     */
    private val itemActions = ArrayList<() -> Unit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)
        // ViewModelProvider(this) scopes the view model to this activity, so the same instance
        // survives configuration changes.
        navigationItemsViewModel = ViewModelProvider(this).get(NavigationItemsViewModel::class.java)
        loadingProgressBar = LoadingProgressBar(this)
        drawerLayout = findViewById(R.id.drawerLayout)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(getBrandColor())
        toolbar.setNavigationIcon(R.drawable.ic_menu)
        toolbar.setNavigationOnClickListener { drawerLayout.openDrawer(GravityCompat.START) }

        // On recreation the fragment manager restores the fragment it was showing, and loading
        // again would replace it with a new one.
        if (savedInstanceState == null) {
            loadFragment(intent.getStringExtra(AppConstants.LOAD_FRAGMENT))
        }
        setupDrawer()
        updateLoginHistory()
        // The extra is absent on most starts, so this is often null, and showSplashPage then does
        // nothing.
        showSplashPage(intent.getParcelableExtra(getString(R.string.splash_page)))
    }

    /** The fragments that the "load fragment" extra names; the dashboard otherwise. */
    private fun loadFragment(name: String?) {
        // Any other name, including null and "dashboard fragment", falls to the dashboard; for
        // example loadFragment(null) shows DashboardFragment titled labelMap["dashboard"].
        when (name) {
            "catalog fragment" -> show(CatalogFragment(), labelMap["catalog"])
            "learning fragment" -> show(MyCoursesFragment(), labelMap["my_courses"])
            else -> show(DashboardFragment(), labelMap["dashboard"])
        }
    }

    private fun show(fragment: Fragment, title: String?) {
        setHeaderTitle(title)
        // Each call swaps out whatever the container holds; with no addToBackStack, Back does not
        // return to the previous fragment.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
    }

    private fun setHeaderTitle(title: String?) {
        // The title view is looked up inside the toolbar, not across the whole layout.
        findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.txtHeaderTitle).text = title
    }

    private fun setupDrawer() {
        val list = findViewById<RecyclerView>(R.id.navigationRecyclerView)
        list.layoutManager = LinearLayoutManager(this)
        // The adapter gets navigationItems itself and reports taps to onNavigationItemSelected;
        // listItems changes this list and then notifies the adapter.
        list.adapter = NavigationAdapter(navigationItems, this)
        // With a null profile, every profile-gated item is left out, so the base list shows until
        // the profile loads.
        listItems(null)
        findViewById<View>(R.id.txtNavUserName).setOnClickListener { open(EditProfileActivity::class.java) }
        showUserProfile()
    }

    /** The user's name in the drawer's header and the user's items, from the portal's profile. */
    private fun showUserProfile() {
        // The observer is bound to this activity's lifecycle, and a null profile leaves the header
        // and list as they are.
        navigationItemsViewModel.getUserProfileInfo().observe(this) { profile ->
            if (profile != null) {
                // The counts are saved before the list is rebuilt from the same profile.
                navigationItemsViewModel.saveNavigationItemCounts(profile)
                findViewById<TextView>(R.id.txtNavUserName).text = profile.userName
                listItems(profile)
            }
        }
    }

    /** The user's items: what the profile turns on (catalog, passport, knowledge repository, admin pages) and the rest. */
    private fun listItems(profile: UserProfile?) {
        // Both lists are cleared together so their positions keep lining up after the rebuild.
        navigationItems.clear()
        itemActions.clear()
        addItem(labelMap["dashboard"], R.drawable.courses_logo) { loadFragment("dashboard fragment") }
        addItem(labelMap["my_courses"], R.drawable.courses_logo) { loadFragment("learning fragment") }
        // The flags are compared as the string "1"; a null profile or any other value leaves the
        // item out.
        if (profile?.enable_catalog == "1") {
            addItem(labelMap["catalog"], R.drawable.ic_elearning) { loadFragment("catalog fragment") }
        }
        addItem(labelMap["announcements"], R.drawable.announcement_logo) { show(AnnoucementFragment(), labelMap["announcements"]) }
        addItem(labelMap[AppConstants.MESSAGES], R.drawable.chat_user) { show(MessagesFragment(), labelMap[AppConstants.MESSAGES]) }
        addItem(labelMap["my_queries"], R.drawable.ic_help) { show(QueriesFragment(), labelMap["my_queries"]) }
        if (profile?.knowledgeRepository == "1") {
            addItem(labelMap["knowledge_repository"], R.drawable.ic_folder_knowledge_repo) {
                show(KnowledgeRepositoryFragment(), labelMap["knowledge_repository"])
            }
        }
        // One admin flag adds three rows (team, course requests, reports), in that order.
        if (profile?.landing_page_admin == "1") {
            addItem(labelMap["my_team"], R.drawable.chat_user) { show(MyTeamFragment(), labelMap["my_team"]) }
            addItem(labelMap["course_requests"], R.drawable.courses_logo) {
                show(CourseRequestFragment(), labelMap["course_requests"])
            }
            addItem(labelMap["reports"], R.drawable.my_progress_logo) { show(ReportsFragment(), labelMap["reports"]) }
        }
        if (profile?.seePassport == "1") {
            addItem(labelMap["my_passports"], R.drawable.leaderboard_logo) { open(MyPassportActivity::class.java) }
        }
        addItem(labelMap["my_profile"], R.drawable.chat_user) { open(ProfileDetailActivity::class.java) }
        addItem(labelMap["transcript"], R.drawable.my_progress_logo) { open(TranscriptDetailScreenActivity::class.java) }
        addItem(labelMap["my_leaderboard"], R.drawable.leaderboard_logo) { open(MyLeaderboardActivity::class.java) }
        addItem(labelMap["my_progress"], R.drawable.my_progress_logo) { open(MyProgressActivity::class.java) }
        addItem(labelMap["settings"], R.drawable.ic_objectmenu) { open(SettingsActivity::class.java) }
        addItem(labelMap["logout"], R.drawable.ic_lock) { logoutApp() }
        // Rows can appear or vanish in the middle of the list, so the whole list is refreshed
        // rather than single rows.
        findViewById<RecyclerView>(R.id.navigationRecyclerView).adapter?.notifyDataSetChanged()
    }

    /** Back from another screen (the profile editor, say): the header shows the profile as it is now. */
    override fun onRestart() {
        super.onRestart()
        // The profile is fetched again so that changes made on another screen reach the header and
        // the gated items.
        showUserProfile()
    }

    private fun addItem(heading: String?, image: Int, action: () -> Unit) {
        // A missing label becomes an empty heading, so the row still exists and its action index
        // stays aligned.
        navigationItems.add(NavigationModel(heading ?: "", image))
        itemActions.add(action)
    }

    private fun open(screen: Class<*>) {
        startActivity(Intent(this, screen))
    }

    override fun onNavigationItemSelected(position: Int) {
        // The drawer starts closing before the action runs, whether that swaps a fragment or
        // starts another activity.
        drawerLayout.closeDrawer(GravityCompat.START)
        // The position is the adapter's index into the same rows listItems built, so it picks the
        // matching action.
        itemActions[position]()
    }

    override fun onLearningWidgetClicked(title: String) {
        // Only the toolbar title changes here; no fragment is swapped.
        setHeaderTitle(title)
    }

    /** The splash page that the sign-in found; shown until the user agrees to it. */
    private fun showSplashPage(splashPage: SplashPage?) {
        // Both conditions must hold: a status of false or null, or details of null, means no
        // dialog.
        if (splashPage?.status == true && splashPage.splashPageDetails != null) {
            SplashDialog(this, splashPage, this).show()
        }
    }

    override fun onNavigationToHome() {
        // onCreate reads this extra from the activity's intent, which survives recreation, so
        // removing it stops the dialog from showing again.
        intent.removeExtra(getString(R.string.splash_page))
        loadFragment("dashboard fragment")
    }

    fun isInternetAvailable(): Boolean = isInternetAvailable(this)

    fun disableOfflineContent() {
        findViewById<View>(R.id.offlineContent).visibility = View.GONE
    }

    /** Re-checks the session with the portal; a session the portal has ended is logged out. */
    fun updateLoginHistory() {
        // Any of three signs ends the session: status not true (false or null), login not allowed,
        // or login "0". A null result leaves the user signed in.
        navigationItemsViewModel.getLoginHistory().observe(this) { loginHistory: LoginHistory? ->
            if (loginHistory != null && (loginHistory.status != true || !loginHistory.isLoginAllowed ||
                        loginHistory.login == "0")) {
                logoutApp()
            }
        }
    }

    /** Ends the session at the portal, then clears the user's data and returns to the start. */
    private fun logoutApp() {
        // When offline, no request is made and the user stays signed in, with only the toast as
        // feedback.
        if (!isInternetAvailable(this)) {
            Toast.makeText(this, getString(R.string.internet_connection_required), Toast.LENGTH_SHORT).show()
            return
        }
        // The progress bar stays up until the logout response arrives.
        loadingProgressBar.showProgress()
        val jsonObject = JSONObject()
        // The device id and the user activity id tell the server which session to end.
        jsonObject.put("device_id", SharedPreferenceUtil.readString("device_id"))
        jsonObject.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())
        navigationItemsViewModel.logoutUser(jsonObject).observe(this) { response ->
            loadingProgressBar.hideProgress()
            // Only login "0" counts as logged out; a null or any other response just hides the
            // progress and keeps the session.
            if (response != null && response.login == "0") {
                OneSignal.setSubscription(false)
                RealmDb().deleteRealmDatabases()
                // These three values are read before clear() and written back after it, so they
                // outlive the wipe of the user's preferences.
                val baseUrl = SharedPreferenceUtil.getBaseUrl()
                val portalUrl = SharedPreferenceUtil.getPortalURL()
                val brandColor = SharedPreferenceUtil.getBrandColor()
                SharedPreferenceUtil.clear()
                SharedPreferenceUtil.writeString("base_url", baseUrl)
                // A null portal URL is stored as an empty string.
                SharedPreferenceUtil.savePortal(portalUrl ?: "")
                SharedPreferenceUtil.writeInt("brand_color", brandColor)
                val intent = Intent(this, SplashScreenActivity::class.java)
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back
                // cannot return to the signed-in screens.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
        }
    }
}
