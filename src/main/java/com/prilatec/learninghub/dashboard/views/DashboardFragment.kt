/*
 * Renders the dashboard from data that a DashboardViewModel LiveData delivers. initializeViews
 * registers the observer, and onResume and pull-to-refresh clear the main LinearLayout and request
 * fresh data. handleDashboardData sets up the banner pager, then renderDashboard inflates one
 * section per entry of the server's widget sequence and fills it through helper methods; user type
 * "3" also gets team widgets. Every pie chart reports taps to onValueSelected, which reads
 * progressState and certificateState, set by the last render, to choose a report screen. The
 * calendar tabs load the current month of the schedule or the catalog as day markers. A login
 * history check on each resume can lead to logout.
 */
package com.prilatec.learninghub.dashboard.views

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.EventDay
import com.applandeo.materialcalendarview.listeners.OnDayClickListener
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.DashBoardGridAdapter
import com.prilatec.learninghub.adapters.DashboardLeaderboardAdapter
import com.prilatec.learninghub.adapters.DashboardTeamCourseCompletionAdapter
import com.prilatec.learninghub.adapters.ExpiringCertificateAdapter
import com.prilatec.learninghub.adapters.HorizontalAnnouncementAdapter
import com.prilatec.learninghub.adapters.HorizontalCalendarDetailAdapter
import com.prilatec.learninghub.adapters.HorizontalCatalogCalendarAdapter
import com.prilatec.learninghub.adapters.MyCourseAdapter
import com.prilatec.learninghub.adapters.ProgressAdapter
import com.prilatec.learninghub.adapters.UpComingCourseAdapter
import com.prilatec.learninghub.announcements.views.AnnouncementActivity
import com.prilatec.learninghub.announcements.views.AnnouncementDetailsActivity
import com.prilatec.learninghub.classroom.view.CourseSessionListActivity
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.CircleView
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dashboard.viewmodels.DashboardViewModel
import com.prilatec.learninghub.dialogs.AdminRequestDialog
import com.prilatec.learninghub.dialogs.CourseInfoDialog
import com.prilatec.learninghub.dialogs.FilterCourseDialog
import com.prilatec.learninghub.globalsearch.views.GlobalSearchActivity
import com.prilatec.learninghub.learningpath.view.LearningPathDetailActivity
import com.prilatec.learninghub.models.announcemement.Announcement
import com.prilatec.learninghub.models.dashboard.BannerCourse
import com.prilatec.learninghub.models.dashboard.CatalogCalendarModel
import com.prilatec.learninghub.models.dashboard.CatalogCoursesModel
import com.prilatec.learninghub.models.dashboard.CertificateCount
import com.prilatec.learninghub.models.dashboard.DashboardLeaderboard
import com.prilatec.learninghub.models.dashboard.DashboardOptionWidgets
import com.prilatec.learninghub.models.dashboard.MyScheduleCalendarModel
import com.prilatec.learninghub.models.dashboard.MyScheduleCourses
import com.prilatec.learninghub.models.dashboard.NewDashboardData
import com.prilatec.learninghub.models.dashboard.TeamCertificateCount
import com.prilatec.learninghub.models.dashboard.TeamCourseCompletion
import com.prilatec.learninghub.models.dashboard.TeamCourseCompletionStatus
import com.prilatec.learninghub.models.dashboard.TeamProgrss
import com.prilatec.learninghub.models.dashboard.ThemeSettings
import com.prilatec.learninghub.models.leaderboard.MyLeaderBoard
import com.prilatec.learninghub.models.leaderboard.MyLeaderBoardsRanking
import com.prilatec.learninghub.models.loginhistory.LoginHistory
import com.prilatec.learninghub.models.mycourse.AssignCourse
import com.prilatec.learninghub.models.mycourse.Course
import com.prilatec.learninghub.models.myprogress.MyProgress
import com.prilatec.learninghub.models.profile.CertificateAdapter
import com.prilatec.learninghub.models.profile.ProfileDetailData
import com.prilatec.learninghub.models.upcommingcourse.Course as UpComingCourse
import com.prilatec.learninghub.mycourses.viewmodels.MyLearningViewModel
import com.prilatec.learninghub.mycourses.views.CourseDetailsActivity
import com.prilatec.learninghub.mycourses.views.MyCoursesFragment
import com.prilatec.learninghub.myprogress.views.MyProgressActivity
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.passport.views.MyLeaderboardActivity
import com.prilatec.learninghub.profile.TranscriptDetailScreenActivity
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.reports.views.FilterUsersCertificateReportActivity
import com.prilatec.learninghub.reports.views.ReportDetailActivity
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.upcomingcourses.views.UpComingCourseActivity
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.DrawableUtils
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.UpcomingCourseLayoutType
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.disableFCM
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.marcohc.robotocalendar.RobotoCalendarView
import com.onesignal.OneSignal
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_dashboard.*
import kotlinx.android.synthetic.main.fragment_dashboard.view.*
import me.relex.circleindicator.CircleIndicator3
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.json.JSONObject

/**
 * Dashboard screen showing upcoming courses, leaderboards, and the schedule and catalog calendars.
 * Header text and captions come from labelMap. It also receives spinner selections, chart slice
 * taps, list clicks from the progress and expiring-certificate adapters, and calendar events.
 */
class DashboardFragment : Fragment(), AdapterView.OnItemSelectedListener, OnChartValueSelectedListener, ProgressAdapter.ProgressAdapterClickListener, ExpiringCertificateAdapter.ExpiringCertificateAdapterClickListener, RobotoCalendarView.RobotoCalendarListener {

    /**
     * Created in onViewCreated. The re-enroll, team course completion and logout flows show it
     * before their request and hide it in their result handlers, so none of those flows may start
     * before the view exists.
     */
    private lateinit var loadingProgressBar: LoadingProgressBar
    /**
     * Points at the most recently created banner page. BannerPagerAdapter.createFragment
     * overwrites it for every page it builds, so it does not track the page that is currently on
     * screen.
     */
    lateinit var bannerFragment: BannerSlidePageFragment
    /**
     * Assigned in onCreate and used only for the re-enroll request started from the My Learning
     * strip.
     */
    private lateinit var myLearningViewModel: MyLearningViewModel
    lateinit var certificateAdapter: CertificateAdapter
    private lateinit var dashboardViewModel: DashboardViewModel
    /**
     * The leaderboards whose rankings can be shown. setupLeaderBoard replaces it, showLeaderboard
     * searches it by id, and onItemSelected indexes it by spinner position.
     */
    private var leaderboardList: ArrayList<DashboardLeaderboard> = ArrayList()
    private var selectedPosition: Int? = null
    /**
     * Filled in onViewCreated before initializeViews runs, and every caption on the screen comes
     * from here. Reading it earlier throws UninitializedPropertyAccessException. A missing key
     * gives null, which the toString() calls further down turn into the text "null".
     */
    lateinit var labelMap: HashMap<String, String>
    private var dashBoardGridAdapter: DashBoardGridAdapter? = null
    private var isDataLoaded: Boolean = false
    /**
     * showUpcomingCourses appends each received list here before it adds its "see all"
     * placeholder; nothing in this class clears the list.
     */
    private var upcomingCourses: ArrayList<UpComingCourse> = ArrayList()
    /**
     * Scratch list shared by the three pie-chart builders. Each builder assigns a new list before
     * adding entries, so the field holds the entries of whichever chart was built last.
     */
    private var pieEntries: ArrayList<PieEntry> = ArrayList()
    /**
     * Supplies the login history check and both logout requests.
     */
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    /**
     * Replaced only when the dashboard data carries a non-empty banner list, so an empty or null
     * list keeps the banners from the previous payload. BannerPagerAdapter reads it through
     * bannerCourseList.
     */
    private var bannerCourses: ArrayList<BannerCourse> = ArrayList()
    private lateinit var selectedDate: String
    private lateinit var myScheduleCalendarModel: MyScheduleCalendarModel
    private lateinit var catalogCalendarModel: CatalogCalendarModel
    private var requestJson: JSONObject = JSONObject()
    lateinit var profileDetailData: ProfileDetailData
    private var teamCourseCompletions: ArrayList<TeamCourseCompletion> = ArrayList()
    private var isCalendarLoaded: Boolean = false
    /**
     * Set to 1 while the progress chart shows the user's own counts (renderProgress) and to 2
     * while it shows team counts (renderTeamProgress). onValueSelected uses it for taps that land
     * on that chart.
     */
    private var progressState: Int = 1
    /** The certificates chart's own state (3 or 4), as the two charts share onValueSelected. */
    private var certificateState: Int = 3
    private var searchQuery: String = ""
    private lateinit var dialog: Dialog
    /**
     * Set in onAttach from the host activity and cleared in onDetach, so the ?. calls on it do
     * nothing while the fragment is detached.
     */
    private var attachedListener: DashboardFragmentAttachedListener? = null

    /**
     * Receives taps from the MyCourseAdapter built in showMyLearning. A real course opens its
     * detail screen; the trailing placeholder swaps the container to MyCoursesFragment.
     */
    private val myLearningListener = object : MyCourseAdapter.MyCourseAdapterListener {
        override fun onCourseClicked(course: Course) {
            // addSeeAllView is true only for the placeholder Course that showMyLearning appends
            // once the total reaches 6.
            if (!course.addSeeAllView) {
                // A type of "3" opens the learning path screen. Any other type, null included,
                // opens course details, because a null type makes the comparison evaluate to
                // false.
                val intent: Intent = if (course.type?.equals("3") == true) Intent(context, LearningPathDetailActivity::class.java) else Intent(context, CourseDetailsActivity::class.java)
                intent.putExtra("course state", "enrolled")
                intent.putExtra("course_model", course)
                intent.putExtra("courseId", course.id.toString())
                intent.putExtra("load fragment", "dashboard fragment")
                // Started for a result with request code 10101. No enter animation is played, and
                // the dashboard leaves with the slide-out animation.
                startActivityForResult(intent, 10101)
                activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
            } else {
                (activity as NavigationActivity).supportFragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, MyCoursesFragment(), labelMap["my_courses"]).commit()
                // Tells the host which section is now shown, then sets the toolbar title to the
                // same label. The !! throws NullPointerException when labelMap has no my_courses
                // entry.
                attachedListener?.onLearningWidgetClicked(labelMap["my_courses"]!!)
                (this@DashboardFragment.activity as NavigationActivity).findViewById<View>(R.id.toolbar)
                        .findViewById<TextView>(R.id.txtHeaderTitle).text =
                        labelMap["my_courses"]
            }
        }

