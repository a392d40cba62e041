package com.prilatec.learninghub.dashboard.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.DashBoardGridAdapter
import com.prilatec.learninghub.adapters.ExpiringCertificateAdapter
import com.prilatec.learninghub.adapters.ProgressAdapter
import com.prilatec.learninghub.dashboard.viewmodels.DashboardViewModel
import com.prilatec.learninghub.models.dashboard.CertificateCount
import com.prilatec.learninghub.models.dashboard.DashboardLeaderboard
import com.prilatec.learninghub.models.dashboard.TeamCourseCompletion
import com.prilatec.learninghub.models.dashboard.TeamProgrss
import com.prilatec.learninghub.models.dashboard.ThemeSettings
import com.prilatec.learninghub.models.leaderboard.MyLeaderBoard
import com.prilatec.learninghub.models.profile.CertificateAdapter
import com.prilatec.learninghub.models.profile.ProfileDetailData
import com.prilatec.learninghub.mycourses.viewmodels.MyLearningViewModel
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.disableFCM
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.marcohc.robotocalendar.RobotoCalendarView
import com.onesignal.OneSignal
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import org.jetbrains.anko.textColor
import org.json.JSONObject

class DashboardFragment : Fragment(), AdapterView.OnItemSelectedListener, OnChartValueSelectedListener,
    ProgressAdapter.ProgressAdapterClickListener,
    ExpiringCertificateAdapter.ExpiringCertificateAdapterClickListener, RobotoCalendarView.RobotoCalendarListener {

    private lateinit var dashboardViewModel: DashboardViewModel
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    lateinit var profileDetailData: ProfileDetailData
    private lateinit var myLearningViewModel: MyLearningViewModel
    /**
     * Defaults to 1 and is exposed through getType.
     */
    private var progressState: Int = 1
    private var transcriptSelected = false

    private var refreshing = false
    lateinit var bannerFragment: BannerSlidePageFragment
    private var attachedListener: DashboardFragmentAttachedListener? = null
    private var leaderboardList: ArrayList<DashboardLeaderboard> = ArrayList<DashboardLeaderboard>()
    private var teamCourseCompletionList = ArrayList<TeamCourseCompletion>()
    private var teamCourseCompletionJson = JSONObject()
    lateinit var labelMap: HashMap<String, String>
    private var dashBoardGridAdapter: DashBoardGridAdapter? = null
    lateinit var certificateAdapter: CertificateAdapter

    interface DashboardFragmentAttachedListener {
        fun onLearningWidgetClicked(title: String)
    }


    fun changeTheme() {

    }

    private fun onNotStartedTeamProgressClick(
        teamProgress: TeamProgrss,
        fragment: DashboardFragment,
        view: View
    ) {
        // The !! makes this throw if notStarted is null, so the team progress navigation below
        // only runs when the count is present. Code "0" stands for not started.
        Log.e("progress id", teamProgress.notStarted!!.toString())
        fragment.onTeamProgressClicked("0", "Users Courses")
    }

    private fun onInProgressTeamProgressClick(
        teamProgress: TeamProgrss,
        fragment: DashboardFragment,
        view: View
    ) {
        // Code "1" stands for in progress; a null inProgress count throws here before any
        // navigation.
        Log.e("progress id", teamProgress.inProgress!!.toString())
        fragment.onTeamProgressClicked("1", "Users Courses")
    }

    private fun onCompletedTeamProgressClick(
        teamProgress: TeamProgrss,
        fragment: DashboardFragment,
        view: View
    ) {
        // Code "2" stands for completed; a null completed count throws here before any navigation.
        Log.e("progress id", teamProgress.completed!!.toString())
        fragment.onTeamProgressClicked("2", "Users Courses")
    }

    private fun onTeamProgressNotStartedRecordClick(
        teamProgress: TeamProgrss,
        fragment: DashboardFragment,
        view: View
    ) {
        // This logs the notStarted count but passes code "3", which is distinct from the "0" sent
        // by the not-started tile.
        Log.e("progress id", teamProgress.notStarted!!.toString())
        fragment.onTeamProgressClicked("3", "Users Courses")
    }

    private fun onSelectLeaderboardClicked(fragment: DashboardFragment, leaderBoards: ArrayList<MyLeaderBoard>, view: View) {
        fragment.showLeaderboardFilterDialog(leaderBoards)
    }

    // Shows the user's own expiring certificates tab as selected and the team tab as unselected
    private fun highlightExpiringCertificateTab() {
        (view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<TextView>(R.id.txtTeamExpiringCertificate).background as GradientDrawable)
            .setTint(ContextCompat.getColor(requireActivity(), R.color.white))
        // The view!! calls throw if this runs before onCreateView or after the view is destroyed.
        // The background casts need both tabs to have GradientDrawable backgrounds.
        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<TextView>(R.id.txtTeamExpiringCertificate).text = "Team Expiring Certificate"
        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<TextView>(R.id.txtTeamExpiringCertificate)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.amdp_dark_gray))
        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<TextView>(R.id.txtExpiringCertificate).text = "Expiring Certificate"
        (view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<TextView>(R.id.txtExpiringCertificate).background as GradientDrawable)
            .setTint(getBrandColor())
        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<TextView>(R.id.txtExpiringCertificate)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
    }

    // Hides the expiring certificate section when every certificate count is zero
    private fun setupExpiringCertificateData(expiringCertificateData: CertificateCount, dashboardThemeSettings: ThemeSettings) {
        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<CardView>(R.id.cvExpCertificate).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<ConstraintLayout>(R.id.layoutExpCertificateProgress).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<PieChart>(R.id.graphExpCertificate).visibility = View.VISIBLE

        // The section is made visible first and hidden only when all three counts are zero. The
        // chart is still updated, with false, so it reflects the empty state.
        if (expiringCertificateData.aboutToExpire == 0 && expiringCertificateData.validCertificate == 0 && expiringCertificateData.expired == 0) {
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout).visibility = View.GONE
            updateExpiringCertificateChart(false, expiringCertificateData, dashboardThemeSettings)
        } else {
            updateExpiringCertificateChart(true, expiringCertificateData, dashboardThemeSettings)
        }
    }

    val adapter: DashBoardGridAdapter?
        get() = this.dashBoardGridAdapter

    /**
     * Takes a 1-based month, so 1 gives "Jan" and 12 gives "Dec". Any other value returns an empty
     * string, never null.
     */
    fun getMonthManualName(monthNumber: Int): String? {
        var month = ""
        try {
            when (monthNumber) {
                1 -> month = "Jan"
                2 -> month = "Feb"
                3 -> month = "Mar"
                4 -> month = "Apr"
                5 -> month = "May"
                6 -> month = "Jun"
                7 -> month = "Jul"
                8 -> month = "Aug"
                9 -> month = "Sep"
                10 -> month = "Oct"
                11 -> month = "Nov"
                12 -> month = "Dec"
                else -> {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return month
    }

    fun getMonthShortName(monthNumber: Int): String? {
        var date = ""
        // Calendar.MONTH is zero-based, so 0 gives "Jan" and 11 gives "Dec". Values outside 0..12
        // return an empty string. The name follows the default locale.
        if (monthNumber >= 0 && monthNumber < 13) {
            try {
                val cal = Calendar.getInstance()
                // Only the month is changed. The rest of the date is kept from the current day.
                cal.set(Calendar.MONTH, monthNumber)
                val monthDate: DateFormat = SimpleDateFormat("MMM")
                monthDate.calendar = cal
                date = monthDate.format(cal.getTime())
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return date
    }

    fun getType(): Int {
        return progressState
    }

    fun isRefreshing(): Boolean {
        return refreshing
    }

    fun isTranscriptSelected(): Boolean {
        return transcriptSelected
    }

    fun getTeamCourseCompletionJson(): JSONObject {
        return teamCourseCompletionJson
    }

    fun getTeamCourseCompletionList(): ArrayList<TeamCourseCompletion> {
        return teamCourseCompletionList
    }

    private fun setupLeaderBoard(leaderBoards: ArrayList<MyLeaderBoard>, leaderboardList: ArrayList<DashboardLeaderboard>, totalLeaderBoard: Int) {
        // The explore-all link is only styled and labelled when there are at least six
        // leaderboards.
        if (totalLeaderBoard >= 6) {
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
                ?.findViewById<TextView>(R.id.leaderBoardSeeAllTextView)?.textColor = SharedPreferenceUtil.getBrandColor()
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
                ?.findViewById<TextView>(R.id.leaderBoardSeeAllTextView)?.text = labelMap["explore_all"]
        }

        if (leaderBoards.size != 0) {
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
                .findViewById<TextView>(R.id.myLeaderBoardCaption).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
                .findViewById<TextView>(R.id.myLeaderBoardCaption).text = labelMap["my_leaderboard"]
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
                .findViewById<ConstraintLayout>(R.id.leaderBoardLayout).visibility = View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
                ?.findViewById<ConstraintLayout>(R.id.leaderBoardLayout)?.visibility = View.GONE
        }

        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
            .findViewById<TextInputLayout>(R.id.edtSelectLeaderboardInputLayout).visibility = View.VISIBLE
        // This hint lookup searches the whole fragment view, not the leaderboard layout.
        view!!.findViewById<TextInputLayout>(R.id.edtSelectLeaderboardInputLayout).hint = labelMap["select"]

        // Both leaderBoards and leaderboardList must be non-empty. Index 0 is read without a
        // check, even when the section was just hidden.
        view!!.findViewById<TextInputEditText>(R.id.edtSelectLeaderboard).setText(leaderBoards[0].leaderboardName)
        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
            .findViewById<TextInputEditText>(R.id.edtSelectLeaderboard)
            .setOnClickListener { onSelectLeaderboardClicked(this, leaderBoards, it) }

        // The field now refers to the caller's list, so later changes to that list show up here.
        // The first leaderboard is shown by default.
        this.leaderboardList = leaderboardList
        showLeaderboard(leaderboardList[0].id.toString())
    }

    fun logoutApp(isAuthentication: Boolean) {

        // When offline nothing is cleared or logged out. Only the toast is shown.
        if (requireActivity().isInternetAvailable()) {
            disableFCM()
            RealmDb().deleteRealmDatabases()

            // These values must be read before clear() wipes the preferences, so they can be
            // written back afterwards.
            val baseUrl = SharedPreferenceUtil.getBaseUrl()
            val brandColor = SharedPreferenceUtil.getBrandColor()

            val username = SharedPreferenceUtil.getUsername()
            val ssoLogin = SharedPreferenceUtil.isSSOLoggedIn()
            val ssoUrl = SharedPreferenceUtil.isSSOURL()

            // Push subscription is turned off before local preferences are cleared.
            OneSignal.setSubscription(false)
            SharedPreferenceUtil.clear()
            /* Reset course sort key*/
            SharedPreferenceUtil.remove("courses sort key")
            SharedPreferenceUtil.remove("catalog sort key")
            SharedPreferenceUtil.writeString("base_url", baseUrl)
            SharedPreferenceUtil.writeInt("brand_color", brandColor)

            // The logged-in flag is forced to false explicitly after the restores.
            SharedPreferenceUtil.setBool("logged_in", false)

            // On a normal logout the SSO flags and a non-empty username survive for the next
            // login. On an authentication logout the username is not restored, the SSO URL flag is
            // set and SSO login is cleared.
            if (!isAuthentication) {
                if (ssoLogin) {
                    SharedPreferenceUtil.saveSSOLoginStatus(true)
                }

                if (ssoUrl) {
                    SharedPreferenceUtil.saveSSOURLStatus(true)
                }

                if (username != null && !username.isEmpty()) {
                    SharedPreferenceUtil.saveUserName(username)
                }
            } else {
                SharedPreferenceUtil.saveSSOURLStatus(true)
                SharedPreferenceUtil.saveSSOLoginStatus(false)
            }

            // This runs only after preferences have been reset, so the logout flow sees the
            // cleared state.
            logoutUser()
        } else {
            val alertInternet = getString(R.string.internet_connection_required)
            val toast = Toast.makeText(requireActivity(), alertInternet, Toast.LENGTH_SHORT)
            toast.show()
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement DashboardFragmentAttachedListener, otherwise this cast
        // throws ClassCastException on attach.
        attachedListener = context as DashboardFragmentAttachedListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // NewInstanceFactory.create builds new instances that are not kept in a ViewModelStore.
        // Each onCreate gets fresh view models, including after a configuration change.
        dashboardViewModel = ViewModelProvider.NewInstanceFactory().create(DashboardViewModel::class.java)
        myLearningViewModel = ViewModelProvider.NewInstanceFactory().create(MyLearningViewModel::class.java)
        navigationItemsViewModel = ViewModelProvider.NewInstanceFactory().create(NavigationItemsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val dashboardView = inflater.inflate(R.layout.dashboard_layout, container, false)
        setHasOptionsMenu(false)

        return dashboardView
    }
}
