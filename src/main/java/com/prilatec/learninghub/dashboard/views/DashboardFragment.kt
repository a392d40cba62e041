package com.prilatec.learninghub.dashboard.views

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.DashBoardGridAdapter
import com.prilatec.learninghub.adapters.ExpiringCertificateAdapter
import com.prilatec.learninghub.adapters.HorizontalAnnouncementAdapter
import com.prilatec.learninghub.adapters.MyCourseAdapter
import com.prilatec.learninghub.adapters.ProgressAdapter
import com.prilatec.learninghub.adapters.UpComingCourseAdapter
import com.prilatec.learninghub.announcements.views.AnnouncementActivity
import com.prilatec.learninghub.announcements.views.AnnouncementDetailsActivity
import com.prilatec.learninghub.classroom.view.CourseSessionListActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dashboard.viewmodels.DashboardViewModel
import com.prilatec.learninghub.dialogs.AdminRequestDialog
import com.prilatec.learninghub.dialogs.CourseInfoDialog
import com.prilatec.learninghub.learningpath.view.LearningPathDetailActivity
import com.prilatec.learninghub.models.announcemement.Announcement
import com.prilatec.learninghub.models.dashboard.BannerCourse
import com.prilatec.learninghub.models.dashboard.CatalogCalendarModel
import com.prilatec.learninghub.models.dashboard.DashboardLeaderboard
import com.prilatec.learninghub.models.dashboard.MyScheduleCalendarModel
import com.prilatec.learninghub.models.dashboard.TeamCourseCompletion
import com.prilatec.learninghub.models.mycourse.Course
import com.prilatec.learninghub.models.profile.CertificateAdapter
import com.prilatec.learninghub.models.profile.ProfileDetailData
import com.prilatec.learninghub.models.upcommingcourse.Course as UpComingCourse
import com.prilatec.learninghub.mycourses.viewmodels.MyLearningViewModel
import com.prilatec.learninghub.mycourses.views.CourseDetailsActivity
import com.prilatec.learninghub.mycourses.views.MyCoursesFragment
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.upcomingcourses.views.UpComingCourseActivity
import com.prilatec.learninghub.utils.Utils
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.marcohc.robotocalendar.RobotoCalendarView
import org.json.JSONObject

class DashboardFragment : Fragment(), AdapterView.OnItemSelectedListener, OnChartValueSelectedListener, ProgressAdapter.ProgressAdapterClickListener, ExpiringCertificateAdapter.ExpiringCertificateAdapterClickListener, RobotoCalendarView.RobotoCalendarListener {

    private lateinit var loadingProgressBar: LoadingProgressBar
    lateinit var bannerFragment: BannerSlidePageFragment
    private lateinit var myLearningViewModel: MyLearningViewModel
    lateinit var certificateAdapter: CertificateAdapter
    private lateinit var dashboardViewModel: DashboardViewModel
    private var leaderboardList: ArrayList<DashboardLeaderboard> = ArrayList()
    private var selectedPosition: Int? = null
    lateinit var labelMap: HashMap<String, String>
    private var dashBoardGridAdapter: DashBoardGridAdapter? = null
    private var isDataLoaded: Boolean = false
    private var upcomingCourses: ArrayList<UpComingCourse> = ArrayList()
    private var pieEntries: ArrayList<PieEntry> = ArrayList()
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    private var bannerCourses: ArrayList<BannerCourse> = ArrayList()
    private lateinit var selectedDate: String
    private lateinit var myScheduleCalendarModel: MyScheduleCalendarModel
    private lateinit var catalogCalendarModel: CatalogCalendarModel
    private var requestJson: JSONObject = JSONObject()
    lateinit var profileDetailData: ProfileDetailData
    private var teamCourseCompletions: ArrayList<TeamCourseCompletion> = ArrayList()
    private var isCalendarLoaded: Boolean = false
    private var progressState: Int = 1
    private var searchQuery: String = ""
    private lateinit var dialog: Dialog
    private var attachedListener: DashboardFragmentAttachedListener? = null