        override fun showCourseInfo(course: Course, progressbarPercentageValue: String) {
            // Skipped while the fragment is detached, since the dialog is built on the activity.
            if (activity != null) {
                val dialog: Dialog = CourseInfoDialog(requireActivity(), course, progressbarPercentageValue)
                val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
                // Starts from the dialog window's own attributes, then widens them to the full
                // screen width and to the height of the content.
                layoutParams.copyFrom(dialog.window?.attributes)

                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

                // A transparent background inset by 60 pixels on every side, so the full-width
                // dialog still leaves a margin around its content.
                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)

                dialog.window!!.setBackgroundDrawable(inset)

                dialog.show()
                dialog.window?.attributes = layoutParams
            }
        }

        override fun showAdminRequestDialog(course: Course) {
            // Shows the request dialog only when the fragment is attached and the course has an
            // id. The id is passed as text, together with a submit listener that holds this
            // fragment.
            activity?.let { activity ->
                course.id?.let {
                    AdminRequestDialog(activity, it.toString(), false, AdminRequestSubmitListener(this@DashboardFragment)).show()
                }
            }
        }

        override fun enrollButtonClicked(course: Course, position: Int) {
            // Single and multi session courses go to the session list, others are re-enrolled directly
            when (course.type) {
                "1", "2" -> startCourseSessionList(course)
                else -> {
                    // Re-enrolls with an empty subscription code. onReEnrollResult reports the
                    // outcome and reloads the dashboard on success.
                    reEnrollCourse(course.id.toString(), "")
                }
            }
        }

        private fun startCourseSessionList(course: Course) {
            // Opens the session list in re-enroll mode and names the dashboard as the screen it
            // came from.
            val intent = Intent(requireActivity(), CourseSessionListActivity::class.java)
            intent.putExtra("course_model", course)
            intent.putExtra("is_re_enroll", true)
            intent.putExtra("load fragment", "dashboard fragment")
            startActivity(intent)
            activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
        }
    }

    /**
     * Receives taps from the upcoming-course strip. A real course opens its details in upcoming
     * mode; the trailing placeholder opens the full upcoming-course list.
     */
    private val upcomingCourseListener = object : UpComingCourseAdapter.UpComingCourseAdapterListener {
        override fun onUpcomingCourseSelected(course: UpComingCourse) {
            if (!course.addSeeAllView) {
                val intent = Intent(activity, CourseDetailsActivity::class.java)
                // The extras are keyed by string resources, so the receiving screen must read the
                // same resource keys.
                intent.putExtra(getString(R.string.course_id), course.id)
                intent.putExtra(getString(R.string.from_upcoming), true)
                startActivity(intent)
                requireActivity()
            } else {
                val intent = Intent(activity, UpComingCourseActivity::class.java)
                startActivity(intent)
                // Returns before the transition when the fragment has already been detached.
                activity ?: return
            }
            // Both branches end here, so the details screen and the full list both open with the
            // same slide-out animation.
            requireActivity().overridePendingTransition(0, R.anim.fab_slide_out_to_left)
        }
    }

    /**
     * Receives taps from the announcement strip built in renderAnnouncements. The trailing
     * placeholder opens the full announcement list instead of one announcement.
     */
    private val announcementListener = object : HorizontalAnnouncementAdapter.HorizontalAnnouncementAdapterClickListener {
        override fun onAnnouncementSelected(announcement: Announcement) {
            if (!announcement.addSeeAllView) {
                val intent = Intent(activity, AnnouncementDetailsActivity::class.java)
                intent.putExtra(getString(R.string.announcement_object), announcement.id)
                // The result of Utils.getMimeType is passed to the detail screen, and a null or
                // empty result is sent as "noMedia". The !! throws NullPointerException for an
                // announcement whose file is null.
                val mimeType = Utils.getMimeType(announcement.file!!)
                intent.putExtra(getString(R.string.mimeType), if (mimeType.isNullOrEmpty()) "noMedia" else mimeType)
                // Started for a result with request code 100.
                startActivityForResult(intent, 100)
            } else {
                val intent = Intent(activity, AnnouncementActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
            }
        }
    }

    /**
     * Implemented by the host activity, which onAttach requires. It is told the title of the
     * section the dashboard has switched to.
     */
    interface DashboardFragmentAttachedListener {
        fun onLearningWidgetClicked(title: String)
    }

    /**
     * Draws the team certificate pie and its legend. The slices are valid, expired and about to
     * expire, labelled "2", "0" and "1". With certificateState at 4, onValueSelected sends the
     * tapped label to the team certificate report. Legend taps go to
     * onTeamExpiringCertificatesClicked with the same codes.
     */
    private fun updateExpiringCertificates(
        show: Boolean,
        teamExpiringCertificateCount: TeamCertificateCount,
        dashboardThemeSettings: ThemeSettings
    ) {
        // Set even when show is false, so later certificate chart taps count as team taps until
        // updateExpiringCertificateChart sets the value back to 3.
        certificateState = 4
        val linearLayout: LinearLayout = requireView().findViewById(R.id.dashboardMainLayout)
        val certificateLayout = linearLayout.findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
        if (show) {
            val chart = certificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
            // The chart is cleared and reconfigured on every call, because the same view is reused
            // when the tab switches between own and team counts.
            chart.clearAnimation()
            chart.clear()
            chart.description.isEnabled = false
            chart.holeRadius = 50f
            chart.setTransparentCircleRadius(55f)
            chart.getLegend().setEnabled(false)
            chart.setHighlightPerTapEnabled(true)
            chart.setTouchEnabled(true)
            chart.setDrawEntryLabels(false)
            chart.setRotationEnabled(false)
            /* ArrayList created to
           * add values to the graph */
            pieEntries = ArrayList()
            // Each count is an Int?, and the !! throws NullPointerException when the payload
            // leaves a count out. Example: counts of 6, 2 and 2 give slices of 60, 20 and 20
            // percent of the circle.
            pieEntries.add(PieEntry(teamExpiringCertificateCount.validCertificate!!.toFloat(), "2"))
            pieEntries.add(PieEntry(teamExpiringCertificateCount.expired!!.toFloat(), "0"))
            pieEntries.add(PieEntry(teamExpiringCertificateCount.aboutToExpire!!.toFloat(), "1"))
            val pieDataSet = PieDataSet(pieEntries, "")
            // Empty theme colors are replaced with defaults on the passed ThemeSettings object
            // itself. This is why the parseColor calls below can parse them, and later users of the object see
            // the defaults too. Color.parseColor still throws IllegalArgumentException for a
            // non-empty string that is not a valid color.
            dashboardThemeSettings.completedColor =
                if (dashboardThemeSettings.completedColor.isEmpty()) "#5F921F" else dashboardThemeSettings.completedColor
            dashboardThemeSettings.notStartedColor =
                if (dashboardThemeSettings.notStartedColor.isEmpty()) "#FF3135" else dashboardThemeSettings.notStartedColor
            dashboardThemeSettings.inProgressColor =
                if (dashboardThemeSettings.inProgressColor.isEmpty()) "#FFC657" else dashboardThemeSettings.inProgressColor
            // Colors are matched to slices by index, so this list must follow the entry order
            // above: valid, expired, about to expire.
            pieDataSet.setColors(
                arrayListOf(
                    Color.parseColor(dashboardThemeSettings.completedColor),
                    Color.parseColor(dashboardThemeSettings.notStartedColor),
                    Color.parseColor(dashboardThemeSettings.inProgressColor)
                )
            )
            pieDataSet.valueTextColor = android.R.color.transparent
            pieDataSet.sliceSpace = 2f
            val pieData: PieData = PieData(pieDataSet)
            // Slice values are formatted as percentages of the whole.
            pieData.setValueFormatter(PercentFormatter())
            chart.setData(pieData)
            chart.invalidate()
            // Slice taps on this chart go to onValueSelected.
            chart.setOnChartValueSelectedListener(this)
        } else
            certificateLayout.findViewById<PieChart>(R.id.graphExpCertificate).visibility = View.GONE

        certificateLayout.findViewById<TextView>(R.id.txtAboutToExpire).text = labelMap["about_to_expire"].toString()
        certificateLayout.findViewById<TextView>(R.id.txtValidCertificate).text = labelMap["valid_certificate"].toString()
        certificateLayout.findViewById<TextView>(R.id.txtExpired).text = labelMap["expired"].toString()
        // Counts are shown through toString(), so a null count appears as the text "null".
        certificateLayout.findViewById<TextView>(R.id.txtAboutToExpireValue).text = teamExpiringCertificateCount.aboutToExpire.toString()
        certificateLayout.findViewById<TextView>(R.id.txtValidCertificateValue).text = teamExpiringCertificateCount.validCertificate.toString()
        certificateLayout.findViewById<TextView>(R.id.txtExpiredValue).text = teamExpiringCertificateCount.expired.toString()
        certificateLayout.findViewById<CircleView>(R.id.dotColorValidCertificate).setCircleFillColor(Color.parseColor(dashboardThemeSettings.completedColor))
        certificateLayout.findViewById<CircleView>(R.id.dotColorExpired).setCircleFillColor(Color.parseColor(dashboardThemeSettings.notStartedColor))
        certificateLayout.findViewById<CircleView>(R.id.dotColorAboutToExpire).setCircleFillColor(Color.parseColor(dashboardThemeSettings.inProgressColor))
        // Legend labels open the team certificate report with the same status codes that the
        // slices carry as labels.
        certificateLayout.findViewById<TextView>(R.id.txtValidCertificate).setOnClickListener { validCertificateClicked(this) }
        certificateLayout.findViewById<TextView>(R.id.txtExpired).setOnClickListener { expiredClicked(this) }
        certificateLayout.findViewById<TextView>(R.id.txtAboutToExpire).setOnClickListener { aboutToExpireClicked(this) }
    }

    /**
     * Marks the own-progress tab as selected, with the brand color and white text, and the team
     * tab as unselected, white with dark gray text. Both casts require the tab backgrounds to be
     * GradientDrawable instances.
     */
    private fun styleProgressTabs() {
        val linearLayout = requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
        val progressLayout = linearLayout.findViewById<ConstraintLayout>(R.id.progressLayout)
        val teamProgressText = progressLayout.findViewById<TextView>(R.id.txtTeamProgress)
        val teamProgressBg = teamProgressText.background as GradientDrawable
        teamProgressBg.setTint(ContextCompat.getColor(requireActivity(), R.color.white))
        teamProgressText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.amdp_dark_gray))
        val myProgressText = progressLayout.findViewById<TextView>(R.id.txtMyProgress)
        val myProgressBg = myProgressText.background as GradientDrawable
        myProgressBg.setTint(brandColor)
        myProgressText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
    }

    /**
     * Team legend tap for valid certificates; the fragment parameter is not read.
     */
    private fun validCertificateClicked(dashboardFragment: DashboardFragment) {
        onTeamExpiringCertificatesClicked("2", "Users Certifications")
    }

    /**
     * Marks the My Schedule tab as selected and the catalog tab as unselected, then loads the
     * current month's schedule. Below API 23 only the styling happens.
     */
    private fun styleScheduleTabs() {
        //Schedule/catalog tab styling
        val mySchedule = requireView().findViewById<TextView>(R.id.txtMySchedule)
        val scheduleBackground = mySchedule.background as GradientDrawable
        scheduleBackground.setTint(brandColor)
        mySchedule.text = labelMap["my_schedule"]
        mySchedule.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))

        val catalog = requireView().findViewById<TextView>(R.id.txtCatalog)
        catalog.text = labelMap["calendar_catalog"]
        val catalogBackground = catalog.background as GradientDrawable
        catalogBackground.setTint(ContextCompat.getColor(requireActivity(), R.color.white))
        catalog.setTextColor(ContextCompat.getColor(requireActivity(), R.color.amdp_dark_gray))
        // Passing true asks for the user's schedule rather than the catalog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            loadCurrentMonthCalendar(true)
    }

    private fun expiredClicked(dashboardFragment: DashboardFragment) {
        onTeamExpiringCertificatesClicked("0", "Users Certifications")
    }

    /**
     * Shows the progress card, its inner layout and the chart, then renders the user's own counts.
     * When every count is zero, the whole progress section is hidden instead.
     */
    private fun updateMyProgress(myProgress: MyProgress, dashboardThemeSettings: ThemeSettings) {
        val linearLayout = requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
        val progressLayout = linearLayout.findViewById<ConstraintLayout>(R.id.progressLayout)
        progressLayout.findViewById<CardView>(R.id.cardView).visibility = View.VISIBLE
        progressLayout.findViewById<ConstraintLayout>(R.id.layoutProgress).visibility =
            View.VISIBLE
        progressLayout.findViewById<PieChart>(R.id.graph).visibility = View.VISIBLE
        // Counts are numeric strings. "0", "0", "0", "0" hides the section, while "0", "2", "0",
        // "0" draws the chart. A null count makes its comparison false, so it is treated as
        // non-zero, and a non-numeric count throws NumberFormatException.
        if (myProgress.notStarted?.toInt() == 0 && myProgress.completed?.toInt() == 0 && myProgress.inProgress?.toInt() == 0 && myProgress.notCompleted?.toInt() == 0) {
            progressLayout.visibility = View.GONE
            // renderProgress still runs with show set to false, so the legend texts are filled and
            // progressState is set.
            renderProgress(false, myProgress, dashboardThemeSettings)
        } else
            renderProgress(true, myProgress, dashboardThemeSettings)
    }


    private fun aboutToExpireClicked(dashboardFragment: DashboardFragment) {
        onTeamExpiringCertificatesClicked("1", "Users Certifications")
    }

    /**
     * Requests the team course completion list for the team dashboard. The spinner shown here is
     * hidden in showTeamCourseCompletion.
     */
    private fun loadTeamCourseCompletion() {
        loadingProgressBar.showProgress()
        // The parameters go into the shared teamCourseCompletionJson. put overwrites each key, so
        // repeated calls send the same four string values.
        teamCourseCompletionJson.put("isGetCount", "0")
        teamCourseCompletionJson.put("lang_id", "1")
        teamCourseCompletionJson.put("limit", "5")
        teamCourseCompletionJson.put("isOffset", "0")
        // The result is observed with the fragment's view as lifecycle owner: it is drawn into
        // that view, which is gone once another screen replaces the dashboard.
        dashboardViewModel.teamCourseCompletion(teamCourseCompletionJson) .observe(viewLifecycleOwner) { showTeamCourseCompletion(it) }
    }

    /**
     * leaderboardNames is filled in the same order as leaderboards, so the dialog's position
     * indexes both lists.
     */
    private fun showLeaderboardFilterDialog(leaderboards: ArrayList<MyLeaderBoard>) {
        val leaderboardNames = ArrayList<String>()
        for (data in leaderboards)
            leaderboardNames.add(data.leaderboardName)
        val selectFilter =   FilterCourseDialog(requireActivity(), leaderboardNames, "", object :
            FilterCourseDialog.FilterDialogListener {
            override fun onFilterSelected(item: String, position:Int) {
                // The picked name replaces the field text. The leaderboard at the same position
                // supplies the id, which showLeaderboard then looks up in leaderboardList.
                requireView().findViewById<TextInputEditText>(R.id.edtSelectLeaderboard).setText(leaderboardNames[position].toString())
                Log.e(" selected Leaderboard", leaderboardNames[position].toString())
                showLeaderboard(leaderboards[position].id)
            }

        })
        // Sized like the course info dialog: full width, content height, a 60-pixel transparent
        // inset, and the attributes applied after show().
        val params = WindowManager.LayoutParams()
        params.copyFrom(selectFilter.window?.getAttributes())
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
        selectFilter.getWindow()!!.setBackgroundDrawable(inset)
        selectFilter.show()
        selectFilter.window?.setAttributes(params)

    }

    /**
     * Brand color copied from preferences by loadThemeColors. The swipe-refresh colors and the
     * informative dialog's OK text read it with !!, so loadThemeColors must run before either of
     * them, as it does in initializeViews.
     */
    private var accentColor: Int? = null

    /**
     * Created by showInformativeDialog. onLogoutDialogOkClicked checks isInitialized before
     * dismissing it.
     */
    private lateinit var logoutDialog: Dialog

    /**
     * Appends the team course completion strip at the end of whatever the main layout holds when
     * the result is delivered, not at its place in the widget sequence.
     */
    private fun showTeamCourseCompletion(teamCourseCompletionStatus: TeamCourseCompletionStatus?) {
        // Only a non-null result with status true adds the strip, but the spinner is hidden in
        // every case.
        teamCourseCompletionStatus?.let { result->
            if (result.status==true) {
                Log.e("1438","Team Array Size")
                Log.e("1439", result.teamCourseCompletion?.size.toString())
                // The !! throws NullPointerException when status is true but the list is missing.
                teamCourseCompletionList = result.teamCourseCompletion!!
                val customLayoutForTeamCourseCompletion: View = layoutInflater.inflate(R.layout.dashboard_item_team_course_completion, null)
                // Each successful result adds one more copy of the layout. The lookups below
                // return the first teamCourseCompletionLayout in the main layout.
                requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).addView(customLayoutForTeamCourseCompletion)
                requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
                    .findViewById<ConstraintLayout>(R.id.teamCourseCompletionLayout).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
                    .findViewById<ConstraintLayout>(R.id.teamCourseCompletionLayout)
                    .findViewById<RecyclerView>(R.id.rvTeamCourseCompletion).layoutManager =
                    LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
                    .findViewById<ConstraintLayout>(R.id.teamCourseCompletionLayout)
                    .findViewById<RecyclerView>(R.id.rvTeamCourseCompletion).adapter =
                    if (activity != null) DashboardTeamCourseCompletionAdapter( requireActivity(), teamCourseCompletionList) else null

                // The caption is fixed English text, not a labelMap entry.
                requireView().findViewById<TextView>(R.id.tvTeamCourseCompletion).text = "Line Manager Team Course Completion"

            }
        }?: run {
            //Handle null case
            Log.e("1640","")
        }
        loadingProgressBar.hideProgress()
    }
    /**
     * Shows the server message in a dialog that cannot be cancelled. Its only button, OK, calls
     * logoutApp(false) when the device is online, so the dialog stays on screen until the user
     * logs out.
     */
    private fun showInformativeDialog(message: String) {
        val dialogView = layoutInflater.inflate(R.layout.simple_informative_dialog, null)
        dialogView.findViewById<TextView>(R.id.messageTextView).text = message
        dialogView.findViewById<TextView>(R.id.okTextView).text = labelMap["ok"]
        // accentColor!! requires loadThemeColors to have run first.
        dialogView.findViewById<TextView>(R.id.okTextView).setTextColor(accentColor!!)
        dialogView.findViewById<TextView>(R.id.okTextView).setOnClickListener { onLogoutDialogOkClicked(it) }

        val dialogBuilder = AlertDialog.Builder(requireActivity())
        dialogBuilder.setView(dialogView)
        // With cancelable set to false, back presses and taps outside the dialog do not close it.
        dialogBuilder.setCancelable(false)
        logoutDialog = dialogBuilder.create()
        logoutDialog.show()

    }
    /**
     * Marks the team certificates tab as selected, with the brand color and white text, and the
     * own tab as white with dark gray text. This is the reverse of setupExpiringCertificateTitles.
     */
    private fun styleExpiringCertificateHeaders() {
        (requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<TextView>(R.id.txtExpiringCertificate).background as GradientDrawable)
            .setTint(ContextCompat.getColor(requireActivity(), R.color.white))
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<TextView>(R.id.txtExpiringCertificate)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.amdp_dark_gray))

        (requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<TextView>(R.id.txtTeamExpiringCertificate).background as GradientDrawable)
            .setTint(brandColor)
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<TextView>(R.id.txtTeamExpiringCertificate)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
    }

    /**
     * When online, dismisses the dialog and logs out. When offline, shows a toast and leaves the
     * dialog open, so the user can press OK again once connected.
     */
    private fun onLogoutDialogOkClicked(view: View) {
        if (isInternetAvailable(requireActivity())) {
            if (::logoutDialog.isInitialized && logoutDialog.isShowing)
                logoutDialog.dismiss()

            logoutApp(false)
        } else {
            Toast.makeText(
                activity,
                labelMap["functionality_not_available"],
                Toast.LENGTH_SHORT
            ).show()
        }
    }
    /**
     * Team counterpart of updateExpiringCertificateCard. It first makes the card, inner layout and
     * chart visible, which undoes an earlier hide, and then hides the whole section when all three
     * team counts are zero.
     */
    private fun showTeamExpiringCertificates(
        teamExpiringCertificateData: TeamCertificateCount,
        dashboardThemeSettings: ThemeSettings
    ) {
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<CardView>(R.id.cvExpCertificate).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<ConstraintLayout>(R.id.layoutExpCertificateProgress).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<PieChart>(R.id.graphExpCertificate).visibility = View.VISIBLE
        // The counts are Int?, so a null count is not equal to 0 and keeps the section visible.
        if(teamExpiringCertificateData.aboutToExpire == 0 && teamExpiringCertificateData.validCertificate == 0 &&
            teamExpiringCertificateData.expired == 0)
        {
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout).visibility = View.GONE
            updateExpiringCertificates(
                false,
                teamExpiringCertificateData,
                dashboardThemeSettings
            )
        }else{
            updateExpiringCertificates(true, teamExpiringCertificateData,dashboardThemeSettings)
        }
    }
    /**
     * Sends the re-enroll request. The fragment itself is the lifecycle owner, so the observer
     * lasts until the fragment is destroyed. Each call adds an observer to the LiveData that call
     * returns.
     */
    internal fun reEnrollCourse(courseCode: String, subscriptionCode: String) {
        loadingProgressBar.showProgress()
        myLearningViewModel.reEnrollCourseRequest(courseCode, subscriptionCode)
            .observe(this) { onReEnrollResult(it) }
    }


    /**
     * Marks the team progress tab as selected and the own tab as unselected; it is called after
     * the team progress has been drawn.
     */
    private fun styleProgressHeaders() {

        (requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtMyProgress).background as GradientDrawable)
            .setTint(ContextCompat.getColor(requireActivity(), R.color.white))
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtMyProgress)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.amdp_dark_gray))

        (requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtTeamProgress).background as GradientDrawable)
            .setTint(brandColor)
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtTeamProgress)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
    }

    /**
     * Hides the spinner first. A null result shows nothing more. Status true toasts the server
     * message and reloads the whole dashboard, and any other status toasts the subscription code
     * label. The casts require the host to be a BaseActivity.
     */
    private fun onReEnrollResult(result: AssignCourse?) {
        loadingProgressBar.hideProgress()
        if (result != null) {
            if (result.status == true) {
                result.message?.let { (activity as BaseActivity).showToastShort(it) }
                refreshDashboard()
            } else {
                labelMap["please_enter_valid_subscription_code"]?.let { (activity as BaseActivity).showToastShort(it) }
            }
        }
    }
    /**
     * Team counterpart of updateMyProgress. It shows the card, layout and chart, then hides the
     * whole progress section when every team count parses to zero.
     */
    private fun showTeamProgress(teamProgress: TeamProgrss, dashboardThemeSettings: ThemeSettings) {
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<CardView>(R.id.cardView).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<ConstraintLayout>(R.id.layoutProgress).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<PieChart>(R.id.graph).visibility = View.VISIBLE
        if(teamProgress.notStarted?.toInt() == 0 && teamProgress.completed?.toInt() == 0 && teamProgress.inProgress?.toInt() == 0 &&
            teamProgress.notCompleted?.toInt() == 0)
        {
            // renderTeamProgress still runs with showViews set to false, so the legend is filled
            // and progressState becomes 2.
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout).visibility = View.GONE
            renderTeamProgress(false, teamProgress, dashboardThemeSettings)
        }else{
            renderTeamProgress(true, teamProgress,dashboardThemeSettings)
        }
    }

    private fun loadCatalogCalendar(fromDate: String?, toDate: String?, cyear: String, cmonth: String) {
        // Null dates throw here. The observer is bound to the fragment's view, so it stops with
        // that view.
        dashboardViewModel.myCatalogCalendar(fromDate!!, toDate!!)
            .observe(viewLifecycleOwner) { model -> onCatalogCalendarResult(cyear, cmonth, model) }
    }


    /**
     * Shows the My Learning strip when the list has items, adds a "see all" placeholder once the
     * total reaches 6, and attaches a horizontal MyCourseAdapter.
     */
    private fun showMyLearning(mycourseList: ArrayList<Course>, totalCoursse: Int) {
        if (mycourseList.size != 0) {
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.myLearningLayout)
                .findViewById<TextView>(R.id.myLearningCaption).text = labelMap["my_courses"]
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.myLearningLayout)
                .findViewById<TextView>(R.id.myLearningCaption).visibility = View.VISIBLE
            // findViewById checks the view itself before its children, so looking up
            // myLearningLayout inside myLearningLayout returns that same layout.
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.myLearningLayout)
                .findViewById<ConstraintLayout>(R.id.myLearningLayout).visibility = View.VISIBLE
        } else {
            // The ?. calls cover a main layout that has no My Learning section.
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.myLearningLayout)?.findViewById<ConstraintLayout>(R.id.myLearningLayout)
                ?.visibility = View.GONE
        }
        // Trailing "view all" entry
        if (totalCoursse >= 6)
            // The placeholder is added to the caller's own list. Example: 5 items with a total of
            // 8 become 6 adapter items, and the last one opens MyCoursesFragment.
            mycourseList.add(Course(addSeeAllView = true))

        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.myLearningLayout)
            .findViewById<RecyclerView>(R.id.myLearningRecyclerView).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.myLearningLayout)
            .findViewById<RecyclerView>(R.id.myLearningRecyclerView).adapter =
            activity?.let { MyCourseAdapter(it, labelMap,1, mycourseList, 2,  myLearningListener) }
    }

    /**
     * The last schedule and catalog models that arrived with status true; the result handlers
     * store them here.
     */
    private var myScheduleCalendar: MyScheduleCalendarModel? = null
    private var catalogCalendar: CatalogCalendarModel? = null

    /**
     * Stops the swipe spinner, then draws the catalog only when status is true. A null model with
     * the device online shows a toast and finishes the host activity; a null model while offline
     * does nothing.
     */
    private fun onCatalogCalendarResult(currYear: String,
                                        currMonth: String, catalogCalendar: CatalogCalendarModel?) {
        // The observer is bound to the view lifecycle, so view is present whenever this handler
        // runs.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false;
        Log.e("view model called", "view model called")
        if (catalogCalendar != null) {
            if (catalogCalendar.status == true) {
                this@DashboardFragment.catalogCalendar = catalogCalendar
                initializeCatalogCalenderViews(catalogCalendar, currYear, currMonth)
            }
        } else {
            if (isInternetAvailable(activity as BaseActivity)) {
                Toast.makeText(
                    activity as BaseActivity,
                    labelMap["the_service_is_currently_not_available"],
                    Toast.LENGTH_SHORT
                ).show()
                (activity as BaseActivity).finish()
            }
        }
    }

    /**
     * Shows the upcoming-course strip, records the received courses in upcomingCourses, and adds a
     * "see all" placeholder once the total reaches 5, one less than the threshold of the other
     * strips.
     */
    private fun showUpcomingCourses(
        upcomingCourseList: ArrayList<UpComingCourse>,
        totalUpcomingCourse: Int
    ) {

        Log.e("UP Coming 1956", upcomingCourseList.toString())
        if (upcomingCourseList.isNotEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout)
                .findViewById<TextView>(R.id.upcomingCoursesCaption)
                .visibility = View.VISIBLE
            Log.e("UP Coming", upcomingCourseList.toString())
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout)
                .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout)
                .visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout)
                .findViewById<TextView>(R.id.upcomingCoursesCaption)
                .text = labelMap["upcoming_courses"]
        } else {
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout)
                ?.findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout)?.visibility =
                View.GONE
        }
        // Copied before the placeholder is appended, so upcomingCourses never contains it.
        upcomingCourses.addAll(upcomingCourseList)
        // Extra trailing item that shows the "see all" entry
        if (totalUpcomingCourse >= 5) {
            upcomingCourseList.add(
                UpComingCourse(
                    addSeeAllView = true
                )
            )
        }
        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout)
            .findViewById<RecyclerView>(R.id.upcomingRecyclerView)
            .layoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout)
            .findViewById<RecyclerView>(R.id.upcomingRecyclerView)
            .adapter = UpComingCourseAdapter(
            requireActivity(),
            UpcomingCourseLayoutType.HORIZONTAL,labelMap, upcomingCourseList, upcomingCourseListener
        )
    }

    /**
     * Builds the first and last day of the current month as yyyy-MM-dd text and loads either the
     * schedule (true) or the catalog (false) for that range. The year and the month are passed on
     * as text, the month always with two digits.
     */
    private fun loadCurrentMonthCalendar(myScheduleValue: Boolean) {
        val calendar = Calendar.getInstance()
        // Number of days in the current month. Example: a 30-day month gives a range from day 01
        // to day 30.
        val lastDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        println("Today's Date = ${calendar.time}")
        Log.e("current month", " $lastDayOfMonth")
        val monthField = Calendar.MONTH
        val yearField = Calendar.YEAR
        Log.e("month", "$monthField")
        Log.e("year", "$yearField")
        try {
            val sdf: java.text.DateFormat
            val currentDate: String
            // API 26 and up format with java.time and an English locale; API 23 to 25 use
            // SimpleDateFormat with the default locale; below 23 nothing is loaded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Formats today's date, like the branch below API 26, so the year, month and end
                // day all come from the current month.
                val dateTime = LocalDateTime.now()
                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH)
                currentDate = formatter.format(dateTime)
                println(currentDate)
                Log.e("formatter ", currentDate)
                // Splitting on "-" gives the year, the two-digit month and the day. The day part
                // is then replaced by 01 for the start and by the month's last day for the end.
                val dateParts = currentDate.split("-")
                val starDatme = dateParts[0] + "-" + dateParts[1] + "-01"
                val endDatme = dateParts[0] + "-" + dateParts[1] + "-" + lastDayOfMonth
                val year = dateParts[0]
                val month = dateParts[1]
                if (myScheduleValue) {
                    observeMySchedule(starDatme, endDatme, year, month)
                } else {
                    loadCatalogCalendar(starDatme, endDatme, year, month)
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Log.d("351line", "getCurrentDateTime: less than O")
                    sdf = SimpleDateFormat("yyyy-MM-dd")
                    currentDate = sdf.format(Date())
                    val dateParts = currentDate.split("-")
                    val starDatme = dateParts[0] + "-" + dateParts[1] + "-01"
                    val endDatme = dateParts[0] + "-" + dateParts[1] + "-" + lastDayOfMonth
                    val year = dateParts[0]
                    val month = dateParts[1]
                    if (myScheduleValue) {
                        observeMySchedule(starDatme, endDatme, year, month)
                    } else {
                        loadCatalogCalendar(starDatme, endDatme, year, month)
                    }
                } catch (e: Exception) {
                    // A failure here is only logged. No request is made, and the calendar keeps
                    // what it showed before.
                    Log.e("exception here", "375 line")
                }
            }
        } catch (ex: Exception) {
            // Same handling for a failure outside the inner block: logged, and no request is made.
            Log.e("exception here", "380 line")
        }
    }

    /**
     * Reads the brand color into accentColor and sets the toolbar title and the search hint from
     * labelMap. The cast requires the host to be NavigationActivity.
     */
    private fun loadThemeColors()
    {
        accentColor = SharedPreferenceUtil.brandColor
        (activity as NavigationActivity).findViewById<View>(R.id.toolbar)
            .findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["dashboard"]
        view!!.findViewById<TextInputLayout>(R.id.edtGlobalSearchInputLayout).hint = labelMap["search"]
        // setOnClickListener replaces any earlier listener. initializeViews and onResume each set
        // another listener on this field afterwards, so this logging handler does not stay in
        // effect.
        view!!.findViewById<TextInputEditText>(R.id.edtGlobalSearch).setOnClickListener { it -> onSearchClicked(it) }
    }

    /**
     * Shows the top five rankings of the leaderboard with the given id. The id is compared as text
     * with each entry's id.
     */
    private fun showLeaderboard(leaderboardId: String) {
        val selectedLeaderboard = leaderboardList.find { it.id.toString() == leaderboardId }
        var leaderboard: List<MyLeaderBoardsRanking>? = null
        // Example: 8 rankings are cut to the first 5 and copied into a new list; 3 rankings are
        // used as they are.
        if ((selectedLeaderboard?.myLeaderBoardsRanking?.size ?: 0) > 5) {
            leaderboard = selectedLeaderboard?.myLeaderBoardsRanking?.subList(0, 5)?.toList()
        } else {
            leaderboard = selectedLeaderboard?.myLeaderBoardsRanking
        }
        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
            .findViewById<RecyclerView>(R.id.leaderBoardRecyclerView).layoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.HORIZONTAL,
            false
        )

        // The no-rank decision reads no_badge_for_me from the first entry of leaderboardList,
        // whichever leaderboard is selected. A non-zero value hides the no-rank text. Zero shows
        // that text and passes true to the adapter.
        if (leaderboardList[0].no_badge_for_me != 0) {
            // leaderboard!! throws NullPointerException when no leaderboard has the id or its
            // ranking list is null.
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
                .findViewById<RecyclerView>(R.id.leaderBoardRecyclerView).adapter = DashboardLeaderboardAdapter(requireActivity(), leaderboard!!,false)
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
                .findViewById<TextView>(R.id.txtNoRankForMe).visibility = View.GONE
        } else {
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
                .findViewById<RecyclerView>(R.id.leaderBoardRecyclerView).adapter = DashboardLeaderboardAdapter(requireActivity(), leaderboard!!,true)
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
                .findViewById<TextView>(R.id.txtNoRankForMe).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
                .findViewById<TextView>(R.id.txtNoRankForMe).text = labelMap["no_rank_for_you"].toString()
        }
    }

    /**
     * Only logs; the listeners set later replace it.
     */
    private fun onSearchClicked(view: View) {
        Log.e("clicked","clicked on edittext")
    }

    private fun observeMySchedule(
        startDate: String,
        endDate: String,
        cyear: String,
        cmonth: String
    ) {

        // Exceptions from building the request are swallowed, and the calendar stays as it was.
        try {
            // The observer is bound to the fragment's view, whose views the result is drawn into.
            // Each call adds another observer that stays active until the view is destroyed.
            dashboardViewModel.myScheduleCalendar(startDate, endDate).observe(
                viewLifecycleOwner,
                Observer { myScheduleCalendar ->
                    onMyScheduleResult(cyear, cmonth, myScheduleCalendar)
                })
        } catch (ex: Exception) {
        }

    }

    /**
     * Acts on the login history check. With status true, a disallowed login logs out, a login
     * value of "0" shows the server message in the dialog whose OK logs out, and any other value
     * does nothing. Status false also shows the message, and a null result shows a toast.
     */
    private fun onLoginHistoryResult(loginHistory: LoginHistory?) {
        if (loginHistory != null) {
            if (loginHistory.status == true) {
                if (!loginHistory.isLoginAllowed) {
                    confirmLogout()
                } else if (!loginHistory.login.equals("0")) {

                } else {
                    showInformativeDialog(loginHistory.message)

                }
            } else
                showInformativeDialog(loginHistory.message)
        } else {
            Toast.makeText(
                activity,
                labelMap["the_service_is_currently_not_available"],
                Toast.LENGTH_SHORT
            ).show()

        }
    }

    /**
     * Schedule counterpart of onCatalogCalendarResult. It stops the spinner, stores and draws a
     * model with status true, and finishes the host with a toast when a null model arrives while
     * online.
     */
    private fun onMyScheduleResult(currentyear: String,
                                  currentmonth: String, myScheduleCalendar: MyScheduleCalendarModel?) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false;
        Log.e("view model called", "view model called")
        if (myScheduleCalendar != null) {
            if (myScheduleCalendar.status == true) {
                this@DashboardFragment.myScheduleCalendar = myScheduleCalendar
                initializeCalenderViews(myScheduleCalendar, currentyear, currentmonth)
            }
        } else {
            if (isInternetAvailable(activity as BaseActivity)) {
                Toast.makeText(
                    activity as BaseActivity,
                    labelMap["the_service_is_currently_not_available"],
                    Toast.LENGTH_SHORT
                ).show()
                (activity as BaseActivity).finish()
            }
        }
    }

    // Fills the calendar with day markers for each scheduled course, fills the per-day
    // schedule list, and attaches both to the calendar views.
    private fun initializeCalenderViews(
        myScheduleCalendar: MyScheduleCalendarModel,
        currentYear: String?,
        currentMonth:String?
    ) {
        // scheduleList receives every course in order, so its indices match courses in the
        // matching loop further down.
        var scheduleList : ArrayList<MyScheduleCourses>
        scheduleList = ArrayList()
        var scheduleListFinal =ArrayList<MyScheduleCourses>()
        val events: MutableList<EventDay> = ArrayList()
        var date:String?=null
        Log.e("start",myScheduleCalendar.courses.toString())

        // A null course list makes indices!! throw NullPointerException before anything is drawn.
        for (i in myScheduleCalendar.courses?.indices!!) {
          try {
              // After the loop, date holds the start text of the last course, and that value picks
              // the courses listed below the calendar.
              date = myScheduleCalendar.courses?.get(i)?.start.toString()
              var endDate = myScheduleCalendar.courses?.get(i)?.end.toString()
              // Start and end are read as "date time" text. The part before the first space is
              // split on "-" into year, month and day.
              var startDateTimeArray = date.split(" ")
              var startDateArray = startDateTimeArray[0].split("-")
              var endDateTimeArray = endDate.split(" ")
              var endDateArray = endDateTimeArray[0].split("-")
              // Added before any number is parsed, so a course whose date fails to parse still
              // stays in scheduleList.
              scheduleList.add(myScheduleCalendar.courses!![i])

              // Equal start and end text, time included, gives one marker on the start day.
              // Otherwise markers go on the end day and the start day, and the days between get
              // none.
              if (endDate == date) {
                  var calender = Calendar.getInstance()

                  // Calendar months are zero-based, so a month of "03" becomes 2.
                  // Calendar.getInstance keeps the current time of day in the other fields.
                  calender.set(startDateArray[0].toInt(),startDateArray[1].toInt()-1,startDateArray[2].toInt())
                  Log.e("current year :",currentYear.toString())
                  Log.e("current month :",currentMonth.toString())
                  Log.e("startDateArray year :",startDateArray[0])
                  Log.e("startDateArray month :",startDateArray[1])
                  // The view jumps to the marked day only when it falls in the shown year and
                  // month. currentMonth is one-based here, while currentYear is compared as text.
                  if(currentYear==startDateArray[0])
                  {
                      if (currentMonth != null) {
                          if(currentMonth.toInt()==startDateArray[1].toInt())
                          {
                            // setDate moves the calendar to this day. When several markers fall in
                            // the shown month, the last one set wins.
                            var view = requireView().findViewById<CalendarView>(R.id.calendarView)
                              view.setDate(calender)
                          }
                      }
                  }

                  // The marker drawable is built from the course type text. The cast requires the
                  // host to be a BaseActivity.
                  events.add(
                      EventDay(
                          calender,
                          DrawableUtils.getSingleCalendarDots(
                              activity as BaseActivity,
                              myScheduleCalendar.courses!![i].type.toString()
                          )
                      )
                  )
              } else {
                  var calender = Calendar.getInstance()
                  calender.set(endDateArray[0].toInt(),endDateArray[1].toInt()-1,endDateArray[2].toInt())
                  if(currentYear==endDateArray[0])
                  {
                      if (currentMonth != null) {
                          if(currentMonth.toInt()==endDateArray[1].toInt())
                          {
                            var view = requireView().findViewById<CalendarView>(R.id.calendarView)
                              view.setDate(calender)
                          }
                      }
                  }

                  events.add(
                      EventDay(
                          calender,
                          DrawableUtils.getSingleCalendarDots(
                              activity as BaseActivity,
                              myScheduleCalendar.courses!![i].type.toString()
                          )
                      )
                  )
                  var startCalendar = Calendar.getInstance()
                  startCalendar.set(startDateArray[0].toInt(),startDateArray[1].toInt()-1,startDateArray[2].toInt())
                  if(currentYear==startDateArray[0])
                  {
                      if (currentMonth != null) {
                          if(currentMonth.toInt()==startDateArray[1].toInt())
                          {
                            var view = requireView().findViewById<CalendarView>(R.id.calendarView)
                              view.setDate(startCalendar)
                          }
                      }
                  }
                  events.add(
                      EventDay(
                          startCalendar,
                          DrawableUtils.getSingleCalendarDots(
                              activity as BaseActivity,
                              myScheduleCalendar.courses!![i].type.toString()
                          )
                      )
                  )

              }
              // Overwritten for every course, so the header ends up with the startDate of the last
              // course parsed.
              requireView().findViewById<TextView>(R.id.txtMyScheduleDate).text = myScheduleCalendar.courses?.get(i)?.startDate.toString()
              requireView().findViewById<View>(R.id.divider2).visibility = View.VISIBLE
          }
          catch (e : Exception){
              // A course with an unparsable date is logged and gets no markers, and the loop goes
              // on with the next course.
              Log.e("exception ", "471 line" )
          }
        }
        for(i in myScheduleCalendar.courses?.indices!!)
        {
            // Example: if the last course starts at text S, every course whose start equals S,
            // including the same time, goes into scheduleListFinal.
            if(date==scheduleList[i].start)
            {
                scheduleListFinal.add(myScheduleCalendar.courses!![i])

                Log.e("scheduleListFinal list:",myScheduleCalendar.courses!![i].toString())
            }

        }

        if (scheduleListFinal.size > 0) {
            for(i in scheduleListFinal.indices)
            {
                val startDate = scheduleListFinal[i].start!!
                var startDateTimeArray = startDate.split(" ")
                var startDateArray = startDateTimeArray[0].split("-")
                try
                {
                    // Month text is compared directly, since both sides are two-digit strings from
                    // the same yyyy-MM-dd format. All listed courses share one start, so every
                    // pass gives the same visibility.
                    if(startDateArray[1]==currentMonth)
                    {
                        requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility = View.VISIBLE

                        requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility = View.VISIBLE

                    }
                    else
                    {
                        requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility = View.GONE

                        requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility = View.GONE

                    }
                }
                catch (e : Exception)
                {
                    requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility = View.GONE

                    requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility = View.GONE

                }
            }

        } else {
            requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility =
                View.GONE
        }

        requireView().findViewById<ConstraintLayout>(R.id.calendarMainLayout)
            .findViewById<ConstraintLayout>(R.id.calenderLayout)
            .findViewById<ConstraintLayout>(R.id.myScheduleDetailLayout)
            .findViewById<RecyclerView>(R.id.myScheduleRecyclerView).layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // The adapter holds scheduleListFinal itself. The day click listener clears and refills
        // that list and calls notifyDataSetChanged, so the strip follows the clicked day.
        requireView().findViewById<ConstraintLayout>(R.id.calendarMainLayout)
            .findViewById<ConstraintLayout>(R.id.calenderLayout)
            .findViewById<ConstraintLayout>(R.id.myScheduleDetailLayout)
            .findViewById<RecyclerView>(R.id.myScheduleRecyclerView).adapter =
            HorizontalCalendarDetailAdapter(requireActivity(), scheduleListFinal)

        // Replaces all markers with the set built for this month.
        requireView().findViewById<CalendarView>(R.id.calendarView).setEvents(events)

        // Shows the courses that start on the clicked day
        requireView().findViewById<CalendarView>(R.id.calendarView).setOnDayClickListener(object : OnDayClickListener {
            override fun onDayClick(eventDay: EventDay) {
                val clickedDay = eventDay.calendar
                // The same list object the adapter holds is cleared and refilled here.
                scheduleListFinal.clear()
                for (i in myScheduleCalendar.courses?.indices!!) {
                    try {
                        val startDateArray = myScheduleCalendar.courses!![i].start.toString().split(" ")[0].split("-")
                        // Matches courses that start on the clicked day by year, zero-based month
                        // and day. A start that cannot be parsed is logged and skipped.
                        if (startDateArray[0].toInt() == clickedDay.get(Calendar.YEAR)
                            && startDateArray[1].toInt() - 1 == clickedDay.get(Calendar.MONTH)
                            && startDateArray[2].toInt() == clickedDay.get(Calendar.DAY_OF_MONTH)
                        ) {
                            scheduleListFinal.add(myScheduleCalendar.courses!![i])
                        }
                    } catch (e: Exception) {
                        Log.e("exception ", e.toString())
                    }
                }
                // The strip is shown only when the clicked day has courses and lies in the current
                // month (currentMonth is 1-based). Days in other months hide it.
                if (scheduleListFinal.size > 0 && currentMonth != null
                    && currentMonth.toInt() - 1 == clickedDay.get(Calendar.MONTH)
                ) {
                    requireView().findViewById<TextView>(R.id.txtMyScheduleDate).text =
                        scheduleListFinal[0].startDate.toString()
                    requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility = View.GONE
                }
                requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).adapter?.notifyDataSetChanged()
            }
        })

    }

    /**
     * Catalog counterpart of initializeCalenderViews. It marks start and end days, lists the
     * courses that share the last course's start text, and hands day clicks to
     * CatalogCalenderDayClickListener. It has no try block, so a malformed date throws out of the
     * method.
     */
    private fun initializeCatalogCalenderViews(
        catalogCalendar: CatalogCalendarModel,
        currYear: String,
        currMonth: String?,
    ) {
        // Every catalog course in order, so its indices match catalogCourse in the second loop.
        val startDateList = ArrayList<CatalogCoursesModel>()
        // Courses that start on the same date as the last course, shown in the schedule list
        val sameDateCourseList = ArrayList<CatalogCoursesModel>()
        val eventDayList = ArrayList<EventDay>()
        var currentDate = Calendar.getInstance()
        Log.e("Current instance", currentDate.toString())
        currentDate.add(Calendar.DATE, 13)

        Log.e("start", catalogCalendar.catalogCourse.toString())

        var date: String? = null
        // True only for a non-empty list. catalogCourse!! throws NullPointerException when the
        // list is null.
        if (catalogCalendar.catalogCourse!!.indices.first <= catalogCalendar.catalogCourse!!.indices.last) {
            for (a in catalogCalendar.catalogCourse!!.indices.first..catalogCalendar.catalogCourse!!.indices.last) {
                val start = catalogCalendar.catalogCourse?.get(a)?.start.toString()
                val end = catalogCalendar.catalogCourse!![a].end.toString()
                val startDateTimeParts = start.split(" ")
                val startDateParts = startDateTimeParts[0].split("-")
                val endDateTimeParts = end.split(" ")
                val endDateParts = endDateTimeParts[0].split("-")
                startDateList.add(catalogCalendar.catalogCourse!![a])
                // The lists from the two splits compare equal only when start and end text match
                // exactly, time included.
                if (startDateTimeParts == endDateTimeParts) {
                    currentDate = Calendar.getInstance()
                    // The indexed assignment calls Calendar.set(year, month, day), with the month
                    // made zero-based.
                    currentDate[startDateParts[0].toInt(), startDateParts[1].toInt() - 1] = startDateParts[2].toInt()
                    Log.e("startDateArray year :", startDateParts[0])
                    Log.e("startDateArray month :", startDateParts[1])
                    // currMonth is compared one-based here, so "3" matches "03". A null currMonth
                    // never moves the calendar, and non-numeric text makes toInt throw.
                    if ((currYear == startDateParts[0]) && (currMonth != null && (currMonth.toInt() == startDateParts[1].toInt())))
                        requireView().findViewById<CalendarView>(R.id.calendarView)
                            .setDate(currentDate)

                    // Markers are added only for courses that start in the shown year.
                    if (currYear == startDateParts[0])
                        eventDayList.add(
                            EventDay(
                                currentDate,
                                DrawableUtils.getSingleCalendarDots(
                                    activity as BaseActivity,
                                    catalogCalendar.catalogCourse!![a].type.toString()
                                )
                            )
                        )
                } else {
                    currentDate = Calendar.getInstance()
                    currentDate[endDateParts[0].toInt(), endDateParts[1].toInt() - 1] = endDateParts[2].toInt()
                    if ((currYear == endDateParts[0]) && (currMonth != null && (currMonth.toInt() == endDateParts[1].toInt())))
                        requireView().findViewById<CalendarView>(R.id.calendarView)
                            .setDate(currentDate)

                    // The end-day marker is also gated on the start year, so a course that ends in
                    // the shown year but starts in another gets no marker.
                    if (currYear == startDateParts[0])
                        eventDayList.add(
                            EventDay(
                                currentDate,
                                DrawableUtils.getSingleCalendarDots(
                                    activity as BaseActivity,
                                    catalogCalendar.catalogCourse!![a].type.toString()
                                )
                            )
                        )
                    currentDate = Calendar.getInstance()
                    currentDate[startDateParts[0].toInt(), startDateParts[1].toInt() - 1] = startDateParts[2].toInt()
                    if ((currYear == startDateParts[0]) && (currMonth != null && (currMonth.toInt() == startDateParts[1].toInt())))
                        requireView().findViewById<CalendarView>(R.id.calendarView)
                            .setDate(currentDate)

                    if (currYear == startDateParts[0])
                        eventDayList.add(
                            EventDay(
                                currentDate,
                                DrawableUtils.getSingleCalendarDots(
                                    activity as BaseActivity,
                                    catalogCalendar.catalogCourse!![a].type.toString()
                                )
                            )
                        )
                }
                // date and the header text end up describing the last course in the list.
                date = start
                requireView().findViewById<TextView>(R.id.txtMyScheduleDate).text =
                    catalogCalendar.catalogCourse?.get(a)?.startDate.toString()
                requireView().findViewById<View>(R.id.divider2).visibility = View.VISIBLE
            }
        }

        if (catalogCalendar.catalogCourse!!.indices.first <= catalogCalendar.catalogCourse!!.indices.last) {
            for (a in catalogCalendar.catalogCourse!!.indices.first..catalogCalendar.catalogCourse!!.indices.last) {
                // Collects the courses whose start text equals the last course's start.
                if (date == startDateList[a].start) {
                    sameDateCourseList.add(catalogCalendar.catalogCourse!![a])
                }
            }
        }
        if (sameDateCourseList.size > 0) {

            if (sameDateCourseList.indices.first <= sameDateCourseList.indices.last) {
                for (a in sameDateCourseList.indices.first..sameDateCourseList.indices.last) {
                    // Compares the two-digit month text with currMonth, which must also be
                    // two-digit text such as "03".
                    if (sameDateCourseList[a].start!!.split(" ")[0].split("-")[1] == currMonth) {
                        requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility =
                            View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility =
                            View.GONE
                        requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility =
                            View.GONE
                    }
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility =
                View.GONE
        }

        requireView().findViewById<ConstraintLayout>(R.id.calendarMainLayout)
            .findViewById<ConstraintLayout>(R.id.calenderLayout)
            .findViewById<ConstraintLayout>(R.id.myScheduleDetailLayout)
            .findViewById<RecyclerView>(R.id.myScheduleRecyclerView).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // The adapter and the day click listener receive the same sameDateCourseList object.
        requireView().findViewById<ConstraintLayout>(R.id.calendarMainLayout)
            .findViewById<ConstraintLayout>(R.id.calenderLayout)
            .findViewById<ConstraintLayout>(R.id.myScheduleDetailLayout)
            .findViewById<RecyclerView>(R.id.myScheduleRecyclerView).adapter =
            HorizontalCatalogCalendarAdapter(requireActivity(), sameDateCourseList)
        requireView().findViewById<CalendarView>(R.id.calendarView).setEvents(eventDayList)
        requireView().findViewById<CalendarView>(R.id.calendarView)
            .setOnDayClickListener(
                CatalogCalenderDayClickListener(
                    sameDateCourseList,
                    catalogCalendar,
                    this@DashboardFragment,
                    currMonth
                )
            )
    }


    /**
     * Connects each section's "see all" text to its full screen. Sections that were not inflated
     * have no such view, and the ?. calls skip them.
     */
    private fun setSeeAllClickListeners() {
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout)?.
            findViewById<TextView>(R.id.upcomingCoursesSeeAllTextView)?.setOnClickListener {
            startActivity(Intent(activity, UpComingCourseActivity::class.java))
            activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
        }
        // My Learning switches fragments in place instead of starting an activity. It tags
        // MyCoursesFragment "MyCourses" and reports that text to the host.
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.myLearningLayout)?.
            findViewById<TextView>(R.id.myLearningSeeAllTextView)?.setOnClickListener {
            (activity as NavigationActivity).supportFragmentManager
                .beginTransaction().replace(
                    R.id.fragmentContainer,
                    MyCoursesFragment(),
                    "MyCourses"
                ).commit()
            attachedListener?.onLearningWidgetClicked("MyCourses")
            (activity as NavigationActivity).findViewById<View>(R.id.toolbar).
            findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["my_courses"]
        }
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.announcementsLayout)?.
            findViewById<TextView>(R.id.announcementSeeAllTextView)?.setOnClickListener {
            startActivity(Intent(activity, AnnouncementActivity::class.java))
            activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
        }


        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.leaderBoardLayout)?.
            findViewById<TextView>(R.id.leaderBoardSeeAllTextView)?.setOnClickListener {
            startActivity(Intent(activity, MyLeaderboardActivity::class.java))
            activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
        }
    }


    /**
     * One-time view setup, run from onViewCreated after labelMap is loaded. The data itself is
     * fetched in onResume through refreshDashboard.
     */
    private fun initializeViews() {

        (activity as NavigationActivity).updateLoginHistory()

        // Must run before the next step, which reads accentColor with !!.
        loadThemeColors()

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setColorSchemeColors(accentColor!!)

        // Removes the stored catalog_search_params and course_search_params entries each time the
        // dashboard view is built.
        SharedPreferenceUtil.remove("catalog_search_params")
        SharedPreferenceUtil.remove("course_search_params")
        requireView().findViewById<TextInputLayout>(R.id.edtGlobalSearchInputLayout).visibility =
            View.VISIBLE

        // Replaces the logging listener set in loadThemeColors.
        requireView().findViewById<TextInputEditText>(R.id.edtGlobalSearch).setOnClickListener {
            requireActivity().startActivity<GlobalSearchActivity>()
        }

        // Registers the dashboard observer; results start arriving once onResume calls
        // refreshDashboard.
        observeDashboardData()




        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                // isRefreshing is true when a user pull triggers this listener, so user pulls pass
                // the check. Each pass also calls updateLoginHistory, which adds another observer.
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                    updateLoginHistory()
                    refreshDashboard()
                }

            }

        // Tab taps restyle the tabs and load the matching month. handleDashboardData and onResume
        // later set equivalent listeners.
        requireView().findViewById<TextView>(R.id.txtMySchedule).setOnClickListener {
            styleScheduleTabs()
        }

        requireView().findViewById<TextView>(R.id.txtCatalog).setOnClickListener {
            applyButtonStyles()
        }
    }

    /**
     * Source marker from the dashboard data, handed to every banner page as "coursesFrom".
     */
    private var bannerCourseFrom : String? = null

    private fun observeDashboardData() {
        // Bound to the view lifecycle. A LiveData hands its latest value to a new observer, so a
        // recreated view renders the last data again.
        dashboardViewModel.dashboardLiveData.observe(viewLifecycleOwner, Observer {
            handleDashboardData(it)
        })
    }


    /**
     * Stops the swipe spinner, sets up the banners, then renders sections for a payload with
     * status true and starts the schedule calendar. A null payload shows only the no-records text.
     */
    private fun handleDashboardData(dashboardData: NewDashboardData?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
        try {
            // A null payload throws here. The catch only logs it, and the null branch at the end
            // handles the rest.
            val banners = dashboardData!!.bannerCoursesList
            if (banners != null && banners.isNotEmpty()) {
                bannerCourses = banners
            }

            bannerCourseFrom = dashboardData.bannerCourseFrom
            if (bannerCourses.isNotEmpty()) {
                    // A new pager adapter is created for every payload, so its pages are rebuilt
                    // from bannerCourses.
                    requireView().findViewById<ViewPager2>(R.id.viewPager).adapter =
                        BannerPagerAdapter(requireActivity())

                val activeDrawable =
                    requireActivity().getDrawable(R.drawable.banner_course_selected)
                activeDrawable!!.setTint(getBrandColor())
                // Binds the page indicator to the pager so it follows the page count and the
                // current page.
                requireView().findViewById<CircleIndicator3>(R.id.indicator).setViewPager(
                    requireView().findViewById<ViewPager2>(R.id.viewPager)
                )
            }
        } catch (ex: Exception) {
            Log.e("exception in dashboard", ex.toString())
        }
        if(dashboardData!=null) {
            if (dashboardData.status) {
                requireView().findViewById<TextView>(R.id.txtNoRecordFound).visibility = View.GONE

                // allWidgets is copied into a HashMap to match renderDashboard's parameter type.
                val allWidgetsMap = hashMapOf<String, String>()
                for ((key, value) in dashboardData.allWidgets) {
                    allWidgetsMap[key] = value
                }
                // An empty widget sequence renders nothing and also shows no no-records text.
                if (dashboardData.dashboardWidgetSequence.size > 0) {
                    // Sections are rendered only on API 23 and up; on lower levels the main layout
                    // stays empty.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        renderDashboard(allWidgetsMap, dashboardData)

                    }

                    // Runs after the sections are inflated, because it looks up their "see all"
                    // views.
                    setSeeAllClickListeners()
                }
            }
            else{
                requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout).findViewById<PieChart>(R.id.graph).visibility = View.GONE
            }
            // The calendar was hidden in onResume and reappears once any non-null payload arrives.
            requireView().findViewById<ConstraintLayout>(R.id.calendarMainLayout).visibility =  View.VISIBLE



            // Each payload reloads the current month's schedule through the My Schedule tab.
            styleScheduleTabs()

            requireView().findViewById<TextView>(R.id.txtMySchedule).setOnClickListener { onMyScheduleClick(
                it
            ) }
            requireView().findViewById<TextView>(R.id.txtCatalog).setOnClickListener { onCatalogClick(
                it
            ) }
        }
        else{
            requireView().findViewById<TextView>(R.id.txtNoRecordFound).text = labelMap.get("no_records_found")
            requireView().findViewById<TextView>(R.id.txtNoRecordFound).visibility = View.VISIBLE
        }
    }
    /**
     * Tab handlers set by handleDashboardData; they do the same as the listeners set in
     * initializeViews.
     */
    private fun onMyScheduleClick(view: View) {
              styleScheduleTabs()
    }

    private fun onCatalogClick(view: View) {

        applyButtonStyles()
    }
    /**
     * Turns off touch on the progress chart. The click handlers post this 2 seconds after they
     * start a screen.
     */
    private fun disablePieChart() {
        requireView().findViewById<PieChart>(R.id.graph).isEnabled = false
    }

    private fun disablePieChartLater() {
        requireView().findViewById<PieChart>(R.id.graph).isEnabled = false
    }

    /**
     * Empties the main layout so the next render starts with no sections, shows the swipe spinner
     * and requests new data. The data arrives through the observer from observeDashboardData. The
     * cast requires a NavigationActivity host.
     */
    private fun refreshDashboard() {
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).removeAllViews()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(true)
        (activity as NavigationActivity).disableOfflineContent()
        dashboardViewModel.getDashboardData()
    }


    /**
     * Logs out after the login check reports that login is not allowed. It needs a connection;
     * offline, only a toast is shown.
     */
    private fun confirmLogout() {
        if(requireActivity().isInternetAvailable()){
            loadingProgressBar.showProgress()
            val jsonObject = JSONObject()
            jsonObject.put("device_id",SharedPreferenceUtil.readString("device_id"))
            jsonObject.put("user_activity_id",SharedPreferenceUtil.getUserActivityId())
            // The activity is the lifecycle owner, so the result is still handled after this
            // fragment's view is gone, for as long as the activity lives.
            navigationItemsViewModel.logoutUser(jsonObject).observe(requireActivity(), {
                handleLogoutResult(it)
            })
        }
        else{
            Toast.makeText(requireContext(),getString(R.string.internet_connection_required),Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleLogoutResult(loginHistory: LoginHistory?) {
        loadingProgressBar.hideProgress()
        if(loginHistory != null){
            // A login value of "0" is taken as a confirmed logout; any other value leaves the
            // local session as it is.
            if(loginHistory.login == "0"){
                // Steps run in order: activity id reset, disableFCM,
                // RealmDb().deleteRealmDatabases(), OneSignal unsubscribe, key removals and
                // clear(), then a toast and the splash screen.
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
                // The toast text is fixed English, not a labelMap entry.
                Toast.makeText(activity, "Please Enter Valid Portal Code", Toast.LENGTH_SHORT).show()
                val i = Intent(activity, SplashScreenActivity::class.java)
                // NEW_TASK with CLEAR_TASK removes every activity of the task, so pressing back
                // does not return to the dashboard.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
                requireActivity().finish()
            }
        }
        else{
            // A null result leaves the session in place and only shows the service-unavailable
            // toast.
            Toast.makeText(activity,labelMap.get("the_service_is_currently_not_available"),Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Restyles the schedule tabs and reloads the schedule; onResume attaches it to the My Schedule
     * tab.
     */
    private fun onLogoutClick(view: View) {
        styleScheduleTabs()
    }

    /**
     * Sends the logout request for logoutApp and has no connection check of its own; logoutApp
     * makes that check.
     */
    private fun logoutUser() {
        loadingProgressBar.showProgress()
        val jsonObject = JSONObject()
        jsonObject.put("device_id",SharedPreferenceUtil.readString("device_id"))
        jsonObject.put("user_activity_id",SharedPreferenceUtil.getUserActivityId())
        // Also observed with the activity as owner, so the response is handled even after the
        // fragment's view is destroyed.
        navigationItemsViewModel.logoutUser(jsonObject).observe(requireActivity(), {
            handleLogoutResponse(it)
        })

    }

    private fun onCatalogButtonClick(view: View) {

        applyButtonStyles()
    }

    /**
     * Result of logoutUser. A login value of "0" resets the activity id, opens the splash screen
     * without clearing the task and finishes the host. Other values only hide the spinner, and
     * null shows a toast.
     */
    private fun handleLogoutResponse(loginHistory: LoginHistory?) {
        loadingProgressBar.hideProgress()
        if(loginHistory != null){
            if(loginHistory.login == "0"){
                SharedPreferenceUtil.saveUserActivityId("")
                startActivity(Intent(activity, SplashScreenActivity::class.java))
                requireActivity().finish()
            }
        }
        else{
            Toast.makeText(activity,labelMap.get("the_service_is_currently_not_available"),Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens global search; onResume attaches it to the search field.
     */
    private fun onSearchClick(view: View) {
        requireActivity().startActivity<GlobalSearchActivity>()
    }

    /**
     * Draws the user's own progress pie and legend, and sets progressState to 1 even when show is
     * false.
     */
    private fun renderProgress(show: Boolean, myProgress: MyProgress, dashboardThemeSettings: ThemeSettings) {
        progressState = 1

        if (show) {
            val chart = requireView()
                .findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)

            // Reset before each draw, because the same chart also shows team progress.
            chart.clearAnimation()
            chart.clear()

            chart.description.isEnabled = false
            chart.holeRadius = 50f
            chart.setTransparentCircleRadius(55f)
            chart.legend.isEnabled = false
            chart.isHighlightPerTapEnabled = true
            chart.setTouchEnabled(true)
            chart.setDrawEntryLabels(false)
            chart.isRotationEnabled = false

            pieEntries = arrayListOf()
            // Slice order is notStarted, inProgress, completed, notCompleted; the labels "0", "1",
            // "2" and "4" are their status codes. The colors list below must keep the same order, because
            // slice i takes colors[i]. Each count is a numeric string: "3" becomes a 3.0f slice,
            // while a null throws NullPointerException and a non-number throws
            // NumberFormatException.
            pieEntries.add(PieEntry(myProgress.notStarted!!.toFloat(), "0"))
            pieEntries.add(PieEntry(myProgress.inProgress!!.toFloat(), "1"))
            pieEntries.add(PieEntry(myProgress.completed!!.toFloat(), "2"))
            pieEntries.add(PieEntry(myProgress.notCompleted!!.toFloat(), "4"))

            val dataSet = PieDataSet(pieEntries, "")

            dashboardThemeSettings.notStartedColor =
                if (dashboardThemeSettings.notStartedColor.isEmpty()) "#FF3135" else dashboardThemeSettings.notStartedColor
            dashboardThemeSettings.inProgressColor =
                if (dashboardThemeSettings.inProgressColor.isEmpty()) "#FFC657" else dashboardThemeSettings.inProgressColor
            dashboardThemeSettings.completedColor =
                if (dashboardThemeSettings.completedColor.isEmpty()) "#5F921F" else dashboardThemeSettings.completedColor
            dashboardThemeSettings.notCompletedColor =
                if (dashboardThemeSettings.notCompletedColor.isEmpty()) "#A9A9A9" else dashboardThemeSettings.notCompletedColor

            // Empty colors were replaced with defaults on the shared ThemeSettings just above, so
            // these parses throw only for a non-empty invalid color.
            dataSet.colors = arrayListOf(
                Color.parseColor(dashboardThemeSettings.notStartedColor), // not started
                Color.parseColor(dashboardThemeSettings.inProgressColor), // in progress
                Color.parseColor(dashboardThemeSettings.completedColor), // completed
                Color.parseColor(dashboardThemeSettings.notCompletedColor)  // not completed
            )

            dataSet.valueTextColor = android.R.color.transparent
            dataSet.sliceSpace = 2f

            val data = PieData(dataSet)
            data.setValueFormatter(PercentFormatter())
            // Setting the data and invalidating redraws the chart. Slice taps go to
            // onValueSelected, which sends the tapped label to MyProgressActivity.
            chart.data = data

            chart.invalidate()
            chart.setOnChartValueSelectedListener(this)
        } else {
            requireView()
                .findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .visibility = View.GONE
        }

        val progressLayout = requireView()
            .findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.progressLayout)

        progressLayout.findViewById<TextView>(R.id.txtNotStarted).text = labelMap["not_started"].toString()
        progressLayout.findViewById<TextView>(R.id.txtNotCompleted).text = labelMap["not_completed"].toString()
        progressLayout.findViewById<TextView>(R.id.txtCompleted).text = labelMap["completed"].toString()
        progressLayout.findViewById<TextView>(R.id.txtInProgress).text = labelMap["in_progress"].toString()

        // Counts are shown as the raw strings, and !! throws NullPointerException for a missing
        // count.
        progressLayout.findViewById<TextView>(R.id.txtNotStartedValue).text = myProgress.notStarted!!
        progressLayout.findViewById<TextView>(R.id.txtCompletedValue).text = myProgress.completed!!
        progressLayout.findViewById<TextView>(R.id.txtInProgressValue).text = myProgress.inProgress!!
        progressLayout.findViewById<TextView>(R.id.txtNotCompletedValue).text = myProgress.notCompleted!!

        progressLayout.findViewById<CircleView>(R.id.dotColorNotStarted).setCircleFillColor(Color.parseColor(dashboardThemeSettings.notStartedColor))
        progressLayout.findViewById<CircleView>(R.id.dotColorCompleted).setCircleFillColor(Color.parseColor(dashboardThemeSettings.completedColor))
        progressLayout.findViewById<CircleView>(R.id.dotColorInProgress).setCircleFillColor(Color.parseColor(dashboardThemeSettings.inProgressColor))
        progressLayout.findViewById<CircleView>(R.id.dotColorNotCompleted).setCircleFillColor(Color.parseColor(dashboardThemeSettings.notCompletedColor))

        progressLayout.findViewById<CircleView>(R.id.dotColorNotStarted)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.notStartedColor))
        progressLayout.findViewById<CircleView>(R.id.dotColorCompleted)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.completedColor))
        progressLayout.findViewById<CircleView>(R.id.dotColorInProgress)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.inProgressColor))
        progressLayout.findViewById<CircleView>(R.id.dotColorNotCompleted)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.notCompletedColor))

        // Legend labels open MyProgressActivity through onProgressClicked. Each handler logs its
        // count with !!, so a null count throws before the screen opens.
        progressLayout.findViewById<TextView>(R.id.txtCompleted).setOnClickListener {
            Log.e("progress id", myProgress.completed!!.toString())
            // Each legend entry passes its slice's status code ("0", "1", "2", "4").
            onProgressClicked("2")
        }
        progressLayout.findViewById<TextView>(R.id.txtInProgress).setOnClickListener {
            Log.e("progress id", myProgress.inProgress!!.toString())
            onProgressClicked("1")
        }
        progressLayout.findViewById<TextView>(R.id.txtNotCompleted).setOnClickListener {
            Log.e("progress id", myProgress.notCompleted!!.toString())
            onProgressClicked("4")
        }
        progressLayout.findViewById<TextView>(R.id.txtNotStarted).setOnClickListener {
            Log.e("progress id", myProgress.notStarted!!.toString())
            onProgressClicked("0")
        }
    }

    /**
     * Shows the announcement strip and adds a "see all" placeholder once the total reaches 6.
     */
    private fun renderAnnouncements(
        annoucementList: ArrayList<Announcement>,
        totalAnnoucement: Int
    ) {
        if (totalAnnoucement >= 6) {
            // Added before the size check, so with a total of 6 or more the section is shown even
            // for an empty list, which then holds only the placeholder.
            annoucementList.add(Announcement(addSeeAllView = true))
        }

        if (annoucementList.size != 0) {


            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.announcementsLayout)
                .findViewById<TextView>(R.id.announcementCaption).visibility =View.VISIBLE

            // set announcement caption from the label map
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.announcementsLayout)
                .findViewById<TextView>(R.id.announcementCaption).text = labelMap["announcement"]

            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.announcementsLayout)
                .findViewById<ConstraintLayout>(R.id.announcementsLayout).visibility = View.VISIBLE
        } else {
            // The ?. calls cover a main layout that has no announcements section.
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.announcementsLayout)
                ?.findViewById<ConstraintLayout>(R.id.announcementsLayout)
                ?.visibility = View.GONE
        }


        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.announcementsLayout)
            .findViewById<RecyclerView>(R.id.announcementRecyclerView).layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.announcementsLayout)
            .findViewById<RecyclerView>(R.id.announcementRecyclerView).adapter =
            HorizontalAnnouncementAdapter(requireActivity(), annoucementList, announcementListener)
    }

    /**
     * Marks the catalog tab as selected and My Schedule as unselected, then loads the current
     * month's catalog on API 23 and up.
     */
    private fun applyButtonStyles() {
        //This can make changes in already generated buttons in the layout
        val drawable: GradientDrawable =

            view!!.findViewById<TextView>(R.id.txtMySchedule)
                .getBackground() as GradientDrawable
        drawable.setTint(ContextCompat.getColor(requireActivity(), R.color.white))
        view!!.findViewById<TextView>(R.id.txtMySchedule)
            .setText(labelMap["my_schedule"])
        view!!.findViewById<TextView>(R.id.txtMySchedule).setTextColor(
            ContextCompat.getColor(requireActivity(), R.color.amdp_dark_gray)
        )

        view!!.findViewById<TextView>(R.id.txtCatalog)
            .setText(labelMap["calendar_catalog"])
        val constraintLayoutDrawable: GradientDrawable =
            view!!.findViewById<TextView>(R.id.txtCatalog).getBackground() as GradientDrawable
        constraintLayoutDrawable.setTint(getBrandColor())
        view!!.findViewById<TextView>(R.id.txtCatalog)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            loadCurrentMonthCalendar(false)
        }
    }

    /**
     * Marks certificateState as 3, and needs the fragment view to exist.
     */
    private fun updateExpiringCertificateChart(
        isSetCertificateGraph: Boolean,
        certificateData: CertificateCount,
        themeSettings: ThemeSettings
    ) {
        // The own certificates chart: taps count as type 3 until the team tab draws and sets the
        // value to 4.
        certificateState = 3
        val expiringCertificateLayout =
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)


        if (isSetCertificateGraph) {
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .clearAnimation()
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate).clear()
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .getDescription()
                .setEnabled(false)
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .setHoleRadius(50f)
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .setTransparentCircleRadius(55f)
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .getLegend().setEnabled(false)
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .setHighlightPerTapEnabled(true)
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .setTouchEnabled(true)
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .setDrawEntryLabels(false)
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .setRotationEnabled(false)


            pieEntries = ArrayList()
            // Same slice order and labels as the team chart: valid "2", expired "0", about to
            // expire "1". For type 3, onValueSelected does not read the label.
            pieEntries.add(PieEntry(certificateData.validCertificate!!.toFloat(), "2"))
            pieEntries.add(PieEntry(certificateData.expired!!.toFloat(), "0"))
            pieEntries.add(PieEntry(certificateData.aboutToExpire!!.toFloat(), "1"))

            //sets data set and add different color for each chunk
            val dataSet = PieDataSet(pieEntries, "")

            // Empty theme colors are replaced on the shared object, as in the team chart.
            themeSettings.completedColor =
                if (themeSettings.completedColor.isEmpty()) "#5F921F" else themeSettings.completedColor
            themeSettings.notStartedColor =
                if (themeSettings.notStartedColor.isEmpty()) "#FF3135" else themeSettings.notStartedColor
            themeSettings.inProgressColor =
                if (themeSettings.inProgressColor.isEmpty()) "#FFC657" else themeSettings.inProgressColor

            dataSet.setColors(
                arrayListOf(
                    Color.parseColor(themeSettings.completedColor),
                    Color.parseColor(themeSettings.notStartedColor),
                    Color.parseColor(themeSettings.inProgressColor)
                )
            )
            dataSet.setValueTextColor(android.R.color.transparent)

            //space between chunks
            dataSet.sliceSpace = 2f

            val pieData = PieData(dataSet)
            pieData.setValueFormatter(PercentFormatter())
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .setData(pieData)
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate).invalidate()
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .setOnChartValueSelectedListener(this)
        } else {
            // Only the chart is hidden; the legend below is still filled.
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .setVisibility(View.GONE)
        }
        expiringCertificateLayout.findViewById<TextView>(R.id.txtAboutToExpire)
            .setText(labelMap["about_to_expire"].toString())
        expiringCertificateLayout.findViewById<TextView>(R.id.txtValidCertificate)
            .setText(labelMap["valid_certificate"].toString())
        expiringCertificateLayout.findViewById<TextView>(R.id.txtExpired)
            .setText(labelMap["expired"].toString())
        expiringCertificateLayout.findViewById<TextView>(R.id.txtAboutToExpireValue)
            .setText(certificateData.aboutToExpire.toString())
        expiringCertificateLayout.findViewById<TextView>(R.id.txtValidCertificateValue)
            .setText(certificateData.validCertificate.toString())
        expiringCertificateLayout.findViewById<TextView>(R.id.txtExpiredValue)
            .setText((certificateData.expired).toString())


        expiringCertificateLayout.findViewById<CircleView>(R.id.dotColorValidCertificate)
            .setCircleFillColor(Color.parseColor(themeSettings.completedColor))

        expiringCertificateLayout.findViewById<CircleView>(R.id.dotColorExpired)
            .setCircleFillColor(Color.parseColor(themeSettings.notStartedColor))

        expiringCertificateLayout.findViewById<CircleView>(R.id.dotColorAboutToExpire)
            .setCircleFillColor(Color.parseColor(themeSettings.inProgressColor))

        // Legend containers open the own certificate transcript. Valid sends sector "0", expired
        // sends "2" and about to expire sends "1".
        expiringCertificateLayout.findViewById<View>(R.id.cltxtValidCertificate)
            .setOnClickListener { v: View? ->
                onExpiringCertificatesZeroClick(
                    this, v!!
                )
            }
        expiringCertificateLayout.findViewById<View>(R.id.cltxtExpired)
            .setOnClickListener { v: View ->
                onExpiringCertificatesTwoClick(
                    this, v
                )
            }
        expiringCertificateLayout.findViewById<View>(R.id.cltxtAboutToExpire)
            .setOnClickListener { v: View ->
                onExpiringCertificatesOneClick(
                    this, v
                )
            }
    }

    // Adds the dashboard sections in the order of the widget sequence; user type "3" also gets the team widgets.
    private fun renderDashboard(
        dashboardKeyCombination: HashMap<String, String>,
        dashboardData: NewDashboardData
    ) {
        // data and dashboardData are the same object.
        var data = dashboardData
        val dashboardDisplaySections = java.util.ArrayList<String>()
        var dashboardOptionWidgets: DashboardOptionWidgets? = null
        System.out.println("set dynamica UI")
        // Collects widget names in server order. A null widget name becomes "null" and matches no
        // section.
        for (i in dashboardData.dashboardWidgetSequence.indices) {
            dashboardOptionWidgets = dashboardData.dashboardWidgetSequence[i]
            dashboardDisplaySections.add(dashboardOptionWidgets?.widget_name.toString())
            Log.e("array", dashboardDisplaySections.toString())
        }
        // view!! throws if the view was destroyed before the data arrived.
        var dashboardView = view!!
        // Removes the old sections so that a re-render does not stack copies.
        dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout).removeAllViews()
        // User type "3" gets the team-capable sections; every other value, a missing one included,
        // gets the personal set.
        var userType = SharedPreferenceUtil.readString("user_type")
        if (userType == "3") {
            for (section in dashboardDisplaySections) {
                when (section) {
                    "My Learning" -> {
                        // A section is inflated only when it has content, so a missing layout
                        // later on means the section was skipped.
                        if (data.mycourseList.size != 0) {
                            val myLearningView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_my_learning_layout,
                                null
                            )
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(myLearningView)
                            showMyLearning(data.mycourseList, data.totalCourses)
                        }
                    }
                    "My Progress/Team Progress" -> {
                        // The section is added when any own or team count is not "0"; a null count
                        // also passes. It starts on the own-progress tab.
                        if (data.myProgress.completed != "0" || data.myProgress.inProgress != "0" || data.myProgress.notCompleted != "0" || data.myProgress.notStarted != "0" || data.teamProgrss.completed != "0" || data.teamProgrss.inProgress != "0" || data.teamProgrss.notCompleted != "0" || data.teamProgrss.notStarted != "0") {
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(
                                    layoutInflater.inflate(
                                        R.layout.dashboard_item_progress_layout,
                                        null
                                    )
                                )

                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.progressLayout).findViewById<ConstraintLayout>(R.id.teamProgressHeaderLayout).visibility = View.VISIBLE
                            // The header card background becomes the drawable that
                            // Utils.changeColorDrawable builds for white.
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.progressLayout).findViewById<ConstraintLayout>(R.id.teamProgressHeaderLayout).findViewById<ConstraintLayout>(R.id.cardViewTeamProgressHeaderLayout).background = Utils.changeColorDrawable(  requireActivity(),Color.WHITE)

                                updateMyProgress(data.myProgress,data.themeSettings) //myprogress
                            styleProgressTabs()
                        }
                        // Tab taps switch between own and team progress. The ?. calls skip this
                        // when the section was not added.
                        dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                            .findViewById<ConstraintLayout>(R.id.progressLayout)?.findViewById<TextView>(
                            R.id.txtMyProgress
                        )?.setOnClickListener {
                                refreshMyProgress(data,this,  it)
                        }
                        dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                            .findViewById<ConstraintLayout>(R.id.progressLayout)?.findViewById<TextView>(
                            R.id.txtTeamProgress
                        )?.setOnClickListener {
                            refreshTeamProgress(data,this,it)
                        }
                    }
                    "Upcoming Courses" -> {
                        if (data.upcomingCourseList.size != 0) {
                            val upcomingCourseView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_upcoming_course_layout,
                                null
                            )
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(upcomingCourseView)
                            showUpcomingCourses(data.upcomingCourseList, data.totalUpcomingCourse)
                        } else {
                            // With no upcoming courses the section is still added and shows the
                            // no-upcoming-courses text. findViewById on the whole view returns the
                            // first match, which is this section.
                            if (data.upcomingCourseList.size == 0 || data.upcomingCourseList.isNullOrEmpty()) {
                                val upcomingCourseView: View = layoutInflater.inflate(
                                    R.layout.dashboard_item_upcoming_course_layout,
                                    null
                                )
                                dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                    .addView(upcomingCourseView)
                                dashboardView.findViewById<TextView>(R.id.upcomingCoursesCaption).visibility =
                                    View.VISIBLE
                                dashboardView.findViewById<TextView>(R.id.tvNoUpcomingCourses).text =
                                    labelMap["no_upcoming_courses"]
                                dashboardView.findViewById<TextView>(R.id.tvNoUpcomingCourses).visibility =
                                    View.VISIBLE
                            }
                        }
                    }
                    "My Leaderboard" -> {
                        Log.e("IT", section)
                        // When leaderboards exist, the picker shows the first name and
                        // setupLeaderBoard draws its rankings. Otherwise the section shows the
                        // not-part-of-leaderboard text.
                        if (data.leaderBoards != null && data.leaderBoards!!.size != 0) {
                            val leaderboardView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_leaderboard_layout,
                                null
                            )
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(leaderboardView)
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.leaderBoardLayout).findViewById<TextInputLayout>(
                                R.id.edtSelectLeaderboardInputLayout
                            ).visibility = View.VISIBLE
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.leaderBoardLayout).findViewById<TextInputLayout>(
                                R.id.edtSelectLeaderboardInputLayout
                            ).hint = labelMap["select"]
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.leaderBoardLayout).findViewById<TextInputEditText>(
                                R.id.edtSelectLeaderboard
                            ).setText(data.leaderBoards?.get(0)?.leaderboardName)

                            setupLeaderBoard(
                                data.leaderBoards!!,
                                dashboardData.leaderboardList,
                                data.totalLeaderBoard
                            )
                        } else {
                            val leaderboardView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_leaderboard_layout,
                                null
                            )
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(leaderboardView)
                            dashboardView.findViewById<TextView>(R.id.tvNotPartOfLeaderboard).visibility =
                                View.VISIBLE
                            dashboardView.findViewById<TextView>(R.id.tvNotPartOfLeaderboard).text =
                                labelMap["no_leaderboard_for_u"]
                            dashboardView.findViewById<TextView>(R.id.LeaderBoardCaption).visibility =
                                View.VISIBLE
                        }
                    }
                    "Announcements" -> {
                        if (data.annoucementList.size != 0) {
                            val announcementView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_annoucement_layout,
                                null
                            )
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(announcementView)
                            renderAnnouncements(data.annoucementList, data.totalAnnoucement)
                        }
                    }
                    "Expiring Certificates" -> {
                        // Skipped only when own and team counts are all zero; otherwise the
                        // section starts on the own-certificates tab.
                        if ((data.certificateCount.aboutToExpire == 0 && data.certificateCount.validCertificate == 0 && data.certificateCount.expired == 0) && (data.teamCertificateCount.aboutToExpire == 0 && data.teamCertificateCount.validCertificate == 0 && data.teamCertificateCount.expired == 0)){

                        } else {

                            val expiringCertificateView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_expiring_certificate_layout,
                                null
                            )
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(expiringCertificateView)

                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateHeaderLayout).findViewById<ConstraintLayout>(R.id.cardViewExpiringCertificateHeaderLayout).background = Utils.changeColorDrawable(requireActivity(),Color.WHITE)
                             setupExpiringCertificateTitles()
                            updateExpiringCertificateCard(data.certificateCount,data.themeSettings)
                        }
                        // Tab taps switch between team and own certificates.
                        dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                            .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)?.findViewById<TextView>(
                            R.id.txtTeamExpiringCertificate
                        )?.setOnClickListener {
                            refreshTeamCertificates(data,this,it)
                        }
                        dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                            .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)?.findViewById<TextView>(
                            R.id.txtExpiringCertificate
                        )?.setOnClickListener {
                            refreshCertificates(this,data,it)
                        }
                    }
                    "Team Course Completions" -> {
                        // Loaded asynchronously; showTeamCourseCompletion adds its section when
                        // the result arrives.
                        loadTeamCourseCompletion()
                    }
                    else -> {

                    }
                }
            }
        } else {
            for (section in dashboardDisplaySections) {
                when (section) {
                    "My Learning" -> {
                        if (data.mycourseList.size != 0) {
                            val myLearningView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_my_learning_layout,
                                null
                            )
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(myLearningView)
                            showMyLearning(data.mycourseList, data.totalCourses)
                        }
                    }
                    "My Progress" -> {
                        // Personal users see only their own progress: the team tab is hidden, and
                        // the own tab gets the my_progress label.
                        if (data.myProgress.completed != "0" || data.myProgress.inProgress != "0" || data.myProgress.notCompleted != "0" || data.myProgress.notStarted != "0") {
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(
                                    layoutInflater.inflate(
                                        R.layout.dashboard_item_progress_layout,
                                        null
                                    )
                                )
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.progressLayout).findViewById<TextView>(
                                R.id.txtTeamProgress
                            ).visibility = View.GONE
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.progressLayout).findViewById<ConstraintLayout>(R.id.teamProgressHeaderLayout).visibility =
                                View.VISIBLE
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.progressLayout).findViewById<TextView>(
                                R.id.txtMyProgress
                            ).text = labelMap["my_progress"]
                            updateMyProgress(data.myProgress,data.themeSettings)
                        }
                    }
                    "Upcoming Courses" -> {
                        if (data.upcomingCourseList.size != 0) {
                            val upcomingCourseView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_upcoming_course_layout,
                                null
                            )
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(upcomingCourseView)
                            showUpcomingCourses(data.upcomingCourseList, data.totalUpcomingCourse)
                        } else {
                            if (data.upcomingCourseList.size == 0) {
                                val upcomingCourseView: View = layoutInflater.inflate(
                                    R.layout.dashboard_item_upcoming_course_layout,
                                    null
                                )
                                dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                    .addView(upcomingCourseView)
                                dashboardView.findViewById<TextView>(R.id.upcomingCoursesCaption).visibility =
                                    View.VISIBLE
                                dashboardView.findViewById<TextView>(R.id.tvNoUpcomingCourses).text =
                                    labelMap["no_upcoming_courses"]
                                dashboardView.findViewById<TextView>(R.id.tvNoUpcomingCourses).visibility =
                                    View.VISIBLE
                            }
                        }
                    }
                    "My Leaderboard" -> {
                        // For personal users a null leaderboard list adds no section at all, while
                        // an empty list shows the not-part-of-leaderboard text.
                        if (data?.leaderBoards != null) {
                            if (data?.leaderBoards!!.size != 0) {
                                val leaderboardView: View = layoutInflater.inflate(
                                    R.layout.dashboard_item_leaderboard_layout,
                                    null
                                )
                                dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                    .addView(leaderboardView)
                                dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                    .findViewById<ConstraintLayout>(R.id.leaderBoardLayout).findViewById<TextInputLayout>(
                                    R.id.edtSelectLeaderboardInputLayout
                                ).visibility = View.VISIBLE
                                dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                    .findViewById<ConstraintLayout>(R.id.leaderBoardLayout).findViewById<TextInputLayout>(
                                    R.id.edtSelectLeaderboardInputLayout
                                ).hint = labelMap["select"]
                                dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                    .findViewById<ConstraintLayout>(R.id.leaderBoardLayout).findViewById<TextInputEditText>(
                                    R.id.edtSelectLeaderboard
                                ).setText(data.leaderBoards?.get(0)?.leaderboardName)
                                setupLeaderBoard(
                                    data?.leaderBoards!!,
                                    dashboardData.leaderboardList,
                                    data.totalLeaderBoard
                                )
                            } else if (data?.leaderBoards!!.size == 0) {
                                val leaderboardView: View = layoutInflater.inflate(
                                    R.layout.dashboard_item_leaderboard_layout,
                                    null
                                )
                                dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                    .addView(leaderboardView)
                                dashboardView.findViewById<TextView>(R.id.tvNotPartOfLeaderboard).visibility =
                                    View.VISIBLE
                                dashboardView.findViewById<TextView>(R.id.tvNotPartOfLeaderboard).text =
                                    labelMap["no_leaderboard_for_u"]
                                dashboardView.findViewById<TextView>(R.id.LeaderBoardCaption).visibility =
                                    View.VISIBLE
                            }
                        }
                    }
                    "Announcements" -> {
                        if (data.annoucementList.size != 0) {
                            val announcementView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_annoucement_layout,
                                null
                            )
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(announcementView)
                            renderAnnouncements(data.annoucementList, data.totalAnnoucement)
                        }
                    }
                    "Expiring Certificates" -> {
                        // Shown when any own certificate count is non-zero; null counts also pass,
                        // since null is not 0.
                        if (data.certificateCount.aboutToExpire != 0 || data.certificateCount.validCertificate != 0 || data.certificateCount.expired != 0) {
                            val expiringCertificateView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_expiring_certificate_layout,
                                null
                            )
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(expiringCertificateView)

                            setupExpiringCertificateTitles()
                            // Non-team users get one certificate tab. The team tab is hidden, the
                            // own tab's background is tinted with the brand color, and its text is
                            // set to white. The cast requires that background to be a
                            // GradientDrawable.
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateHeaderLayout).findViewById<ConstraintLayout>(R.id.cardViewExpiringCertificateHeaderLayout).findViewById<TextView>(
                                R.id.txtTeamExpiringCertificate
                            ).visibility = View.GONE
                            (dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout).findViewById<TextView>(
                                R.id.txtExpiringCertificate
                            ).background as GradientDrawable).setTint(getBrandColor())
                            dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout).findViewById<TextView>(
                                R.id.txtExpiringCertificate
                            ).setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))

                            updateExpiringCertificateCard(data.certificateCount,data.themeSettings)
                        }
                    }
                    else -> {

                    }
                }
            }
        }

        // Shows the no-records text when none of the listed section layouts exists. The team
        // course completion strip arrives later and is not counted.
        if (userType == "3") {
            if (dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                    .findViewById<ConstraintLayout>(R.id.progressLayout) == null && dashboardView.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout) == null && dashboardView.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.announcementsLayout) == null && dashboardView.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.leaderBoardLayout) == null && dashboardView.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout) == null && dashboardView.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.myLearningLayout) == null
            ) {

                dashboardView.findViewById<TextView>(R.id.txtNoRecordFound).text =
                    labelMap["no_records_found"]
                dashboardView.findViewById<TextView>(R.id.txtNoRecordFound).visibility =
                    View.VISIBLE

            }
        } else {
            // For other users the list leaves out expiringCertificateLayout, so a certificates
            // section on its own does not count.
            if (dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                    .findViewById<ConstraintLayout>(R.id.progressLayout) == null && dashboardView.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout) == null && dashboardView.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.announcementsLayout) == null && dashboardView.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.leaderBoardLayout) == null
                && dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                    .findViewById<ConstraintLayout>(R.id.myLearningLayout) == null
            ) {
                dashboardView.findViewById<TextView>(R.id.txtNoRecordFound).text =
                    labelMap["no_records_found"]
                dashboardView.findViewById<TextView>(R.id.txtNoRecordFound).visibility =
                    View.VISIBLE

            }
        }

        // Repeats the check in the opposite sense. Any listed section ends the method, and
        // reaching the end sets the no-records text again, so the result matches the check above.
        if (userType == "3") {
            if (dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                    .findViewById<ConstraintLayout>(R.id.progressLayout) != null || dashboardView.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout) != null || dashboardView.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.announcementsLayout) != null || dashboardView.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.leaderBoardLayout) != null || dashboardView.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout) != null || dashboardView.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.myLearningLayout) != null
            ) {
                return
            }
        } else {
            if (dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                    .findViewById<ConstraintLayout>(R.id.progressLayout) != null || dashboardView.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout) != null || dashboardView.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.announcementsLayout) != null || dashboardView.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.leaderBoardLayout) != null
                || dashboardView.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                    .findViewById<ConstraintLayout>(R.id.myLearningLayout) != null
            ) {
                return
            }
        }
        dashboardView.findViewById<TextView>(R.id.txtNoRecordFound).text =
            labelMap["no_records_found"]
        dashboardView.findViewById<TextView>(R.id.txtNoRecordFound).visibility =
            View.VISIBLE
    }

    /**
     * Own-certificates tab tap. When all three own counts are zero, the card is hidden and the
     * no-record text shown; otherwise the card is drawn and the text hidden. fragment is this
     * fragment, and view is not read.
     */
    private fun refreshCertificates(
        fragment: DashboardFragment, dashboardData: NewDashboardData, view: View
    ) {
        fragment.setupExpiringCertificateTitles()
        if (dashboardData.certificateCount.aboutToExpire == 0 &&
            dashboardData.certificateCount.validCertificate == 0 &&
            dashboardData.certificateCount.expired == 0
        ) {
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
                .findViewById<CardView>(R.id.cvExpCertificate).visibility = View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
                .findViewById<TextView>(R.id.tvSuchNoRecord).visibility = View.VISIBLE
        } else {
            fragment.updateExpiringCertificateCard(dashboardData.certificateCount, dashboardData.themeSettings)
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
                .findViewById<TextView>(R.id.tvSuchNoRecord).visibility = View.GONE
        }
    }

    /**
     * Team counterpart of renderProgress. It sets progressState to 2 and labels the slices "0",
     * "1", "2" and "3", the last being not completed, where the own chart uses "4".
     * onValueSelected sends the tapped label to ReportDetailActivity.
     */
    private fun renderTeamProgress(
        showViews: Boolean, teamProgress: TeamProgrss, dashboardThemeSettings: ThemeSettings
    ) {
        progressState = 2
        if (showViews) {
            // Cleared and reset because the same chart may have been showing own progress.
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .clearAnimation()
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .clear()
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .description.isEnabled = false
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .holeRadius = 50f
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .setTransparentCircleRadius(55f)
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .legend.isEnabled = false
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .setHighlightPerTapEnabled(true)
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph).setTouchEnabled(true)
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .setDrawEntryLabels(false)
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .isRotationEnabled = false
            pieEntries = ArrayList()
            pieEntries.add(PieEntry(teamProgress.notStarted!!.toFloat(), "0"))
            pieEntries.add(PieEntry(teamProgress.inProgress!!.toFloat(), "1"))
            pieEntries.add(PieEntry(teamProgress.completed!!.toFloat(), "2"))
            pieEntries.add(PieEntry(teamProgress.notCompleted!!.toFloat(), "3"))

            val dataSet = PieDataSet(pieEntries, "")
            // Empty colors are replaced with defaults on the shared ThemeSettings before parsing,
            // listed in the same order as the slices.
            dashboardThemeSettings.notStartedColor =
                if (dashboardThemeSettings.notStartedColor.isEmpty()) "#FF3135" else dashboardThemeSettings.notStartedColor
            dashboardThemeSettings.inProgressColor =
                if (dashboardThemeSettings.inProgressColor.isEmpty()) "#FFC657" else dashboardThemeSettings.inProgressColor
            dashboardThemeSettings.completedColor =
                if (dashboardThemeSettings.completedColor.isEmpty()) "#5F921F" else dashboardThemeSettings.completedColor
            dashboardThemeSettings.notCompletedColor =
                if (dashboardThemeSettings.notCompletedColor.isEmpty()) "#A9A9A9" else dashboardThemeSettings.notCompletedColor
            dataSet.colors = arrayListOf(
                Color.parseColor(dashboardThemeSettings.notStartedColor),
                Color.parseColor(dashboardThemeSettings.inProgressColor),
                Color.parseColor(dashboardThemeSettings.completedColor),
                Color.parseColor(dashboardThemeSettings.notCompletedColor)
            )



            dataSet.valueTextColor = android.R.color.transparent
            dataSet.sliceSpace = 2f
            val pieData = PieData(dataSet)
            pieData.setValueFormatter(PercentFormatter())
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph).data = pieData
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph).invalidate()
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph).setOnChartValueSelectedListener(this)
        } else {
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph).visibility = View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtNotStarted)
            .setText(labelMap["not_started"].toString())
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtNotCompleted)
            .setText(labelMap["not_completed"].toString())
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtCompleted).setText(labelMap["completed"].toString())
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtInProgress)
            .setText(labelMap["in_progress"].toString())
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtNotStartedValue)
            .text = teamProgress.notStarted!!
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(
                R.id.txtCompletedValue
            ).text = teamProgress.completed!!
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtInProgressValue)
            .text = teamProgress.inProgress!!
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtNotCompletedValue)
            .text = teamProgress.notCompleted!!
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<CircleView>(R.id.dotColorNotStarted)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.notStartedColor))
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<CircleView>(R.id.dotColorCompleted)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.completedColor))
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<CircleView>(R.id.dotColorInProgress)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.inProgressColor))
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<CircleView>(R.id.dotColorNotCompleted)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.notCompletedColor))

        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<CircleView>(R.id.dotColorNotStarted)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.notStartedColor))
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<CircleView>(R.id.dotColorCompleted)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.completedColor))
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<CircleView>(R.id.dotColorInProgress)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.inProgressColor))
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<CircleView>(R.id.dotColorNotCompleted)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.notCompletedColor))

        // Legend containers open the team course report with codes that match the slice labels.
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<ConstraintLayout>(R.id.cltxtNotStarted)
            .setOnClickListener { buttonView: View ->
                onNotStartedTeamProgressClick(
                    teamProgress,
                    this,
                    buttonView
                )
            }
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<ConstraintLayout>(R.id.cltxtCompleted)
            .setOnClickListener { buttonView: View ->
                onCompletedTeamProgressClick(
                    teamProgress,
                    this,
                    buttonView
                )
            }
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<ConstraintLayout>(R.id.cltxtInProgress)
            .setOnClickListener { buttonView: View ->
                onInProgressTeamProgressClick(
                    teamProgress,
                    this,
                    buttonView
                )
            }
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<ConstraintLayout>(R.id.cltxtNotCompleted)
            .setOnClickListener { buttonView: View ->
                onTeamProgressNotStartedRecordClick(
                    teamProgress,
                    this,
                    buttonView
                )
            }
    }

    /**
     * Team-certificates tab tap. It draws the team chart when any team count is non-zero;
     * otherwise it hides the card and shows the no-record text. The team tab is marked as selected
     * in both cases.
     */
    private fun refreshTeamCertificates(
        dashboardData: NewDashboardData, fragment: DashboardFragment, view: View
    ) {
        if (dashboardData.teamCertificateCount.aboutToExpire != 0 ||
            dashboardData.teamCertificateCount.validCertificate != 0 ||
            dashboardData.teamCertificateCount.expired != 0
        ) {
            fragment.showTeamExpiringCertificates(dashboardData.teamCertificateCount, dashboardData.themeSettings)
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
                .findViewById<TextView>(R.id.tvSuchNoRecord).visibility = View.GONE
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
                .findViewById<CardView>(R.id.cvExpCertificate).visibility = View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
                .findViewById<TextView>(R.id.tvSuchNoRecord).visibility = View.VISIBLE
        }
        fragment.styleExpiringCertificateHeaders()
    }

    /**
     * Own-certificate legend handlers. Each forwards its sector code, and the other parameters are
     * not read.
     */
    private fun onExpiringCertificatesZeroClick(fragment: DashboardFragment, view: View) {
        fragment.onExpiringCertificatesClicked("0")
    }

    private fun onExpiringCertificatesOneClick(fragment: DashboardFragment, view: View) {
        fragment.onExpiringCertificatesClicked("1")
    }

    private fun onExpiringCertificatesTwoClick(fragment: DashboardFragment, view: View) {
        fragment.onExpiringCertificatesClicked("2")
    }

    /**
     * Own-progress tab tap. When all four counts equal "0", the card inside the header layout is
     * hidden and the no-records text shown; otherwise the own chart is drawn and its tab marked as
     * selected.
     */
    private fun refreshMyProgress(
        dashboardData: NewDashboardData, fragment: DashboardFragment, view: View
    ) {
        if (dashboardData.myProgress.completed == "0" &&
            dashboardData.myProgress.inProgress == "0" &&
            dashboardData.myProgress.notCompleted == "0" &&
            dashboardData.myProgress.notStarted == "0"
        ) {
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout).findViewById<ConstraintLayout>(R.id.teamProgressHeaderLayout)
                .findViewById<CardView>(R.id.cardView).visibility = View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<TextView>(R.id.tvNoRecords).visibility = View.VISIBLE
        } else {
            fragment.updateMyProgress(dashboardData.myProgress, dashboardData.themeSettings)
            fragment.styleProgressTabs()
        }
    }

    /**
     * Team-progress tab tap. When all four team counts are "0", the card is hidden and the
     * no-records text shown; otherwise the team chart is drawn and the team tab marked as
     * selected.
     */
    private fun refreshTeamProgress(
        dashboardData: NewDashboardData, fragment: DashboardFragment, view: View
    ) {
        if (dashboardData.teamProgrss.completed == "0" &&
            dashboardData.teamProgrss.inProgress == "0" &&
            dashboardData.teamProgrss.notCompleted == "0" &&
            dashboardData.teamProgrss.notStarted == "0"
        ) {
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout).findViewById<CardView>(R.id.cardView).visibility = View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<TextView>(R.id.tvNoRecords).visibility = View.VISIBLE
        } else {
            fragment.showTeamProgress(dashboardData.teamProgrss, dashboardData.themeSettings)
            fragment.styleProgressHeaders()
        }
    }

    fun changeTheme() {

    }

    /**
     * Team legend handlers. Each logs its count with !!, so a null count throws before the screen
     * opens, and then opens the team course report with its code.
     */
    private fun onNotStartedTeamProgressClick(
        teamProgress: TeamProgrss,
        fragment: DashboardFragment,
        view: View
    ) {
        Log.e("progress id", teamProgress.notStarted!!.toString())
        fragment.onTeamProgressClicked("0", "Users Courses")
    }

    private fun onInProgressTeamProgressClick(
        teamProgress: TeamProgrss,
        fragment: DashboardFragment,
        view: View
    ) {
        Log.e("progress id", teamProgress.inProgress!!.toString())
        fragment.onTeamProgressClicked("1", "Users Courses")
    }

    private fun onCompletedTeamProgressClick(
        teamProgress: TeamProgrss,
        fragment: DashboardFragment,
        view: View
    ) {
        Log.e("progress id", teamProgress.completed!!.toString())
        fragment.onTeamProgressClicked("2", "Users Courses")
    }

    /**
     * Used by the not-completed legend entry. It sends code "3", the same label as the team
     * not-completed slice.
     */
    private fun onTeamProgressNotStartedRecordClick(
        teamProgress: TeamProgrss,
        fragment: DashboardFragment,
        view: View
    ) {
        Log.e("progress id", teamProgress.notStarted!!.toString())
        fragment.onTeamProgressClicked("3", "Users Courses")
    }

    /**
     * Opens the leaderboard picker; fragment is this fragment.
     */
    private fun onSelectLeaderboardClicked(fragment: DashboardFragment, leaderBoards: ArrayList<MyLeaderBoard>, view: View) {
        fragment.showLeaderboardFilterDialog(leaderBoards)
    }

    // Shows the user's own expiring certificates tab as selected and the team tab as unselected
    private fun setupExpiringCertificateTitles() {
        (view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<TextView>(R.id.txtTeamExpiringCertificate).background as GradientDrawable)
            .setTint(ContextCompat.getColor(requireActivity(), R.color.white))
        // Tab titles are fixed English text, not labelMap entries.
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
    private fun updateExpiringCertificateCard(expiringCertificateData: CertificateCount, dashboardThemeSettings: ThemeSettings) {
        // Visibility is reset first, so a section hidden by an earlier all-zero payload can appear
        // again.
        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<CardView>(R.id.cvExpCertificate).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<ConstraintLayout>(R.id.layoutExpCertificateProgress).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<PieChart>(R.id.graphExpCertificate).visibility = View.VISIBLE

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
     * Maps 1 to 12 to three-letter English month names. Example: 3 gives "Mar". 0, 13 or any other
     * number gives an empty string, never null.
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

    /**
     * Takes a zero-based month, as Calendar.MONTH does: 0 gives January's short name and 11
     * December's, in the default locale. 12 passes the range check, and the lenient calendar rolls
     * it over to January of the next year. Values outside 0 to 12 give an empty string.
     */
    fun getMonthShortName(monthNumber: Int): String? {
        var monthName = ""
        if (monthNumber >= 0 && monthNumber < 13) {
            try {
                val cal = Calendar.getInstance()
                // The day is set to 1 first so a short month does not roll over into the next one.
                cal.set(Calendar.DAY_OF_MONTH, 1)
                cal.set(Calendar.MONTH, monthNumber)
                val monthDate: DateFormat = SimpleDateFormat("MMM")
                monthDate.calendar = cal
                monthName = monthDate.format(cal.getTime())
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return monthName
    }

    /**
     * Reports transcriptSelected, the same value that is sent as the TAB extra.
     */
    fun isTranscriptSelected(): Boolean {
        return transcriptSelected
    }

    /**
     * Fills the leaderboard section from the given lists, stores leaderboardList for later lookups
     * and shows the rankings of its first entry.
     */
    private fun setupLeaderBoard(leaderBoards: ArrayList<MyLeaderBoard>, leaderboardList: ArrayList<DashboardLeaderboard>, totalLeaderBoard: Int) {
        // With 6 or more leaderboards, the "see all" text takes the brand color and the
        // explore_all label.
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
        // These lookups search the whole view and return the first matching field, which is the
        // one inside the leaderboard section.
        view!!.findViewById<TextInputLayout>(R.id.edtSelectLeaderboardInputLayout).hint = labelMap["select"]

        // leaderBoards[0] throws IndexOutOfBoundsException for an empty list; renderDashboard
        // calls this only with a non-empty list.
        view!!.findViewById<TextInputEditText>(R.id.edtSelectLeaderboard).setText(leaderBoards[0].leaderboardName)
        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
            .findViewById<TextInputEditText>(R.id.edtSelectLeaderboard)
            .setOnClickListener { onSelectLeaderboardClicked(this, leaderBoards, it) }

        this.leaderboardList = leaderboardList
        // Shows the first leaderboard's rankings; the picker and the spinner switch to others by
        // id or position.
        showLeaderboard(leaderboardList[0].id.toString())
    }

    /**
     * Logs the user out while keeping the server address, the brand color and, unless
     * isAuthentication is true, the SSO flags and user name for the next login. Offline it only
     * shows a toast and changes nothing. The splash screen opens in handleLogoutResponse once the
     * server answers.
     */
    fun logoutApp(isAuthentication: Boolean) {

        if (requireActivity().isInternetAvailable()) {
            disableFCM()
            RealmDb().deleteRealmDatabases()

            // Read before SharedPreferenceUtil.clear() runs and written back after it.
            val baseUrl = SharedPreferenceUtil.getBaseUrl()
            val brandColor = SharedPreferenceUtil.getBrandColor()

            val username = SharedPreferenceUtil.getUsername()
            val ssoLogin = SharedPreferenceUtil.isSSOLoggedIn()
            val ssoUrl = SharedPreferenceUtil.isSSOURL()

            // Sent before the preferences are cleared, so the request still carries the device
            // and activity ids.
            logoutUser()

            OneSignal.setSubscription(false)
            SharedPreferenceUtil.clear()
            /* Reset course sort key*/
            SharedPreferenceUtil.remove("courses sort key")
            SharedPreferenceUtil.remove("catalog sort key")
            // Restored so the next login starts with the same server address and brand color.
            SharedPreferenceUtil.writeString("base_url", baseUrl)
            SharedPreferenceUtil.writeInt("brand_color", brandColor)

            SharedPreferenceUtil.setBool("logged_in", false)

            // A normal logout restores the SSO flags and user name that were set. An
            // authentication logout marks the SSO URL as set and SSO login as off.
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

        } else {
            val alertInternet = getString(R.string.internet_connection_required)
            Toast.makeText(requireActivity(), alertInternet, Toast.LENGTH_SHORT).show()
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement DashboardFragmentAttachedListener, or the cast throws
        // ClassCastException.
        attachedListener = context as DashboardFragmentAttachedListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // NewInstanceFactory.create builds a plain new instance without a ViewModelStore, so these
        // view models are recreated with the fragment and do not outlive a configuration change.
        dashboardViewModel = ViewModelProvider.NewInstanceFactory().create(DashboardViewModel::class.java)
        myLearningViewModel = ViewModelProvider.NewInstanceFactory().create(MyLearningViewModel::class.java)
        navigationItemsViewModel = ViewModelProvider.NewInstanceFactory().create(NavigationItemsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container; the fragment manager adds it.
        val dashboardView = inflater.inflate(R.layout.dashboard_layout, container, false)
        setHasOptionsMenu(false)

        return dashboardView
    }

    private val bannerCourseList get() = bannerCourses
    /**
     * Replaced by showTeamCourseCompletion and handed to the team completion adapter.
     */
    var teamCourseCompletionList = ArrayList<TeamCourseCompletion>()
    /**
     * Request parameters for loadTeamCourseCompletion; the same object is reused across calls.
     */
    var teamCourseCompletionJson = JSONObject()
    /**
     * Selects where a progress chart tap leads (1 or 2); see onValueSelected, which takes
     * certificateState (3 or 4) for the certificates chart.
     */
    val type: Int get() = progressState
    /**
     * Sent as the TAB extra when the transcript screen is opened from certificate taps.
     */
    var transcriptSelected = false
    var isRefreshing = false

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.clear()
    }

    // Calendar callbacks
    override fun onDayClick(date: Date) {
        Log.e("onDat Clicked:", date.toString())
    }

    override fun onDayLongClick(date: Date) {
        TODO("Not yet implemented")
    }

    override fun onRightButtonClick() {
        TODO("Not yet implemented")
    }

    override fun onLeftButtonClick() {
        TODO("Not yet implemented")
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onDetach() {
        super.onDetach()
        attachedListener = null
    }

    /**
     * Spinner selection: position indexes leaderboardList directly, and only an empty list is
     * guarded.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (leaderboardList.size != 0) {
            showLeaderboard(leaderboardList[position].id.toString())
        }
    }

    /** Progress **/
    override fun onProgressClicked(id: String) {
        // graph is the progress chart, found by id through the synthetic view import. It is
        // disabled before the screen opens, and its highlight is cleared afterwards.
        graph.isEnabled = false
        graph.visibility = View.VISIBLE
        Log.e("clicked here", "line no 1504")
        val mProgressIntent: Intent =
            Intent(activity, MyProgressActivity::class.java)
        // Only ids "0" to "4" set the progress extra; any other id still starts the activity
        // without it.
        when (id) {
            "0" -> {
                mProgressIntent!!.putExtra(getString(R.string.intent_progress), "0")
            }
            "1" -> {
                mProgressIntent!!.putExtra(getString(R.string.intent_progress), "1")
            }
            "2" -> {
                mProgressIntent!!.putExtra(getString(R.string.intent_progress), "2")
            }
            "3" -> {
                mProgressIntent!!.putExtra(getString(R.string.intent_progress), "3")
            }
            "4" -> {
                mProgressIntent!!.putExtra(getString(R.string.intent_progress), "4")
            }
        }
        startActivity(mProgressIntent)
        swipeRefreshLayout.isRefreshing = false
        graph.highlightValue(null)
        // Handler() without a looper uses the current thread's looper, here the main thread. The
        // chart is disabled again 2000 ms later.
        Handler().postDelayed({ disablePieChartLater() }, 2000)
    }
    /** Expiring **/
    override fun onExpiringCertificatesClicked(id: String) {
        // Own certificate legend taps open the transcript screen in profile mode with the TAB flag
        // and a sector code from "0" to "2". Any other id sends no sector.
        graph.isEnabled = false
        graph.visibility = View.VISIBLE
        Log.e("clicked here", "line no 1504")
        val intent = Intent(activity, TranscriptDetailScreenActivity::class.java)
        intent.putExtra("From", "Profile")
        intent.putExtra("TAB", transcriptSelected)
        when (id) {
            "0" -> {
                intent.putExtra("sector", "0")
            }
            "1" -> {
                intent.putExtra("sector", "1")
            }
            "2" -> {
                intent.putExtra("sector", "2")
            }
        }
        startActivity(intent)
        swipeRefreshLayout.isRefreshing = false
        graph.highlightValue(null)
        Handler().postDelayed({ disablePieChart() }, 2000)
    }

    /**
     * Team progress legend taps open ReportDetailActivity with the given report type and a code
     * from "0" to "3".
     */
    override fun onTeamProgressClicked(id: String, reportType: String) {
        graph.isEnabled = false
        graph.visibility = View.VISIBLE
        Log.e("clicked here", "line no 1504")
        val mProgressIntent: Intent =
            Intent(activity, ReportDetailActivity::class.java)
        mProgressIntent!!.putExtra(AppConstants.REPORT_TYPE, reportType)
        when (id) {
            "0" -> {
                mProgressIntent!!.putExtra(getString(R.string.intent_progress), "0")
            }
            "1" -> {
                mProgressIntent!!.putExtra(getString(R.string.intent_progress), "1")
            }
            "2" -> {
                mProgressIntent!!.putExtra(getString(R.string.intent_progress), "2")
            }
            "3" -> {
                mProgressIntent!!.putExtra(getString(R.string.intent_progress), "3")
            }
        }
        startActivity(mProgressIntent)
        swipeRefreshLayout.isRefreshing = false
        graph.highlightValue(null)
        Handler().postDelayed({ disablePieChartLater() }, 2000)
    }

    /**
     * Team certificate legend taps open the certificate report with a code from "0" to "2".
     */
    override fun onTeamExpiringCertificatesClicked(id: String, reportType: String) {
        graph.isEnabled = false
        graph.visibility = View.VISIBLE
        Log.e("clicked here", "line no 1504")
        val mProgressIntent: Intent =
            Intent(activity, FilterUsersCertificateReportActivity::class.java)
        when (id) {
            "0" -> {
                mProgressIntent!!.putExtra(getString(R.string.intent_progress), "0")
            }
            "1" -> {
                mProgressIntent!!.putExtra(getString(R.string.intent_progress), "1")
            }
            "2" -> {
                mProgressIntent!!.putExtra(getString(R.string.intent_progress), "2")
            }
        }
        startActivity(mProgressIntent)
        swipeRefreshLayout.isRefreshing = false
        graph.highlightValue(null)
        Handler().postDelayed({ disablePieChart() }, 2000)
    }

    /**
     * Called for slice taps on every chart. The entry is looked up in the progress chart's data:
     * if it is there, progressState decides; otherwise certificateState does. Example: a tap on
     * the team certificates chart is not in the progress data, so with certificateState 4 the
     * tapped label goes to ReportDetailActivity as a certificate report.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        graph.isEnabled = false
        // The cast throws for a null entry or for an entry that is not a PieEntry.
        val pieEntry = e as PieEntry
        // A progress chart without data gives an empty list, so every tap then counts as a
        // certificate tap.
        val type = if (e in graph.data?.dataSet?.entries.orEmpty()) progressState else certificateState
        graph.visibility = View.VISIBLE
        Log.e("label==", pieEntry.label)
        if (type == 1) {
            val mProgressIntent = Intent(activity, MyProgressActivity::class.java)
            // Own progress taps send the slice label as the status code; a tap on the completed
            // slice sends "2".
            mProgressIntent.putExtra(getString(R.string.intent_progress), pieEntry.label)
            startActivity(mProgressIntent)
        } else if (type == 2) {
            val mProgressIntent = Intent(activity, ReportDetailActivity::class.java)
            // Team progress taps send the label with report type "Users Courses"; the
            // not-completed slice sends "3".
            mProgressIntent.putExtra(AppConstants.REPORT_TYPE, "Users Courses")
            mProgressIntent.putExtra(getString(R.string.intent_progress), pieEntry.label)
            startActivity(mProgressIntent)
        } else if (type == 3) {
            // Own certificate taps (3) open the transcript without the slice label.
            val intent = Intent(activity, TranscriptDetailScreenActivity::class.java)
            intent.putExtra("From", "Profile")
            intent.putExtra("TAB", transcriptSelected)
            startActivity(intent)

        } else if (type == 4) {
            // Team certificate taps send the label with report type "Users Certifications": valid
            // "2", expired "0", about to expire "1".
            val mProgressIntent = Intent(activity, ReportDetailActivity::class.java)
            mProgressIntent.putExtra(AppConstants.REPORT_TYPE, "Users Certifications")
            mProgressIntent.putExtra(getString(R.string.intent_progress), pieEntry.label)
            startActivity(mProgressIntent)
        }
        swipeRefreshLayout.isRefreshing = false
        graph.highlightValue(null)
        Handler().postDelayed({ disablePieChartLater() }, 2000)
    }

    override fun onNothingSelected() {

    }

    /**
     * Order matters: the progress bar and labelMap must exist before initializeViews, which uses
     * both.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        loadingProgressBar = LoadingProgressBar(activity)
        // The spinner runs until the first dashboard result stops it.
        swipeRefreshLayout.isRefreshing = true
        labelMap = Utils.getLabelMap(requireActivity())
        initializeViews()
    }

    fun updateLoginHistory() {
        // The fragment is the lifecycle owner here, so the handler stops with this fragment.
        navigationItemsViewModel.loginHistory.observe(this) { history ->
            onLoginHistoryResult(history)
        }
    }

    /**
     * Each resume rechecks the login history, hides the calendar until new data arrives, reloads
     * the whole dashboard and reattaches the tab and search listeners.
     */
    override fun onResume() {
        super.onResume()
        updateLoginHistory()
        // Nested synthetic lookup of the progress section, which is null when the section is not
        // inflated.
        if (dashboardMainLayout.progressLayout != null) {
            dashboardMainLayout.progressLayout.invalidate()
        }
        calendarMainLayout.visibility = View.GONE
        refreshDashboard()
        // Replaces the listeners set earlier. The schedule tab restyles and reloads the schedule,
        // the catalog tab does the same for the catalog, and search opens GlobalSearchActivity.
        txtMySchedule.setOnClickListener {
            onLogoutClick(it)
        }
        txtCatalog.setOnClickListener {
            onCatalogButtonClick(it)
        }
        edtGlobalSearch.setOnClickListener {
            onSearchClick(it)
        }
    }

    // Pager adapter for the banner slides, showing at most 10 courses
    private inner class BannerPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        /**
         * Caps the pager at 10 pages. Example: 14 banner courses give 10 pages, and 7 give 7.
         */
        override fun getItemCount(): Int {
            if (bannerCourseList?.size!! > 10) {
                return 10
            }
            return bannerCourseList?.size!!
        }

        override fun createFragment(position: Int): Fragment {
            // bannerFragment ends up pointing at the last page created.
            val fragment = BannerSlidePageFragment()
            bannerFragment = fragment
            val bundle = Bundle()
            bannerCourseList?.size!!
            try {
                // Each page receives its position, its course and the source marker. An exception
                // leaves the bundle with whatever was put into it before the failure.
                bundle.putInt("position", position)
                bundle.putParcelable("course", bannerCourseList[position])
                bundle.putString("coursesFrom", bannerCourseFrom)
            } catch (e: Exception) {
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
