/*
 * Shows the user's enrolled courses in a paged RecyclerView that can switch between a list and a
 * grid, with status tabs, a search box, a sort dialog and a separate filter screen. Every request
 * parameter lives in one JSONObject, filterJson: status, sort key, search text, page, orientation
 * and filter fields. It is saved to shared preferences under "course_search_params" before opening
 * a course and read back by loadCourses and onActivityResult. loadCourses chooses one of three
 * fetch methods, and each one observes LiveData from MyLearningViewModel and adds its rows to the
 * shared courses list that every MyCourseAdapter is built on. Scroll listeners request further
 * pages, and resetPagination must run before any fresh first-page load because the fetches append
 * to the list.
 */
package com.prilatec.learninghub.mycourses.views

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.MyCourseAdapter
import com.prilatec.learninghub.catalog.views.CatalogDetailsActivity
import com.prilatec.learninghub.classroom.view.CourseSessionListActivity
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.CourseFilterActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.AdminRequestDialog
import com.prilatec.learninghub.dialogs.CourseInfoDialog
import com.prilatec.learninghub.dialogs.SortingOptionDialog
import com.prilatec.learninghub.learningpath.view.LearningPathDetailActivity
import com.prilatec.learninghub.models.mycourse.Course
import com.prilatec.learninghub.models.mycourse.MyCourse
import com.prilatec.learninghub.mycourses.viewmodels.MyLearningViewModel
import com.prilatec.learninghub.myprogress.views.MyProgressActivity
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.profile.view.ProfileDetailActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.WebServicesHelper
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.isTablet
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.activity_my_course.*

import okhttp3.OkHttpClient

import org.json.JSONObject

import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import kotlin.math.floor

/**
 * Implements MyCourseAdapter.MyCourseAdapterListener, so enroll taps, row taps, admin-request taps
 * and info taps from each row call the overrides near the end of the class.
 */
class MyCoursesFragment : Fragment(), MyCourseAdapter.MyCourseAdapterListener {

    private var argumentsRead = false
    /**
     * Request body shared by every fetch. Tabs, search, sort and the scroll listeners change it in
     * place. It is replaced as a whole when restored from preferences or when the filter screen
     * returns.
     */
    private var filterJson = JSONObject()
    /**
     * The single list passed as courseList to every MyCourseAdapter created here. The fetch
     * methods therefore change it in place and call notifyDataSetChanged instead of building a new
     * adapter.
     */
    private  var courses:ArrayList<Course> =ArrayList()
    /**
     * Set true when any fetch response arrives. The sort dialog, the filter menu item and
     * pull-to-refresh only act while it is true, and paths that start a new request set it false
     * first.
     */
    private  var isDataLoaded =false
    /**
     * Last response received. openFilter passes it to the filter screen as JSON, and it is the
     * non-null check before sorting or filtering.
     */
    private var myCourse: MyCourse? = null
    /**
     * "1" means list and "0" means grid. It is written to preferences under "catlog_mycourse_view"
     * and read back in onViewCreated to choose the starting layout.
     */
    private var viewMode = ""
    private var loadingProgressBar: LoadingProgressBar? = null
    /**
     * 1 for the list layout and 2 for the grid, matching the listType given to MyCourseAdapter in
     * setupRecyclerView.
     */
    var listTypeValue = 1
    /**
     * Card width in dp, set in onViewCreated from the tablet or phone size below and divided into
     * the RecyclerView width by updateSpanCount.
     */
    var columnWidth: Int = 0
    var CARD_VIEW_SIZE_TABLET = 380
    var CARD_VIEW_SIZE_PHONE = 170
    /**
     * Set by onConfigurationChanged and cleared by the global layout listener, so the span count
     * is recomputed once on the first layout after a configuration change.
     */
    var orientationChange = false
    /**
     * Either "SCREEN_ORIENTATION_PORTRAIT" or "SCREEN_ORIENTATION_LANDSCAPE" from
     * getScreenOrientation. It chooses the setupRecyclerView branch and whether the grid has 2 or
     * 3 columns.
     */
    var defaultOrientation = ""
    /**
     * Captured in onPrepareOptionsMenu so setOfflineViewVisible can hide the filter action while
     * the offline view is shown.
     */
    private var filterMenuItem: MenuItem? = null
    private var isMyProgress = false
    private lateinit var labelMap: HashMap<String, String>
    /**
     * Grid manager read by the grid scroll listeners each time they fire, so a reassignment here,
     * including one by updateSpanCount, is what they measure.
     */
    var layoutManager: GridLayoutManager? = null
    /**
     * List manager read by the list scroll listeners each time they fire.
     */
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * 1-based page number, copied into filterJson["page"] before each paged request.
     */
    var page = 1
    /**
     * Total row count reported by the server. Paging stops once courses.size equals it.
     */
    var totalCount = 0
    /**
     * Set false while a page request is pending and by resetPagination. Each successful response
     * sets it true again, so a burst of scroll events triggers at most one page request.
     */
    var pageLoad = true
    private lateinit var adapter: MyCourseAdapter
    /**
     * "" means All, "0" Not Started, "1" In Progress, "2" Completed and "4" Not Completed, as set
     * by the tab clicks and selectStatusTab.
     */
    private var courseStatus = ""
    private var defaultText = ""
    private lateinit var myLearningViewModel: MyLearningViewModel