    private val myLearningListener = object : MyCourseAdapter.MyCourseAdapterListener {
        override fun onCourseClicked(course: Course) {
            // Items flagged addSeeAllView are the "see all" tile rather than a real course, so
            // they switch to the full course list instead.
            if (!course.addSeeAllView) {
                // A type of "3" opens the learning path screen; any other type, including null,
                // opens the plain course details screen.
                val intent: Intent = if (course.type?.equals("3") == true) Intent(context, LearningPathDetailActivity::class.java) else Intent(context, CourseDetailsActivity::class.java)
                intent.putExtra("course state", "enrolled")
                intent.putExtra("course_model", course)
                intent.putExtra("courseId", course.id.toString())
                intent.putExtra("load fragment", "dashboard fragment")
                // Request code 10101 identifies this launch when its result comes back to the
                // fragment.
                startActivityForResult(intent, 10101)
                // An enter animation of 0 means only the outgoing slide to the left plays.
                activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
            } else {
                (activity as NavigationActivity).supportFragmentManager.beginTransaction()
                        .replace(R.id.frame_container, MyCoursesFragment(), labelMap["my_courses"]).commit()
                // labelMap must hold "my_courses" here, otherwise the non-null assertion throws.
                attachedListener?.onLearningWidgetClicked(labelMap["my_courses"]!!)
                (this@DashboardFragment.activity as NavigationActivity).findViewById<View>(R.id.toolbar)
                        .findViewById<TextView>(R.id.txtHeaderTitle).text =
                        labelMap["my_courses"]
            }
        }

        override fun showCourseInfo(course: Course, progressbarPercentageValue: String) {
            // CourseInfoDialog needs a host activity, and requireActivity() would throw once the
            // fragment is detached.
            if (activity != null) {
                val dialog: Dialog = CourseInfoDialog(requireActivity(), course, progressbarPercentageValue)
                val window: Window?
                val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
                // Starting from the dialog's current attributes means only width and height
                // change.
                layoutParams.copyFrom(dialog.window?.attributes)

                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

                // The 60 px inset on a transparent background keeps a margin on every side even
                // though the width is MATCH_PARENT.
                val window1 = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)

                dialog.window!!.setBackgroundDrawable(window1)

                // The layout params are assigned after show(), once the dialog's window has been
                // shown.
                dialog.show()
                window = dialog.window
                window?.attributes = layoutParams
            }
        }

        override fun showAdminRequestDialog(course: Course) {
            // The admin request dialog is shown only while attached and when the course has an id.
            activity?.let { activity ->
                course.id?.let {
                    AdminRequestDialog(activity, it.toString(), false, AdminRequestListener(this@DashboardFragment)).show()
                }
            }
        }

        override fun enrollButtonClicked(course: Course, position: Int) {
            // Single and multi session courses go to the session list, others are re-enrolled directly
            when (course.type) {
                "1", "2" -> startCourseSessionList(course)
                else -> {
                    reEnrollCourse(course.id.toString(), "")
                }
            }
        }

        private fun startCourseSessionList(course: Course) {
            val intent = Intent(requireActivity(), CourseSessionListActivity::class.java)
            intent.putExtra("course_model", course)
            // Marks the session list as opened for re-enrolment rather than a first enrolment.
            intent.putExtra("is_re_enroll", true)
            intent.putExtra("load fragment", "dashboard fragment")
            startActivity(intent)
            activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
        }
    }

    private val upcomingCourseListener = object : UpComingCourseAdapter.UpComingCourseAdapterListener {
        override fun onUpcomingCourseSelected(course: UpComingCourse) {
            if (!course.addSeeAllView) {
                val intent = Intent(activity, CourseDetailsActivity::class.java)
                // The extras are keyed by string resources, so the receiving screen has to read
                // them with the same resource keys.
                intent.putExtra(getString(R.string.course_id), course.id)
                intent.putExtra(getString(R.string.from_upcoming), true)
                startActivity(intent)
                requireActivity()
            } else {
                val intent = Intent(activity, UpComingCourseActivity::class.java)
                startActivity(intent)
                // If the fragment is detached after starting the activity, return early so
                // requireActivity() below does not throw.
                activity ?: return
            }
            requireActivity().overridePendingTransition(0, R.anim.fab_slide_out_to_left)
        }
    }

    private val announcementListener = object : HorizontalAnnouncementAdapter.HorizontalAnnouncementAdapterClickListener {
        override fun onAnnouncementSelected(announcement: Announcement) {
            if (!announcement.addSeeAllView) {
                val intent = Intent(activity, AnnouncementDetailsActivity::class.java)
                intent.putExtra(getString(R.string.announcement_object), announcement.id)
                // The announcement must have a non-null file, or the assertion throws.
                val mimeType = Utils.getMimeType(announcement.file!!)
                // A null or empty mime type is sent as "noMedia".
                intent.putExtra(getString(R.string.mimeType), if (mimeType.isNullOrEmpty()) "noMedia" else mimeType)
                // Request code 100 identifies the announcement details launch when its result
                // returns.
                startActivityForResult(intent, 100)
            } else {
                val intent = Intent(activity, AnnouncementActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
            }
        }
    }

    /**
     * Lets the host learn that the "see all" tile replaced the dashboard with My Courses, passing
     * the label used as the screen title.
     */
    interface DashboardFragmentAttachedListener {
        fun onLearningWidgetClicked(title: String)
    }
}
