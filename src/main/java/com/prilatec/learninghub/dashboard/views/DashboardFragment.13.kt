package com.prilatec.learninghub.dashboard.views

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.DashBoardGridAdapter
import com.prilatec.learninghub.adapters.ExpiringCertificateAdapter
import com.prilatec.learninghub.adapters.ProgressAdapter
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.dashboard.BannerCourse
import com.prilatec.learninghub.models.dashboard.DashboardLeaderboard
import com.prilatec.learninghub.models.dashboard.TeamCourseCompletion
import com.prilatec.learninghub.models.profile.CertificateAdapter
import com.prilatec.learninghub.models.profile.ProfileDetailData
import com.prilatec.learninghub.myprogress.views.MyProgressActivity
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.profile.TranscriptDetailScreenActivity
import com.prilatec.learninghub.reports.views.FilterUsersCertificateReportActivity
import com.prilatec.learninghub.reports.views.ReportDetailActivity
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.Utils
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.marcohc.robotocalendar.RobotoCalendarView
import java.util.Date
import kotlinx.android.synthetic.main.fragment_dashboard.*
import kotlinx.android.synthetic.main.fragment_dashboard.view.*
import org.json.JSONObject

class DashboardFragment : Fragment(), AdapterView.OnItemSelectedListener,
    OnChartValueSelectedListener, ProgressAdapter.ProgressAdapterClickListener,
    ExpiringCertificateAdapter.ExpiringCertificateAdapterClickListener,
    RobotoCalendarView.RobotoCalendarListener {
    lateinit var profileDetailData: ProfileDetailData
    private lateinit var loadingProgressBar: LoadingProgressBar
    private var attachedListener: DashboardFragmentAttachedListener? = null
    private var bannerCourseList = ArrayList<BannerCourse>()
    var teamCourseCompletionList = ArrayList<TeamCourseCompletion>()
    var teamCourseCompletionJson = JSONObject()
    lateinit var bannerFragment: BannerSlidePageFragment
    lateinit var labelMap: HashMap<String, String>
    private var leaderboardList = ArrayList<DashboardLeaderboard>()
    private lateinit var bannerCourses: String
    /**
     * Selects where a chart tap leads; see onValueSelected for the values 1 to 4.
     */
    var type = 1
    var adapter: DashBoardGridAdapter? = null
    lateinit var certificateAdapter: CertificateAdapter
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    var transcriptSelected = false
    var isRefreshing = false

    interface DashboardFragmentAttachedListener {
        fun onLearningWidgetClicked(title: String)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Clearing the menu hides the host activity's items while this fragment is shown.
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
        // Drops the listener on detach so the fragment no longer keeps a reference to the host.
        attachedListener = null
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes leaderboardList directly, so the selector's items must be in the same
        // order as the list; the size check skips selection events that arrive before any data is
        // loaded.
        if (leaderboardList.size != 0) {
            showLeaderboard(leaderboardList[position].id.toString())
        }
    }

    /** Progress **/
    override fun onProgressClicked(id: String) {
        graph.isEnabled = false
        graph.visibility = View.VISIBLE
        Log.e("clicked here", "line no 1504")
        val mProgressIntent: Intent? =
            Intent(activity, MyProgressActivity::class.java)
        // Only ids "0" to "3" set the progress extra; any other id still starts the activity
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
        }
        startActivity(mProgressIntent)
        swipeRefreshLayout.isRefreshing = false
        graph.highlightValue(null)
        Handler().postDelayed({ disablePieChartLater(this) }, 2000)
    }
    /** Expiring **/
    override fun onExpiringCertificatesClicked(id: String) {
        graph.isEnabled = false
        graph.visibility = View.VISIBLE
        Log.e("clicked here", "line no 1504")
        val intent = Intent(activity, TranscriptDetailScreenActivity::class.java)
        intent.putExtra("From", "Profile")
        intent.putExtra("TAB", transcriptSelected)
        // Only ids "0" to "2" set the sector extra; any other id opens the transcript without it.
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
        Handler().postDelayed({ disablePieChart(this) }, 2000)
    }

    override fun onTeamProgressClicked(id: String, reportType: String) {
        graph.isEnabled = false
        graph.visibility = View.VISIBLE
        Log.e("clicked here", "line no 1504")
        val mProgressIntent: Intent? =
            Intent(activity, ReportDetailActivity::class.java)
        // The report type is sent whatever the id, so the report screen always knows which report
        // to show.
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
        Handler().postDelayed({ disableGraphOnResume(this) }, 2000)
    }

    override fun onTeamExpiringCertificatesClicked(id: String, reportType: String) {
        graph.isEnabled = false
        graph.visibility = View.VISIBLE
        Log.e("clicked here", "line no 1504")
        val mProgressIntent: Intent? =
            Intent(activity, FilterUsersCertificateReportActivity::class.java)
        // Only ids "0" to "2" set the progress extra here, one fewer than the team progress
        // handler accepts.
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
        Handler().postDelayed({ disableGraphOnCreate(this) }, 2000)
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        // Turned off before the next screen starts so further taps on the chart are not handled
        // while it opens.
        graph.isEnabled = false
        // Assumes the chart only reports PieEntry values; a null or any other Entry type throws
        // here.
        val pieEntry = e as PieEntry
        graph.visibility = View.VISIBLE
        Log.e("label==", pieEntry.label)
        // type picks the destination: 1 opens my progress, 2 the users-courses report, 3 the
        // transcript, 4 the users-certifications report. Any other value opens nothing, but the
        // reset steps below still run.
        if (type == 1) {
            val mProgressIntent = Intent(activity, MyProgressActivity::class.java)
            mProgressIntent.putExtra(getString(R.string.intent_progress), pieEntry.label)
            startActivity(mProgressIntent)
        } else if (type == 2) {
            val mProgressIntent = Intent(activity, ReportDetailActivity::class.java)
            mProgressIntent.putExtra(AppConstants.REPORT_TYPE, "Users Courses")
            mProgressIntent.putExtra(getString(R.string.intent_progress), pieEntry.label)
            startActivity(mProgressIntent)
        } else if (type == 3) {
            val intent = Intent(activity, TranscriptDetailScreenActivity::class.java)
            intent.putExtra("From", "Profile")
            intent.putExtra("TAB", transcriptSelected)
            startActivity(intent)

        } else if (type == 4) {
            val mProgressIntent = Intent(activity, ReportDetailActivity::class.java)
            mProgressIntent.putExtra(AppConstants.REPORT_TYPE, "Users Certifications")
            mProgressIntent.putExtra(getString(R.string.intent_progress), pieEntry.label)
            startActivity(mProgressIntent)
        }
        swipeRefreshLayout.isRefreshing = false
        // Clearing the highlight means no slice is still selected on return, so the same slice can
        // be tapped again.
        graph.highlightValue(null)
        Handler().postDelayed({ disableGraphOnStop(this) }, 2000)
    }

    override fun onNothingSelected() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        loadingProgressBar = LoadingProgressBar(activity)
        // The refresh spinner is shown as soon as the view exists, before any data has been
        // requested.
        swipeRefreshLayout.isRefreshing = true
        labelMap = Utils.getLabelMap(requireActivity())
        initializeViews()
    }

    fun updateLoginHistory() {
        // The activity is the lifecycle owner here, so the observer stays registered until the
        // activity is destroyed, not just this fragment's view.
        navigationItemsViewModel.loginHistory.observe(requireActivity()) { history ->
            onLoginHistoryResult(this, history)
        }
    }

    override fun onResume() {
        super.onResume()
        updateLoginHistory()
        // The view lookup can yield null when the layout has no progressLayout, so it is checked
        // first.
        if (dashboardMainLayout.progressLayout != null) {
            dashboardMainLayout.progressLayout.invalidate()
        }
        calendarMainLayout.visibility = View.GONE
        // Reloads on every resume, so data is fresh again after returning from any screen opened
        // from this dashboard.
        refreshDashboard()
        txtMySchedule.setOnClickListener {
            onLogoutClick(this, it)
        }
        txtCatalog.setOnClickListener {
            onCatalogButtonClick(this, it)
        }
        edtGlobalSearch.setOnClickListener {
            onSearchClick(this, it)
        }
    }

    // Pager adapter for the banner slides, showing at most 10 courses
    private inner class BannerPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        override fun getItemCount(): Int {
            // Caps the pager at ten pages: 14 banner courses give 10 slides, 3 give 3, and an
            // empty list gives none.
            if (bannerCourseList?.size!! > 10) {
                return 10
            }
            return bannerCourseList?.size!!
        }

        override fun createFragment(position: Int): Fragment {
            val fragment = BannerSlidePageFragment()
            // Holds the page created most recently, which need not be the one on screen, since the
            // pager can create pages ahead of the visible one.
            bannerFragment = fragment
            val bundle = Bundle()
            bannerCourseList?.size!!
            try {
                bundle.putInt("position", position)
                // position is always below getItemCount, which never exceeds the list size, so the
                // index stays in range as long as the list is not shrunk while the pager is
                // showing.
                bundle.putParcelable("course", bannerCourseList[position] as Parcelable)
                bundle.putString("coursesFrom", bannerCourses)
            } catch (e: Exception) {
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