    /**
     * Item decoration for an even grid. With includeEdge, spanCount 3 and spacing 30, columns get
     * left/right insets of 30/10, 20/20 and 10/30. Each inner gap is then 10+20 or 20+10, which is
     * 30, the same as the outer edges. Integer division rounds each inset down.
     */
    class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // The column is the adapter position modulo spanCount. For example, position 7 with 3
            // spans falls in column 1.
            val position = parent.getChildAdapterPosition(view)
            val column = position % spanCount
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                // Only the first row gets a top inset. Later rows are separated by the bottom
                // inset of the row above, so gaps are not doubled.
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // Without edges, spacing 30 and 3 spans give left/right insets of 0/20, 10/10 and
                // 20/0. The outer edges stay flush, and neighbouring insets still add up to 30.
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                // Every row after the first gets a top gap, and the first row sits flush with the
                // top.
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }

    /**
     * Builds a TrustManagerFactory with a null KeyStore, which in JSSE selects the platform's
     * default trust store. It then takes the first X509TrustManager, which throws
     * NoSuchElementException if there is none, and wraps it in a TLS SSLContext. The result is a
     * copy of WebServicesHelper's client that uses this socket factory and HttpsURLConnection's
     * default hostname verifier. onCreate passes it to AndroidNetworking.
     */
    private fun verifyingHttpClient(): OkHttpClient {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(null as KeyStore?)
        val trustManager = trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf(trustManager), null)
        return WebServicesHelper.getOkHttpClient().newBuilder()
            .sslSocketFactory(sslContext.socketFactory, trustManager)
            .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
            .build()
    }

    /**
     * Converts dp to pixels with the display density. For example, 170 dp at density 2.0 gives 340
     * px. requireActivity throws if the fragment is not attached.
     */
    private fun dpToPx(dp: Int): Float {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        return dp * displayMetrics.density
    }

    /**
     * Maps the stored sort label to a key from "1" to "4" by comparing it with the label texts in
     * labelMap, so the stored value must be the display text. A null or unmatched value keeps "1",
     * and a missing label becomes the string "null". The method also clears searchText and writes
     * the current page.
     */
    private fun putSortParameters() {
        val coursesSortKey = SharedPreferenceUtil.getCoursesSortKey()
        var sortKey = "1"
        when (coursesSortKey) {
            labelMap["learner_a_to_z"].toString() -> sortKey = "1"
            labelMap["learner_z_to_a"].toString() -> sortKey = "2"
            labelMap["latest_enrolled_first"].toString() -> sortKey = "3"
            labelMap["earliest_enrolled_first"].toString() -> sortKey = "4"
        }
        filterJson.put("sortKey",sortKey)
        filterJson.put("searchText","")
        filterJson.put("page",page)
    }

    /**
     * Greys all five tab labels and hides their underline views. selectStatusTab calls it before
     * highlighting the chosen tab.
     */
    private fun resetStatusTabColors() {
        txtAll.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorLightThemeSubTextColor))
        txtCompleted.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorLightThemeSubTextColor))
        txtInProgress.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorLightThemeSubTextColor))
        txtNotStarted.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorLightThemeSubTextColor))
        txtNotCompleted.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorLightThemeSubTextColor))

        viewAll.visibility = View.INVISIBLE
        viewCompleted.visibility = View.INVISIBLE
        viewInProgress.visibility = View.INVISIBLE
        viewNotStarted.visibility = View.INVISIBLE
        viewNotCompleted.visibility = View.INVISIBLE
    }

    /**
     * Shows either the course list or the no-data text, never both. Hiding the list also sets the
     * "record_not_found" label.
     */
    private fun setListVisible(visible: Boolean) {
        recyclerViewMyCourses.visibility = if (visible) View.VISIBLE else View.GONE
        tvMyCourseNoData.visibility = if (visible) View.GONE else View.VISIBLE
        if (!visible)
            tvMyCourseNoData.text = labelMap["record_not_found"]
    }

    /**
     * Shows the host's offlineContent and hides its main container, or the reverse. Only
     * MyProgressActivity, CatalogDetailsActivity and NavigationActivity are handled; with any
     * other host only the menu item changes.
     */
    private fun setOfflineViewVisible(visible: Boolean) {

        when (requireActivity()) {
            is MyProgressActivity -> {
                (requireActivity() as MyProgressActivity).findViewById<RelativeLayout>(R.id.offlineContent).visibility =
                    if (visible) View.VISIBLE else View.GONE
                (requireActivity() as MyProgressActivity).findViewById<FrameLayout>(R.id.flMyProgress).visibility =
                    if (visible) View.GONE else View.VISIBLE
            }
            is CatalogDetailsActivity -> {
                (requireActivity() as CatalogDetailsActivity).findViewById<RelativeLayout>(R.id.offlineContent).visibility =
                    if (visible) View.VISIBLE else View.GONE
                (requireActivity() as CatalogDetailsActivity).findViewById<FrameLayout>(R.id.frameLayout).visibility =
                    if (visible) View.GONE else View.VISIBLE
            }
            is NavigationActivity -> {
                (requireActivity() as NavigationActivity).findViewById<RelativeLayout>(R.id.offlineContent).visibility =
                    if (visible) View.VISIBLE else View.GONE
                (requireActivity() as NavigationActivity).findViewById<FrameLayout>(R.id.frameLayout).visibility =
                    if (visible) View.GONE else View.VISIBLE
            }
        }

        // The filter action is hidden while the offline view shows and returns when it is hidden
        // again.
        filterMenuItem?.isVisible = !visible
    }


    /**
     * Shows the blocking progress bar and observes the re-enroll request with the fragment itself
     * as lifecycle owner. On success it clears the list and reloads page 1 with isRenroll true, so
     * the fetch hides this same progress bar when it answers. A failed status shows the
     * invalid-code label, and a null response only hides the progress.
     */
    private fun reEnrollCourse(courseId: String, accessCode: String) {
        loadingProgressBar?.showProgress()
        myLearningViewModel.reEnrollCourseRequest(courseId,accessCode).observe(this,
            Observer { res ->
                    loadingProgressBar?.hideProgress()
                if(res!=null){
                    if(res.status==true){

                        // The list must be cleared first because every fetch appends to courses.
                        resetPagination()
                        loadCourses(false, true)
                        (activity as BaseActivity).showToastShort(res.message ?: return@Observer)
                    }else{
                        (activity as BaseActivity).showToastShort(labelMap["please_enter_valid_subscription_code"]
                            ?: return@Observer)
                    }

                }
            })
    }


    /**
     * Picks the progress indicator from the two flags. A paged request that is not a re-enroll
     * shows the bottom progressbar. A first-page request that is not a re-enroll shows the swipe
     * spinner. A first-page re-enroll shows loadingProgressBar. Each call observes the LiveData
     * returned for this request.
     */
    private fun fetchMyCourses(isPaginationCall: Boolean, isRenroll: Boolean) {


        if (isPaginationCall && !isRenroll) progressbar.visibility = View.VISIBLE
        if (!isPaginationCall && !isRenroll) swipeRefreshLayout.isRefreshing = true
        if (!isPaginationCall && isRenroll) loadingProgressBar?.showProgress()
        println(">>>>>> ${arguments?.getString("progress_state") }")
        println(">>>>>> ${filterJson}")


        myLearningViewModel.getMyCoursesData(
            progressStatus =   arguments?.getString("progress_state") ?:"",
            requestJson = filterJson
        ).observe(
            viewLifecycleOwner,
            Observer { res ->
                setOfflineViewVisible(false)
                  if (!isPaginationCall && !isRenroll) swipeRefreshLayout.isRefreshing =
                    false
                if (isRenroll) loadingProgressBar?.hideProgress()
                // Marks data as loaded and re-enables swipe-to-refresh, which the scroll listeners
                // disable while a page loads.
                isDataLoaded = true
                swipeRefreshLayout.isEnabled = true
                if (isPaginationCall && !isRenroll) progressbar.visibility = View.GONE
                if (res != null) {
                    (activity as BaseActivity).supportActionBar?.title = labelMap["my_courses"]
                    layoutFilterSearch.visibility = View.VISIBLE
                    layoutCourseCatagory.visibility = View.VISIBLE
                    if (res.status == true) {
                        // The !! throws when a successful response has no totalCount. The search
                        // and sort fetches default it to 0 instead.
                        totalCount = res.totalCount!!
                        // Allows the scroll listeners to request the next page.
                        pageLoad = true
                        myCourse = res
                        println("my courses json ${myCourse?.courses?.size}")

                        val coursesInDB: List<Course>? = myCourse?.courses?.toList()
                        if (coursesInDB != null) {
                            println("arrr r r r r r  r" +Gson().toJson(myCourse?.courses))

                            // The whole page is appended when at least one of its rows is not
                            // already in courses under Course equality. If every row is already
                            // present, nothing is added.
                            if (!courses.containsAll(coursesInDB))  courses.addAll(
                                coursesInDB
                            )
                        }

                        Log.e("Page=",page.toString())
                        Log.e("Total Count=",res.totalCount.toString())
                        Log.e("course list count=",courses.size.toString())

                        // The list is shown first, then replaced by the empty text if nothing has
                        // been collected.
                        setListVisible(true)
                        if (courses.isNotEmpty()) {
                            recyclerViewMyCourses.adapter?.notifyDataSetChanged()
                        } else {
                            setListVisible(false)
                        }
                    } else {
                        // A failed status still stores the response so the sort and filter actions
                        // see data, but courses is left as it was and the empty text is shown.
                        myCourse = res
                        setListVisible(false)
                    }

                } else {
                    // A null response is treated as having no connection.
                    showOfflineIcon()
                    setOfflineViewVisible(true)
                }
            })
    }

    /**
     * Runs the search request. It first calls createSearchCourseParameters, which blanks sortKey
     * and writes the page into filterJson. Every caller passes filterJson as requestJson, so the
     * request carries those changes. Unlike the other fetches it does not touch the swipe spinner.
     */
    private fun fetchSearchedCourses(isPaginationCall: Boolean, requestJson: JSONObject, isRenroll: Boolean) {


        if (isPaginationCall && !isRenroll) progressbar.visibility = View.VISIBLE

        createSearchCourseParameters()
        myLearningViewModel.getSearchCoursesData(
            progressStatus =   arguments?.getString("progress_state") ?:"",
            requestJsonObject = requestJson
        ).observe(
            viewLifecycleOwner,
            Observer { res ->
                isDataLoaded = true

                if (isRenroll) loadingProgressBar?.hideProgress()
                if (isPaginationCall && !isRenroll) progressbar.visibility = View.GONE
                if (null != res) {
                    layoutFilterSearch.visibility = View.VISIBLE

                    layoutCourseCatagory.visibility = View.VISIBLE
                    // A new search's results replace courses, and its later pages extend it. With
                    // a failed status, totalCount keeps its previous value, but a cleared list
                    // still leads to the empty state.
                    if (!isPaginationCall) courses.clear()
                    if (res.status == true) {
                        // A missing totalCount counts as 0, which leads to the empty state below.
                        totalCount = res.totalCount ?: 0
                        pageLoad = true
                        myCourse = res
                        // Rows are appended without a duplicate check. For example, page 1 with
                        // totalCount 12 gives 10 rows, and page 2 then adds the last 2.
                        if (null != myCourse?.courses && myCourse?.courses!!.isNotEmpty()) {
                            val coursesInDB: List<Course>? =
                                myCourse?.courses?.toList()
                            if (coursesInDB != null) for (i in coursesInDB.indices) courses.add( coursesInDB[i])
                        }
                    }
                    // A zero total clears the list, even of rows from earlier pages, and shows the
                    // empty text.
                    if (totalCount == 0) {
                        courses.clear()
                        setListVisible(false)
                    } else if (courses.size > 0) {
                        setListVisible(true)

                    } else {
                        setListVisible(false)
                    }

                    Log.e("Page=",page.toString())
                    Log.e("Total Count=",res.totalCount.toString())
                    Log.e("course list count=",courses.size.toString())

                    // The shared adapter is refreshed after the list is updated, whichever state
                    // was chosen.
                    recyclerViewMyCourses.adapter?.notifyDataSetChanged()
                    setOfflineViewVisible(false)
                } else {
                    showOfflineIcon()
                    setOfflineViewVisible(true)
                }
            })
    }


    /**
     * Runs the sorted request. putSortParameters first rewrites sortKey from preferences, clears
     * searchText and writes the page into filterJson, which is the requestJson that callers pass.
     */
    private fun fetchSortedCourses(isPaginationCall: Boolean, requestJson: JSONObject, isRenroll: Boolean) {

        if (isPaginationCall && !isRenroll) progressbar.visibility = View.VISIBLE
        if (!isPaginationCall && !isRenroll) swipeRefreshLayout.isRefreshing = true
        putSortParameters()


        myLearningViewModel.getSortedCoursesData(
            progressStatus =   arguments?.getString("progress_state") ?:"",
            requestJsonObject = requestJson
        ).observe(
            viewLifecycleOwner,
            Observer { res ->
                isDataLoaded = true
                swipeRefreshLayout.isEnabled = true
                if (isRenroll) loadingProgressBar?.hideProgress()
                 if (!isPaginationCall && !isRenroll) swipeRefreshLayout.isRefreshing = false
                // Clears the refresh spinner whatever the flags are, so a paged call or a
                // re-enroll also stops it.
                requireActivity().runOnUiThread {
                    swipeRefreshLayout.isRefreshing = false
                }
                if (isPaginationCall && !isRenroll) progressbar.visibility = View.GONE
                if (null != res) {
                    layoutFilterSearch.visibility = View.VISIBLE

                    layoutCourseCatagory.visibility = View.VISIBLE
                    if (res.status == true) {
                        // A missing totalCount counts as 0.
                        totalCount = res.totalCount ?: 0
                        pageLoad = true
                        myCourse = res
                        if (null != myCourse?.courses && myCourse?.courses!!.isNotEmpty()) {
                            val coursesInDB: List<Course>? =
                                myCourse?.courses?.toList()
                            // Rows already in the list are skipped, so an earlier response for the
                            // same page adds no duplicates.
                            if (coursesInDB != null) for (i in coursesInDB.indices) if (!courses.contains(coursesInDB[i])) courses.add( coursesInDB[i])
                        }
                    }
                    // Same empty-state rule as the search fetch: a zero total clears everything,
                    // and a positive total shows whatever rows have been collected.
                    if (totalCount == 0) {
                        courses.clear()
                        setListVisible(false)
                    } else if (courses.size > 0) {
                        setListVisible(true)

                    } else {
                        setListVisible(false)
                    }

                    Log.e("Page=",page.toString())
                    Log.e("Total Count=",res.totalCount.toString())
                    Log.e("course list count=",courses.size.toString())

                recyclerViewMyCourses.adapter?.notifyDataSetChanged()
                    setOfflineViewVisible(false)
                } else {
                    showOfflineIcon()
                    setOfflineViewVisible(true)
                }
            })
    }

    /**
     * Tints the offline icon with the brand colour, only when the host is MyProgressActivity.
     */
    private fun showOfflineIcon() {
        if (requireActivity() is MyProgressActivity) {
            (requireActivity() as MyProgressActivity).findViewById<CircleImageView>(R.id.ivOffline).setColorFilter(
                brandColor,
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    /**
     * Type "3" opens the learning path screen, and every other type opens CourseDetailsActivity.
     * The current filter is saved first so loadCourses can restore it. Request code 10101 is
     * handled in onActivityResult.
     */
    private fun openCourseDetails(course: Course) {
        val intent = Intent(
            context,
            if (course.type == "3") LearningPathDetailActivity::class.java else CourseDetailsActivity::class.java
        )
        intent.putExtra("course_model", course)
        // The id is passed as a String, and onActivityResult compares course ids in the same
        // string form.
        intent.putExtra("courseId", course.id.toString())
        intent.putExtra("course state", "enrolled")
        // Store the current filter so it can be restored later.
         val filterString: String = Gson().toJson(filterJson)
        SharedPreferenceUtil.writeString("course_search_params", filterString)
        // The reply under 10101 decides whether the list is reloaded.
        startActivityForResult(intent, 10101)
        activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    /**
     * Opens the session list for re-enrolment. It is started without a result, so returning from
     * it does not reload the list through onActivityResult.
     */
    private fun openCourseSessions(course: Course) {
        val intent = Intent(activity, CourseSessionListActivity::class.java)
        intent.putExtra("course_model", course)
        intent.putExtra("is_re_enroll", true)
        intent.putExtra("load fragment", "learning fragment")

        // Store the current filter so it can be restored later.
                  val filterString: String = Gson().toJson(filterJson)
                SharedPreferenceUtil.writeString("course_search_params", filterString)
        startActivity(intent)
        activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    /**
     * Passes the last response as JSON together with the my-progress flag and the current status.
     * The filter screen's reply comes back under request code 101.
     */
    private fun openFilter() {
        val intent = Intent(activity, CourseFilterActivity::class.java)
        Log.e("My course Gson", Gson().toJson(myCourse, MyCourse::class.java))
        intent.putExtra("intent_filter_json", Gson().toJson(myCourse, MyCourse::class.java))
        intent.putExtra("intent_my_progress", isMyProgress)
        intent.putExtra("progress_state", courseStatus)
        startActivityForResult(intent, 101)
        activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    /**
     * Sets courseStatus, gives the tab fixed English text and moves the highlight there. "" also
     * requests focus on the All tab. Any other value, such as "3" or "null", falls to the else
     * branch, which selects All and sets courseStatus to "".
     */
    private fun selectStatusTab(courseStatusValue: String) {
        when (courseStatusValue) {
            "0" -> {
                courseStatus = "0"
                txtNotStarted.text = "Not Started"
                resetStatusTabColors()
                highlightTab(txtNotStarted, viewNotStarted)
            }

            "1" -> {
                courseStatus = "1"
                txtInProgress.text = "In Progress"
                resetStatusTabColors()
                highlightTab(txtInProgress, viewInProgress)
            }

            "2" -> {
                courseStatus = "2"
                txtCompleted.text = "Completed"
                resetStatusTabColors()
                highlightTab(txtCompleted, viewCompleted)
            }

            "4" -> {
                courseStatus = "4"
                txtNotCompleted.text = "Not Completed"
                resetStatusTabColors()
                highlightTab(txtNotCompleted, viewNotCompleted)
            }

            "" -> {
                courseStatus = ""
                txtAll.text = "All"
                txtAll.requestFocus()
                resetStatusTabColors()
                highlightTab(txtAll, viewAll)
            }

            else -> {
                courseStatus = ""
                resetStatusTabColors()
                txtAll.text = "All"
                highlightTab(txtAll, viewAll)
            }
        }
    }

    /**
     * Chooses the fetch for the current state. If a saved filter exists in preferences, it
     * replaces filterJson and the current page is written back. course_status is then set only
     * when the fragment has a "progress_state" argument. A filter with is_filter "1", or an empty
     * stored sort key, runs fetchMyCourses. Otherwise, including a null sort key,
     * fetchSortedCourses runs.
     */
    private fun loadCourses(isPaginationCall: Boolean, isRenroll: Boolean) {
        setOfflineViewVisible(false)
        // The next page of a search is the search's own next page.
        if (isPaginationCall && filterJson.optString("searchText").isNotEmpty()) return fetchSearchedCourses(true, filterJson, isRenroll)
        if (SharedPreferenceUtil.readString("course_search_params").isNotEmpty()){
            filterJson = Gson().fromJson(SharedPreferenceUtil.readString("course_search_params"),JSONObject::class.java)
            filterJson.put("page",page)
        }
        if (arguments != null && arguments!!.containsKey("progress_state")) {
            if (filterJson.has("course_status")) filterJson.remove("course_status")
            filterJson.put("course_status", courseStatus)
        }
        println(">>> course status $courseStatus")
        if (filterJson.has("is_filter") && filterJson.getString("is_filter") == "1") {
            Log.e("call getMyCourse1","getMyCourse")
            println(">>>>>> line 1032")
                fetchMyCourses(isPaginationCall, isRenroll)
        }
        else  {

            val coursesSortKey = SharedPreferenceUtil.getCoursesSortKey()
            // A null sort key fails this test, so it leads to the sorted fetch.
            if(coursesSortKey != null && coursesSortKey.isEmpty()) {
                Log.e("call getMyCourse2","getMyCourse")
                 println(">>>>>> line 1037")
                fetchMyCourses(isPaginationCall, isRenroll)
            } else {

                Log.e("call getSortedCourses","getSortedCourses")
                 println(">>>>>> line 1041")
                fetchSortedCourses(isPaginationCall,filterJson,isRenroll)
            }
        }
    }

    /**
     * Clears the list and returns to page 1. pageLoad is set false so no scroll listener requests
     * a page until a response arrives. The page is written as the string "1", while the scroll
     * listeners write an Int. Showing the list hides the empty text while the new request runs.
     */
    private fun resetPagination() {
        pageLoad = false
        courses.clear()
        recyclerViewMyCourses.adapter?.notifyDataSetChanged()
        page = 1
        filterJson.put("page", 1.toString())
        setListVisible(true)
    }

    /**
     * Takes the status and the my-progress flag from the arguments. The status defaults to "0"
     * when the key's value is missing. onViewCreated calls this after setupRecyclerView, so the
     * fetch started there uses whatever course_status filterJson already has.
     */
    private fun readArguments() {
        if (arguments != null && !argumentsRead) {
            courseStatus = requireArguments().getString("progress_state") ?: "0"
            isMyProgress = requireArguments().getBoolean("intent_my_progress")
        }
    }

    /**
     * Divides the RecyclerView width by the card width in pixels and rounds down. For example,
     * 1080 px / (170 dp × 2.625) = 1080 / 446.25 ≈ 2.42, which gives 2 columns. The manager is
     * only replaced when the current one is a grid and the count has changed. The new manager is
     * stored in the layoutManager field, so the grid scroll listeners measure it.
     */
    private fun updateSpanCount() {
        Log.e("Column Width =", columnWidth.toString())
        val spanCount =
            floor((recyclerViewMyCourses.width / dpToPx(columnWidth)).toDouble()).toInt()
        val layoutManager = recyclerViewMyCourses.layoutManager
        if (layoutManager is GridLayoutManager) {
            if (spanCount != layoutManager.spanCount) { // to avoid looping in onGlobalLayout
                this.layoutManager = GridLayoutManager(activity, spanCount, 1, false).apply {
                    this.spanCount = spanCount
                }
                recyclerViewMyCourses.layoutManager = this.layoutManager
                Log.e("SPAN COUNT = ", spanCount.toString())
            }
        }
    }

    /**
     * Colours the chosen label and tints and shows the View passed second, which is the tab's
     * underline.
     */
    private fun highlightTab(selectedView: TextView, unSelectedView: View) {
        selectedView.setTextColor(ColorStateList.valueOf(brandColor))
        unSelectedView.backgroundTintList = ColorStateList.valueOf(brandColor)
        unSelectedView.visibility = View.VISIBLE
    }

    /**
     * Only sets the flag. The span count is recomputed by the global layout listener on the next
     * layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        orientationChange = true
    }

    @SuppressLint("SuspiciousIndentation")
    private fun setupRecyclerView() {

        recyclerViewMyCourses.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Runs once per configuration change, because the flag is cleared right after.
                if (orientationChange) updateSpanCount()
                orientationChange = false
            }
        })
        // Portrait builds a 2-column grid, and landscape below builds a 3-column grid.
        if (defaultOrientation == "SCREEN_ORIENTATION_PORTRAIT") {
            if (txtListViewGridView.tag == "list") {
                txtListViewGridView.text = "Grid"
                txtListViewGridView.tag = "grid"
                viewMode = "1"
                listTypeValue = 1
                // The orientation key carries "1" for list and "0" for grid into every request.
                if (filterJson.has("orientation")) filterJson.remove("orientation")
                filterJson.put("orientation", "1")
                txtListViewGridView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_grid_view_switch,
                    0,
                    0,
                    0
                )
                linearLayoutManager = LinearLayoutManager(requireActivity())

                recyclerViewMyCourses.layoutManager = linearLayoutManager
                // Saved so onViewCreated picks the same layout next time.
                SharedPreferenceUtil.writeString(
                    "catlog_mycourse_view",
                    viewMode
                )
                println(">>>>>> line 784")
                fetchMyCourses(false,false)
                println(">>> courses 851 ${courses.size}")
                adapter = MyCourseAdapter(
                    context = requireActivity(),
                    labelMap = labelMap,
                    layoutType = 3,
                    courseList = courses,
                    listType = 1,
                    myCourseAdapterListener = this@MyCoursesFragment
                )

                recyclerViewMyCourses.visibility = View.VISIBLE
                recyclerViewMyCourses.adapter = adapter

                recyclerViewMyCourses.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Nothing is requested while offline.
                        if (isInternetAvailable(activity as BaseActivity)) {
                            try {
                                val firstVisibleItemPosition =
                                    linearLayoutManager!!.findFirstVisibleItemPosition()
                                val totalItemCount: Int =
                                    linearLayoutManager!!.getItemCount()

                                val totalItem =
                                    firstVisibleItemPosition + linearLayoutManager!!.getChildCount()


                                // Adding the child count to the first visible adapter position gives
                                // the index just past the last laid-out row. Example: first visible
                                // 15, 5 children, 20 items gives 20 >= 20, so the next page is
                                // requested.
                                if (totalItem >= totalItemCount && firstVisibleItemPosition >= 0 && pageLoad) {
                                    // Stops paging once every row is loaded. For example, with 20
                                    // rows loaded and totalCount 20, no further page is requested.
                                    if (courses.size != totalCount) {
                                        progressbar.visibility = View.VISIBLE
                                        swipeRefreshLayout.isEnabled = false
                                        isDataLoaded = false
                                        // pageLoad is set false before the request, so scroll
                                        // events during it do not increase page again. The
                                        // response sets it true.
                                        pageLoad = false
                                        page += 1
                                        filterJson.put("page", page)

                                        loadCourses(true, false)
                                    }
                                }
                            } catch (ex: Exception) {
                            }
                        }
                    }
                })
            } else {
                txtListViewGridView.text = "List"
                txtListViewGridView.tag = "list"
                viewMode = "0"
                listTypeValue = 2
                txtListViewGridView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_list_switch,
                    0,
                    0,
                    0
                )
                if (filterJson.has("orientation")) filterJson.remove("orientation")
                filterJson.put("orientation", "0")
                recyclerViewMyCourses.visibility = View.GONE

                SharedPreferenceUtil.writeString(
                    "catlog_mycourse_view",
                    viewMode
                )

                // Only this grid branch also copies the "progress_state" argument into
                // courseStatus and filterJson before fetching.
                if (arguments != null && arguments!!.containsKey("progress_state")) {
                    println(">>>>>> line 835"+ courseStatus)
                    courseStatus = requireArguments().getString("progress_state") ?: "0"
                    if (filterJson.has("course_status")) filterJson.remove("course_status")
                    filterJson.put("course_status", courseStatus)
                    println(filterJson)
                }  else{
                    println(">>>>>> line 841")
                }
                fetchMyCourses(false,false)
                layoutManager =
                    GridLayoutManager(activity, 2, 1, false)
                recyclerViewMyCourses.layoutManager = layoutManager
                println(">>> courses 905 ${courses.size}")
                adapter = MyCourseAdapter(
                    context = requireActivity(),
                    labelMap = labelMap,
                    layoutType = 3,
                    courseList = courses,
                    listType = 2,
                    myCourseAdapterListener = this@MyCoursesFragment
                )
               recyclerViewMyCourses.visibility = View.VISIBLE
                recyclerViewMyCourses.adapter = adapter

			
                recyclerViewMyCourses.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        if (isInternetAvailable(activity as BaseActivity)) {
                            try {
                                val firstVisibleItemPosition =
                                    layoutManager!!.findFirstVisibleItemPosition()
                                val totalItemCount: Int =
                                    layoutManager!!.getItemCount()
                                val totalItem =
                                    firstVisibleItemPosition + layoutManager!!.getChildCount()
                                // GridLayoutManager extends LinearLayoutManager, so the same test
                                // works. For example, with 2 columns, a first visible position of
                                // 16, 4 children and 20 items, 16 + 4 = 20 ≥ 20, so the next page
                                // is requested.
                                if (totalItem >= totalItemCount && firstVisibleItemPosition >= 0 && pageLoad) if (courses.size != totalCount) {
                                    progressbar.visibility = View.VISIBLE
                                    swipeRefreshLayout.isEnabled = false
                                    isDataLoaded = false
                                    pageLoad = false
                                    page += 1
                                    filterJson.put("page", page)
                                    loadCourses(true, false)
                                }
                            } catch (_: Exception) {
                            }
                        }
                    }
                })
            }
        } else if (defaultOrientation == "SCREEN_ORIENTATION_LANDSCAPE") {
            if (txtListViewGridView.tag == "list") {
                txtListViewGridView.text = "Grid"
                txtListViewGridView.tag = "grid"
                viewMode = "1"
                listTypeValue = 1
                txtListViewGridView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_grid_view_switch,
                    0,
                    0,
                    0
                )
                if (filterJson.has("orientation")) filterJson.remove("orientation")
                filterJson.put("orientation", "1")
                recyclerViewMyCourses.visibility = View.GONE

                SharedPreferenceUtil.writeString(
                    "catlog_mycourse_view",
                    viewMode
                )

                println(">>>>>> line 892")
                fetchMyCourses(false,false)
                linearLayoutManager = LinearLayoutManager(requireActivity())

                recyclerViewMyCourses.layoutManager = linearLayoutManager

                println(">>> courses 976 ${courses.size}")
                adapter = MyCourseAdapter(
                    context = requireActivity(),
                    labelMap = labelMap,
                    layoutType = 3,
                    courseList = courses,
                    listType = 1,
                    myCourseAdapterListener = this@MyCoursesFragment
                )

                recyclerViewMyCourses.visibility = View.VISIBLE
                recyclerViewMyCourses.adapter = adapter

                recyclerViewMyCourses.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        if (isInternetAvailable(activity as BaseActivity)) {
                            try {
                                val firstVisibleItemPosition =
                                    linearLayoutManager!!.findFirstVisibleItemPosition()
                                val totalItemCount: Int =
                                    linearLayoutManager!!.getItemCount()

                                val totalItem =
                                    firstVisibleItemPosition + linearLayoutManager!!.getChildCount()


                                if (totalItem >= totalItemCount && firstVisibleItemPosition >= 0 && pageLoad) {
                                    if (courses.size != totalCount) {
                                        progressbar.visibility = View.VISIBLE
                                        swipeRefreshLayout.isEnabled = false
                                        isDataLoaded = false
                                        pageLoad = false
                                        page += 1
                                        filterJson.put("page", page)

                                        loadCourses(true, false)
                                    }
                                }
                            } catch (ex: Exception) {
                            }
                        }
                    }
                })
            } else {
                viewMode = "0"
                listTypeValue = 2
                txtListViewGridView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_list_switch,
                    0,
                    0,
                    0
                )
                if (filterJson.has("orientation")) filterJson.remove("orientation")
                filterJson.put("orientation", "0")
                recyclerViewMyCourses.visibility = View.GONE

                SharedPreferenceUtil.writeString(
                    "catlog_mycourse_view",
                    viewMode
                )
                println(">>>>>> line 954")
                fetchMyCourses(false,false)
                layoutManager =
                    GridLayoutManager(activity, 3, 1, false)
                recyclerViewMyCourses.layoutManager = layoutManager
                // The tag changes after the manager is set here, leaving the same final state as
                // the portrait grid branch.
                txtListViewGridView.text = "List"
                txtListViewGridView.tag = "list"

                println(">>> courses 1039 ${courses.size}")
                adapter = MyCourseAdapter(
                    context = requireActivity(),
                    labelMap = labelMap,
                    layoutType = 3,
                    courseList = courses,
                    listType = 2,
                    myCourseAdapterListener = this@MyCoursesFragment
                )

                recyclerViewMyCourses.adapter = adapter
                recyclerViewMyCourses.visibility = View.VISIBLE
                recyclerViewMyCourses.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        if (isInternetAvailable(activity as BaseActivity)) {
                            try {
                                val firstVisibleItemPosition =
                                    layoutManager!!.findFirstVisibleItemPosition()
                                val totalItemCount: Int =
                                    layoutManager!!.getItemCount()
                                val totalItem =
                                    firstVisibleItemPosition + layoutManager!!.getChildCount()
                                if (totalItem >= totalItemCount && firstVisibleItemPosition >= 0 && pageLoad) if (courses.size != totalCount) {
                                    progressbar.visibility = View.VISIBLE
                                    swipeRefreshLayout.isEnabled = false
                                    isDataLoaded = false
                                    pageLoad = false
                                    page += 1
                                    filterJson.put("page", page)
                                    loadCourses(true, false)
                                }
                            } catch (_: Exception) {
                            }
                        }
                    }
                })
            }
        }
        // Hides the search/filter bar and the status tabs until a non-null response makes them
        // visible again.
        layoutFilterSearch.visibility = View.GONE
        layoutCourseCatagory.visibility = View.GONE
        (progressbar.indeterminateDrawable).colorFilter = (PorterDuffColorFilter(
            SharedPreferenceUtil.getBrandColor(),
            PorterDuff.Mode.SRC_IN
        ))
    }

    /**
     * Applies the brand colour to the help and search drawables with a SRC_IN colour filter.
     */
    private fun setupIcons() {
        ContextCompat.getDrawable(requireActivity(), R.drawable.ic_help)!!.apply {
            colorFilter = PorterDuffColorFilter(
                SharedPreferenceUtil.getBrandColor(),
                PorterDuff.Mode.SRC_IN
            )
        }

        ContextCompat.getDrawable(requireActivity(), R.drawable.ic_search_dark)!!.apply {
            colorFilter = PorterDuffColorFilter(
                SharedPreferenceUtil.getBrandColor(),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    /**
     * When the dialog's submit button is tapped, its course id and access code go to
     * reEnrollCourse. The !! throws if the dialog passes null for either.
     */
    private fun showAdminRequest(courseId: String) {
        AdminRequestDialog(
            context = requireActivity(),
            id = courseId,
            isCatalog = false,
            adminRequestDialogListener = object : AdminRequestDialog.AdminRequestDialogListener {
                override fun onAssignSubmitClicked(courseId: String?, accessCode: String?) {
                    reEnrollCourse(courseId!!, accessCode!!)
                }
            }
        ).show()
    }

    /**
     * Works only after a response has arrived. "Sort By" is entry 0, so the four labels sit at
     * indexes 1 to 4, in the same order as keys "1" to "4" in putSortParameters. The listener
     * receives no value, and fetchSortedCourses reads the key back from preferences through
     * putSortParameters.
     */
    private fun showSortDialog() {
        if (isDataLoaded) {
            if (myCourse != null) {
                val sortList = ArrayList<String>()
                sortList.add("Sort By")
                sortList.add(labelMap["learner_a_to_z"].toString())
                sortList.add(labelMap["learner_z_to_a"].toString())
                sortList.add(labelMap["latest_enrolled_first"].toString())
                sortList.add(labelMap["earliest_enrolled_first"].toString())

                val sortCategoryDialog: Dialog = SortingOptionDialog(
                    context = requireActivity(),
                    isCourse = true,
                    sortCategoryListener = object : SortingOptionDialog.SortCategoryListener {
                        override fun onSortItemSelected() {
                            // The filter fields are reset and the saved filter is removed, so a
                            // later loadCourses does not restore the old one.
                            createDefaultSearchCourseParameters()
                            resetPagination()
                            isDataLoaded = false
                            SharedPreferenceUtil.remove("course_search_params")
                            // After resetPagination the page is always 1, so this always hides the
                            // bottom spinner.
                            if (page == 1)  progressbar.visibility = View.GONE
                            fetchSortedCourses(false,filterJson,false)
                        }
                    },
                    data = sortList
                )

                // The dialog takes the full window width and wraps its content. The transparent
                // InsetDrawable keeps 60 px of margin on every side. The attributes are applied
                // after show(), once the window exists.
                val sortCategoryParams = WindowManager.LayoutParams()
                sortCategoryParams.copyFrom(sortCategoryDialog.window?.attributes)
                sortCategoryParams.width = WindowManager.LayoutParams.MATCH_PARENT
                sortCategoryParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                sortCategoryDialog.window!!.setBackgroundDrawable(inset)
                sortCategoryDialog.show()
                sortCategoryDialog.window?.attributes = sortCategoryParams
            } else {
                (activity as BaseActivity).showMessage(labelMap["record_not_found"] ?: return)
            }
        }
    }

    /**
     * Asks the host to update login history. Only three host types are handled, and other hosts
     * are ignored.
     */
    private fun updateLoginHistory() {
        when (activity) {
            is NavigationActivity -> {
                (activity as NavigationActivity).updateLoginHistory()
            }
            is MyProgressActivity -> {
                (activity as MyProgressActivity).updateLoginHistory()
            }
            is ProfileDetailActivity -> {
                (activity as ProfileDetailActivity).updateLoginHistory()
            }
            else -> {
            }
        }
    }

    /**
     * Blanks every filter field and sets is_filter to "0", so loadCourses chooses between the
     * plain and sorted fetch by sort key. It writes the current status and page but leaves sortKey
     * and searchText as they are.
     */
    fun createDefaultSearchCourseParameters() {
        filterJson.put("course_status",courseStatus)
        filterJson.put("my_course_name","")
        filterJson.put("course_begin_from","")
        filterJson.put("course_begin_to","")
        filterJson.put("course_completion_from","")
        filterJson.put("course_completion_to","")
        filterJson.put("end_date_from","")
        filterJson.put("end_date_to","")
        filterJson.put("course_category","")
        filterJson.put("and_or1","")
        filterJson.put("learning_type","")
        filterJson.put("is_filter", "0")
        filterJson.put("page",page)
    }
    /**
     * Blanks sortKey and writes the current page before a search request.
     */
    fun createSearchCourseParameters() {
        filterJson.put("sortKey","")
        filterJson.put("page",page)
    }

    /**
     * Types "1" and "2" go to the session list. Any other type is re-enrolled at once with an
     * empty access code.
     */
    override fun enrollButtonClicked(course: Course, position: Int) {
        if (course.type == "1" || course.type == "2" ) {
            openCourseSessions(course)
        } else {
            reEnrollCourse(course.id.toString(), "")
        }
    }

    override fun onCourseClicked(course: Course) {
              openCourseDetails(course)
    }

    /**
     * ROTATION_0 and ROTATION_180 give the portrait string, and ROTATION_90 and ROTATION_270 give
     * the landscape string. Display.orientation reports the same value as the display's rotation.
     */
    fun getScreenOrientation(context: Context): String {

        val rotation =
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.orientation
        val orientation: String
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            orientation = "SCREEN_ORIENTATION_PORTRAIT"
        } else {
            orientation = "SCREEN_ORIENTATION_LANDSCAPE"
        }
        return orientation
    }

    /**
     * Only acts on RESULT_OK. The saved filter is first restored and saved again. Request 101 is
     * the filter screen, and 10101 is course details. The clear path and the 10101 status path
     * load on their own and return. The submit and unenrolled paths fall through to the
     * loadCourses call at the end.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == Activity.RESULT_OK) {

                       if (SharedPreferenceUtil.readString("course_search_params").isNotEmpty())        filterJson =  Gson().fromJson(SharedPreferenceUtil.readString("course_search_params"),JSONObject::class.java)
           val filterString: String = Gson().toJson(filterJson)
            SharedPreferenceUtil.writeString("course_search_params", filterString)
            when (requestCode) {
                101 -> {
                    // The filter screen's JSON replaces filterJson. The !! calls throw if the
                    // result has no data or no filter string.
                    val filterJsonString  = data!!.getStringExtra("intent_filter_json")
                    filterJson =  JSONObject(filterJsonString!!)
                    when {
                        data.getBooleanExtra("is_clear_button_clicked", false) -> {
                            isDataLoaded = false
                            resetPagination()
                            // A missing extra becomes the string "null". selectStatusTab then
                            // sends it to the else branch, which sets courseStatus to "" and
                            // selects All.
                            courseStatus = data.getStringExtra("progress_state").toString()
                            selectStatusTab(courseStatus)
                            if (filterJson.has("course_status")) filterJson.remove("course_status")
                            filterJson.put("course_status", courseStatus)
                            val coursesSortKey = SharedPreferenceUtil.getCoursesSortKey()
                            // Here a null sort key also chooses fetchMyCourses.
                            if(coursesSortKey==null || coursesSortKey.isEmpty()) {
                                println(">>>>>> line 1407")
                                fetchMyCourses(false,false)
                            }
                            else {
                                fetchSortedCourses(false,filterJson,false)
                            }
                            return
                        }
                        data.getBooleanExtra("is_submit_button_clicked", false) -> {
                            isDataLoaded = false
                            resetPagination()
                            courseStatus = data.getStringExtra("progress_state").toString()
                            selectStatusTab(courseStatus)
                            if (filterJson.has("course_status")) filterJson.remove("course_status")
                            filterJson.put("course_status", courseStatus)

                        }
                        else -> return
                    }
                }

                10101 -> {
                    // A missing status or "NA" skips straight to the unenrolled check.
                    if (data!!.getStringExtra("course_status_value") != null && data.getStringExtra("course_status_value") != "NA") {
                        val courseId = data.getStringExtra("course_id")
                        try {
                            val updatedCourse =
                                courses.singleOrNull { it.id.toString() == courseId }
                            // An unchanged status while online needs no reload. If offline, the
                            // list is reloaded anyway.
                            if (updatedCourse?.status == data.getStringExtra("course_status_value")) {
                                if (isInternetAvailable(requireActivity())) {
                                    return
                                }
                            }
                            resetPagination()
                            isDataLoaded = false
                            loadCourses(false, false)
                            return
                        } catch (ex: Exception) {
                            ex.message
                            return
                        }
                    } else if (data.getBooleanExtra("unenrolled", false)) {
                        resetPagination()
                        isDataLoaded = false
                    } else { return }
                }

                else -> return
            }
            // The shared reload for a submitted filter and an unenrolled course.
            loadCourses(false, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every AndroidNetworking request after this uses the client built in verifyingHttpClient.
        AndroidNetworking.initialize(requireActivity(), verifyingHttpClient())
        loadingProgressBar = if (activity != null) LoadingProgressBar(activity!!) else null
        // NewInstanceFactory only constructs the view model, so each onCreate gets a new instance
        // that is not kept in the fragment's ViewModelStore.
        myLearningViewModel = ViewModelProvider.NewInstanceFactory().create(MyLearningViewModel::class.java)
        defaultOrientation = getScreenOrientation(requireActivity())
        labelMap = Utils.getLabelMap(activity)
        // labelMap must be set first because putSortParameters reads it. A stored sort key writes
        // the default filter fields. Without one, putSortParameters writes sortKey "1".
        if(SharedPreferenceUtil.getCoursesSortKey()!=null) createDefaultSearchCourseParameters() else putSortParameters()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Needed so onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.activity_my_course, container, false)
        // labelMap is lateinit and is first set in onCreate. It is set again here when the view
        // is created.
        labelMap = Utils.getLabelMap(activity)
        return view
    }

    /**
     * Online, the filter item opens the filter screen only once data has loaded and a response
     * exists, and it returns true. The !! throws if the "record_not_found" label is missing. The
     * sort item opens the dialog and returns false. Offline, Home is ignored and any other item
     * shows the unavailable message.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (isInternetAvailable((activity as BaseActivity))) {
            when (item.itemId) {
                R.id.courseFilter -> {
                    if (isDataLoaded) if (myCourse != null) openFilter() else (activity as BaseActivity).showMessage(
                        labelMap["record_not_found"]!!
                    )
                    return true
                }

                R.id.courseSort -> {
                    showSortDialog()
                }

                else -> {
                }
            }
        } else if (item.itemId == android.R.id.home) {
        } else {
            (activity as BaseActivity).showMessage(labelMap["functionality_not_available"] ?: return false)
        }
        return false
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Clearing first leaves only this fragment's menu items before the filter item is looked
        // up.
        menu.clear()
        requireActivity().menuInflater.inflate(R.menu.menu_my_course_details, menu)
        filterMenuItem = menu.findItem(R.id.courseFilter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A refresh only reloads when the search box is empty and a response has already arrived.
        // It re-applies the current status and goes through loadCourses. If the box has text,
        // swipe-to-refresh is disabled and data is marked as not loaded.
        swipeRefreshLayout.setOnRefreshListener {
            if (layoutSearch.findViewById<TextInputEditText>(R.id.edtSearch).text.toString() == "") {
                if (swipeRefreshLayout.isRefreshing && isDataLoaded) {
                    when (activity) {
                        is NavigationActivity -> (activity as NavigationActivity).updateLoginHistory()
                        is ProfileDetailActivity -> (activity as ProfileDetailActivity).updateLoginHistory()
                    }
                    resetPagination()
                    isDataLoaded = false
                    selectStatusTab(courseStatus)
                    if (filterJson.has("course_status")) filterJson.remove("course_status")
                    filterJson.put("course_status", courseStatus)
                    loadCourses(false, false)
                }
            } else {
                isDataLoaded = false
                swipeRefreshLayout.isEnabled = false
            }
        }
        // Tablets use 380 dp cards and phones use 170 dp, for updateSpanCount.
        columnWidth = if (isTablet(requireActivity())) CARD_VIEW_SIZE_TABLET else CARD_VIEW_SIZE_PHONE
        defaultOrientation = getScreenOrientation(requireActivity())
        viewMode = SharedPreferenceUtil.readString("catlog_mycourse_view")
        // The saved mode sets the tag that setupRecyclerView reads: "0" shows the grid and "1"
        // shows the list. Any other value keeps the tag from the layout.
        if (viewMode == "0") { Log.e("Selected ", "grid").also { txtListViewGridView.tag = "grid" } } else if (viewMode == "1") { Log.e("Selected ", "list").also { txtListViewGridView.tag = "list" } }
        // This order matters: the layout is built before the arguments are read and the default
        // filter is written, and selectStatusTab then highlights the status read from the
        // arguments.
        setupRecyclerView()
        readArguments()
        createDefaultSearchCourseParameters()
        setupIcons()
        selectStatusTab(courseStatus)
        // The header title is set only when the host is NavigationActivity. With any other host
        // the cast fails and the exception is ignored.
        try { (activity as NavigationActivity).findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["my_courses"] } catch (_: Exception) {}

        println("My leanrinsg is akjhdask ")
        swipeRefreshLayout.setColorSchemeColors(SharedPreferenceUtil.getBrandColor())

        // Shows the search bar and re-anchors swipeRefreshLayout below it, so the list is not
        // covered.
        txtSearch.setOnClickListener {
            layoutSearch.visibility = View.VISIBLE
            layoutSearch.findViewById<TextInputLayout>(R.id.edtSearchInputLayout).setBoxStrokeColor(ContextCompat.getColor(requireActivity(), R.color.colorLightThemeSubTextColor))
            layoutSearch.findViewById<TextInputLayout>(R.id.edtSearchInputLayout).setHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.colorLightThemeSubTextColor)))
            val set = ConstraintSet()
            set.clone(myCourselayout)
            set.connect(swipeRefreshLayout.id, ConstraintSet.TOP, R.id.layoutSearch, ConstraintSet.BOTTOM, 0)
            set.connect(swipeRefreshLayout.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
            set.applyTo(myCourselayout)
        }
        // The keyboard search action sends the box text as searchText and loads the first search
        // page. The text watcher has already reset pagination for the current text.
        layoutSearch.findViewById<TextInputEditText>(R.id.edtSearch).setOnEditorActionListener(OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (activity?.let { isInternetAvailable(it) }!!) {
                    filterJson.put("searchText", layoutSearch.findViewById<TextInputEditText>(R.id.edtSearch).text.toString())
                    fetchSearchedCourses(false, filterJson, false)
                } else {
                    (activity as BaseActivity).showMessage(labelMap["functionality_not_available"] ?: return@OnEditorActionListener false)
                }
                // Returning false lets the editor continue its default handling of the action.
                return@OnEditorActionListener false
            }
            false
        })
        layoutSearch.findViewById<TextInputEditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Each change resets paging and runs a search with the full current text, so typing
            // "abc" sends "a", "ab" and "abc". An empty box also drops focus and searches with "".
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    resetPagination()
                    layoutSearch.findViewById<TextInputEditText>(R.id.edtSearch).clearFocus()
                    if (isInternetAvailable(requireActivity())) {
                        filterJson.put("searchText", layoutSearch.findViewById<TextInputEditText>(R.id.edtSearch).text.toString())
                        Log.e("Search text", layoutSearch.findViewById<TextInputEditText>(R.id.edtSearch).text.toString())
                        fetchSearchedCourses(false, filterJson, false)
                    } else {
                        (activity as BaseActivity).showMessage(labelMap["functionality_not_available"] ?: return)
                    }
                } else {
                    resetPagination()
                    if (isInternetAvailable(requireActivity())) {
                        filterJson.put("searchText", layoutSearch.findViewById<TextInputEditText>(R.id.edtSearch).text.toString())
                        Log.e("Search text", layoutSearch.findViewById<TextInputEditText>(R.id.edtSearch).text.toString())
                        fetchSearchedCourses(false, filterJson, false)
                    } else (activity as BaseActivity).showMessage(labelMap["functionality_not_available"] ?: return)
                }
            }
        })

        layoutSearch.findViewById<TextInputLayout>(R.id.edtSearchInputLayout).hint = "Search"
        layoutSearch.findViewById<TextInputEditText>(R.id.edtSearch).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {


                    // A tap counts as hitting the trailing icon when x is within the icon's width
                    // of the right edge. For example, a 600 px field with a 48 px icon accepts x ≥
                    // 552.
                    if (event.x >= (layoutSearch.findViewById<TextInputEditText>(R.id.edtSearch).width - layoutSearch.findViewById<TextInputEditText>(R.id.edtSearch).compoundDrawables[2].bounds.width())) {
                        layoutSearch.visibility = View.GONE
                        // Clearing the text fires onTextChanged with empty text, which starts its
                        // own search before the reload below.
                        layoutSearch.findViewById<TextInputEditText>(R.id.edtSearch).setText("")
                        isDataLoaded = true
                        swipeRefreshLayout.isEnabled = true
                        when (activity) {
                            is NavigationActivity -> (activity as NavigationActivity).updateLoginHistory()
                            is ProfileDetailActivity -> (activity as ProfileDetailActivity).updateLoginHistory()
                        }
                        resetPagination()
                        isDataLoaded = false
                        loadCourses(false, false)
                        val set = ConstraintSet()
                        set.clone(myCourselayout)
                        // Re-anchors the list below the filter/search/sort bar now that the search
                        // bar is gone.
                        set.connect(swipeRefreshLayout.id, ConstraintSet.TOP, R.id.layoutFilterSearchSort, ConstraintSet.BOTTOM, 0)
                        set.connect(swipeRefreshLayout.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
                        set.applyTo(myCourselayout)
                        return true
                    }
                }
                return false
            }
        })
        // Toggles between list and grid by building a new manager and adapter over the same
        // courses list. The fetch starts before the manager and adapter are set, and the response
        // refreshes whichever adapter is attached. The grid gets 2 columns in portrait and 3 in
        // landscape.
        txtListViewGridView.setOnClickListener {
            if (txtListViewGridView.tag == "list") {

                viewMode = "1"
                txtListViewGridView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_grid_view_switch,
                    0,
                    0,
                    0
                )
                if (filterJson.has("orientation")) filterJson.remove("orientation")
                filterJson.put("orientation", "1")
                recyclerViewMyCourses.visibility = View.GONE
                println(">>>>>> line 433")
                fetchMyCourses(false,false)
                linearLayoutManager = LinearLayoutManager(requireActivity())

                recyclerViewMyCourses.layoutManager = linearLayoutManager
                recyclerViewMyCourses.visibility = View.VISIBLE
                println(">>> courses 464 $courses")
                recyclerViewMyCourses.adapter = if (activity != null) MyCourseAdapter(
                    context = requireActivity(),
                    labelMap = labelMap,
                    layoutType = 3,
                    courseList = courses,
                    listType = 1,
                    myCourseAdapterListener = this@MyCoursesFragment
                ) else null
                // Only registration of the listener is inside the try, and the listener's own
                // measuring has no catch.
                try {
                    recyclerViewMyCourses.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            if (isInternetAvailable((activity as BaseActivity))) {
                                val firstVisibleItemPosition = linearLayoutManager!!.findFirstVisibleItemPosition()
                                val totalItemCount: Int = linearLayoutManager!!.getItemCount()
                                val totalItem = firstVisibleItemPosition + linearLayoutManager!!.getChildCount()
                                if (totalItem >= totalItemCount && firstVisibleItemPosition >= 0 && pageLoad) if (courses.size != totalCount) {
                                    progressbar.visibility = View.VISIBLE
                                    swipeRefreshLayout.isEnabled = false
                                    isDataLoaded = false
                                    pageLoad = false
                                    page += 1
                                    filterJson.put("page", page)
                                    loadCourses(true, false)
                                }
                            }
                        }
                    })
                    (recyclerViewMyCourses.adapter as? MyCourseAdapter)?.let { adapter = it }
                } catch (e: Exception) {
                    Log.e("Exception name 432 :", e.toString())
                }
                txtListViewGridView.text = "Grid"
                txtListViewGridView.tag = "grid"
            } else {
                viewMode = "0"
                txtListViewGridView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_list_switch,
                    0,
                    0,
                    0
                )
                if (filterJson.has("orientation")) filterJson.remove("orientation")
                filterJson.put("orientation", "0")
                recyclerViewMyCourses.visibility = View.GONE
                println(">>>>>> line 491")
                fetchMyCourses(false,false)
                try {
                    layoutManager =
                        if (defaultOrientation == "SCREEN_ORIENTATION_PORTRAIT") GridLayoutManager(
                            activity,
                            2
                        , 1, false) else GridLayoutManager(activity, 3, 1, false)
                    recyclerViewMyCourses.visibility = View.VISIBLE
                    recyclerViewMyCourses.layoutManager = layoutManager
                    println(">>> courses 547 ${courses.size}")
                    recyclerViewMyCourses.adapter = if (activity != null) MyCourseAdapter(
                        context = requireActivity(),
                        labelMap = labelMap,
                        layoutType = 3,
                        courseList = courses,
                        listType = 2,
                        myCourseAdapterListener = this@MyCoursesFragment
                    ) else null
                    recyclerViewMyCourses.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            if (isInternetAvailable((activity as BaseActivity))) {
                                val firstVisibleItemPosition = layoutManager!!.findFirstVisibleItemPosition()
                                val totalItemCount: Int = layoutManager!!.getItemCount()
                                val totalItem = firstVisibleItemPosition + layoutManager!!.getChildCount()
                                if (totalItem >= totalItemCount && firstVisibleItemPosition >= 0 && pageLoad) if (courses.size != totalCount) {
                                    progressbar.visibility = View.VISIBLE
                                    swipeRefreshLayout.isEnabled = false
                                    isDataLoaded = false
                                    pageLoad = false
                                    page += 1
                                    filterJson.put("page", page)
                                    loadCourses(true, false)
                                }
                            }
                        }
                    })
                } catch (e: Exception) {
                    Log.e("Exception name 414 :", e.toString())
                }
                txtListViewGridView.text = "List"
                txtListViewGridView.tag = "list"
            }
        }
        // The first full load: clear the list, update login history on the host, then load page 1
        // through loadCourses.
        resetPagination()
        updateLoginHistory()
        loadCourses(false, false)
        // Each tab click clears the list, sets the status in both courseStatus and filterJson, and
        // calls fetchMyCourses directly. This skips the preference restore and sort routing in
        // loadCourses.
        txtAll.setOnClickListener {
            resetPagination()
            selectStatusTab("")
            courseStatus = ""
            if (filterJson.has("course_status")) filterJson.remove("course_status")
            filterJson.put("course_status", courseStatus)
            println(">>>>>> line 561")
            fetchMyCourses(false,false)
        }

        txtCompleted.setOnClickListener  {
            resetPagination()
            selectStatusTab("2")
            courseStatus = "2"
            if (filterJson.has("course_status")) filterJson.remove("course_status")
            filterJson.put("course_status", courseStatus)
            println(">>>>>> line 573")
            fetchMyCourses(false,false)
        }

        txtInProgress.setOnClickListener {
            resetPagination()
           courseStatus = "1"
            selectStatusTab("1")
            if (filterJson.has("course_status"))        filterJson.remove("course_status")
            filterJson.put("course_status", courseStatus)
            println(">>>>>> line 583")
            fetchMyCourses(false,false)
        }

        txtNotCompleted.setOnClickListener {
            resetPagination()
            courseStatus = "4"
            selectStatusTab("4")
            if (filterJson.has("course_status")) filterJson.remove("course_status")
            // Writes the literal "4", the same value as courseStatus.
            filterJson.put("course_status", "4")
            println(">>>>>> line 593")
            fetchMyCourses(false,false)
        }

        txtNotStarted.setOnClickListener {
            resetPagination()
            courseStatus = "0"
            if (filterJson.has("course_status")) filterJson.remove("course_status")
            filterJson.put("course_status",courseStatus)
            selectStatusTab("0")
            println(">>>>>> line 603")
            fetchMyCourses(false,false)
        }

        // Opens the filter screen directly, without the loaded-data check the menu item applies.
        txtFilterBy.setOnClickListener {
            openFilter()
        }

        txtSort.setOnClickListener {
            showSortDialog()
        }
    }

    override fun showAdminRequestDialog(course: Course) {
        // The id is passed as a String to the admin request dialog.
        showAdminRequest(course.id.toString())
    }

    override fun showCourseInfo(course: Course, progressBarPercentage: String) {
        // The dialog shows the course with the progress text the adapter passed, using the same
        // full-width, 60 px inset sizing as the sort dialog.
        val courseInfoDialog = CourseInfoDialog(requireActivity(), course, progressBarPercentage)
        val courseInfoDialogParams = WindowManager.LayoutParams()
        courseInfoDialogParams.copyFrom(courseInfoDialog.window?.attributes)
        courseInfoDialogParams.width = WindowManager.LayoutParams.MATCH_PARENT
        courseInfoDialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
        courseInfoDialog.window!!.setBackgroundDrawable(inset)
        courseInfoDialog.show()
        courseInfoDialog.window?.attributes = courseInfoDialogParams
    }

}
