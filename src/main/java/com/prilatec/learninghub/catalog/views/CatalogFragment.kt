/*
 * Shows a paged course catalog in a RecyclerView as a list or a grid. It loads pages through
 * CatalogViewModel LiveData and appends each page's courses to arrELearningCourses, the list
 * handed to every CatalogAdapter built here. There are three request paths: loadCatalogData for
 * plain or filtered pages, loadSortedCatalog for sorted pages and loadSearchCourses for typed
 * searches. All three send filterJson, a JSONObject edited in place that carries the page, sort,
 * search, filter and orientation fields. filterJson is saved to SharedPreferences under
 * "catalog_search_params" before the course detail and session screens open, and read back when
 * paging, reloading, enrolling in a learning path or returning from the filter screen. onCreate
 * prepares the view model, labels and starting request fields, and onViewCreated builds the layout
 * and listeners, then resets paging and fetches page 1.
 */
package com.prilatec.learninghub.catalog.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.CatalogAdapter
import com.prilatec.learninghub.catalog.viewmodels.CatalogViewModel
import com.prilatec.learninghub.classroom.view.SessionListActivity
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.CourseInfoDialog
import com.prilatec.learninghub.dialogs.SortingOptionDialog
import com.prilatec.learninghub.learningpath.view.CatalogLearningPathDetailActivity
import com.prilatec.learninghub.models.catalog.Catalog
import com.prilatec.learninghub.models.catalog.CatalogCourse
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.isTablet
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_catalog.view.*
import org.json.JSONObject
import kotlin.Lazy
import kotlin.math.floor

/**
 * The host activity must be a NavigationActivity: setOfflineViewVisible and onViewCreated cast to
 * it without a check, and many handlers cast the activity or the adapter context to BaseActivity.
 */
class CatalogFragment : Fragment() {
    /**
     * Created in onCreate and shown around both enrollment requests; it is hidden as soon as their
     * response arrives, whatever the outcome.
     */
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var catalogViewModel: CatalogViewModel
    /**
     * Filled by loadLabelMap in onCreate and again in onViewCreated. Most visible strings are
     * looked up here by key, and where a lookup goes through toString() a missing key shows as the
     * text "null".
     */
    private lateinit var labelMap: HashMap<String, String>

    /**
     * Replaced with a new CatalogAdapter whenever setupRecyclerView or toggleListGridView builds a
     * layout; the layout flag passed to it is 1 for list and 2 for grid.
     */
    private lateinit var adapter: CatalogAdapter
    /**
     * The most recent response whose status was true. The sort actions and the filter menu item
     * refuse to open until it and its searchParams are non-null, and openFilterScreen serializes
     * it for the filter screen.
     */
    private var catalog: Catalog? = null

    /**
     * Holds the admin request dialog so that a successful enrollment, in either enrollment method,
     * can dismiss it; the dialog's cancel icon also dismisses it through this field.
     */
    private var dialog: AlertDialog? = null
    /**
     * Lazy because requireActivity() is only valid once the fragment is attached. The first
     * showAdminRequestDialog call creates the builder, and later calls reuse it and replace its
     * view each time.
     */
    private val dialogBuilder: Lazy<AlertDialog.Builder> =
        lazy { AlertDialog.Builder(requireActivity()) }
    private var dialogShowing = false

    /**
     * Only assigned when the offline notice is shown after a catalog response, so onStop checks
     * isInitialized before touching it.
     */
    private lateinit var snackBar: Snackbar
    /**
     * readArguments reads the arguments only while this is false.
     */
    private var isArgumentsRead = false
    /**
     * Read from the "intent_my_progress" argument; it stays false when there are no arguments or
     * the key is absent.
     */
    private var isMyProgress = false
    private var placeholderText = ""

    /**
     * The server-reported total for the current query. scrollPaginate stops asking for pages once
     * arrELearningCourses.size equals it, and a total of 0 forces the empty state even if courses
     * came back.
     */
    var totalCount = 0
    /**
     * Gate for pagination: each successful response sets it true, and scrollPaginate or
     * resetPagination sets it false, so scrolling cannot fire a second page request while one is
     * pending.
     */
    var pageLoad = false
    /**
     * Accumulates courses across pages: first-page loads start from an empty list, and pagination
     * responses append after the pages already held.
     */
    val arrELearningCourses = mutableListOf<CatalogCourse>()

    /**
     * The list-mode layout manager; the list-mode scroll listeners pass this field, not the
     * RecyclerView's current manager, to scrollPaginate.
     */
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * A 1-based page number that is copied into filterJson "page" before each request;
     * scrollPaginate increments it and resetPagination returns it to 1.
     */
    var page: Int = 1
    /**
     * Set true when any load response arrives and cleared by reload paths. Pull-to-refresh, both
     * sort actions and the filter menu item do nothing while it is false.
     */
    internal var dataLoaded: Boolean = false
    /**
     * "1" for list and "0" for grid. It is saved under "catlog_mycourse_view" when a layout is
     * built or toggled, and again on each successful plain catalog response.
     */
    var listType = ""

    /**
     * Card widths in dp that updateSpanCount uses to size grid columns; onViewCreated picks the
     * tablet value when isTablet() is true.
     */
    var CARD_VIEW_SIZE_PHONE = 170
    var CARD_VIEW_SIZE_TABLET = 380


    /**
     * Set by onConfigurationChanged and cleared by the RecyclerView's next global layout pass,
     * which recomputes the grid span only while it is set.
     */
    var orientationChange = false
    /**
     * Holds "SCREEN_ORIENTATION_PORTRAIT" or "SCREEN_ORIENTATION_LANDSCAPE" as computed in
     * onCreate and onViewCreated. It picks 2 grid columns in portrait and 3 otherwise, and nothing
     * shown here updates it on later rotations.
     */
    var defaultOrientation = ""

    /**
     * Enrolls the user in a learning path. When the server reports status true, it rebuilds page 1
     * from the saved search parameters and reloads with the same filter-or-sort routing as
     * fetchCourses. A false status shows the server message if there is one, and a null response
     * shows the service-unavailable label. The observer is tied to the fragment's lifecycle rather
     * than the view's.
     */
    private fun enrollLearningPath(Id: String) {
            loadingProgressBar.showProgress()
            catalogViewModel.enrollLearningPathCourse(Id).observe(this) { enrollCourse ->
                loadingProgressBar.hideProgress()
                enrollCourse?.let {
                    if (it.status == true) {
                        try {
                            // Clearing the list and page here, instead of through resetPagination,
                            // leaves pageLoad and the adapter untouched until the reload's
                            // response arrives.
                            arrELearningCourses.clear()
                            page = 1
                            // A non-empty saved string replaces filterJson wholesale, bringing
                            // back whatever filter, sort and search fields were saved when a
                            // detail, session or filter flow last ran.
                            if (SharedPreferenceUtil.readString("catalog_search_params").length > 0) {
                                filterJson = Gson().fromJson(
                                    SharedPreferenceUtil.readString("catalog_search_params"),
                                    JSONObject::class.java
                                )
                            }
                            filterJson.put("page", page)
                            // getString throws JSONException when "is_filter" is absent, as it is
                            // when onCreate built filterJson with applySortParams and nothing has
                            // replaced it since. The catch below then skips the reload, the toast
                            // and the dialog dismissal.
                            if (filterJson.getString("is_filter") == "1") {
                                loadCatalogData(false, filterJson)
                            }
                            else {
                                // The check is == true, so an empty sort key takes the plain path.
                                // A null key falls to loadSortedCatalog, whose applySortParams
                                // then maps null to sortKey "1".
                                if (SharedPreferenceUtil.getCatalogSortKey()?.isEmpty() == true) {
                                    loadCatalogData(false, filterJson)
                                }
                                else
                                    loadSortedCatalog(false, filterJson)
                            }
                            Toast.makeText(activity, enrollCourse.message, Toast.LENGTH_SHORT).show()
                            if (dialog != null && dialog!!.isShowing) {
                                dialog!!.dismiss()
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    } else {
                        if (enrollCourse.message.isNullOrEmpty().not()) {
                            (activity as BaseActivity).showToastShort(enrollCourse.message ?: "")
                        }
                    }
                }
                    ?: run {
                        Toast.makeText(
                            activity,
                            labelMap["the_service_is_currently_not_available"],
                            Toast.LENGTH_SHORT
                        ).show()
                    }
            }
        }

    /**
     * Converts dp to pixels with the default display's density; for example, 170 dp at density
     * 2.75 gives 467.5 px. The result stays a Float, so updateSpanCount divides without rounding
     * the column width first.
     */
    private fun dpToPx(
        dp: Int
        ): Float {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        return dp * displayMetrics.density
    }


    var layoutManager: GridLayoutManager? = null

    var columnWidth = 0

    /**
     * Maps the default display's rotation to a label: 90 and 270 degrees give landscape, and 0 and
     * 180 give portrait. Rotation is measured from the device's natural orientation, so the label
     * follows rotation and not the screen's actual width and height.
     */
    fun getScreenOrientation(context: Context): String {
        val display: Display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        var screenOrientation = ""
        when (display.orientation) {
            Surface.ROTATION_270 -> screenOrientation =
                "SCREEN_ORIENTATION_LANDSCAPE"
            Surface.ROTATION_90 -> screenOrientation =
                "SCREEN_ORIENTATION_LANDSCAPE"
            Surface.ROTATION_180 -> screenOrientation =
                "SCREEN_ORIENTATION_PORTRAIT"
            else -> screenOrientation = "SCREEN_ORIENTATION_PORTRAIT"
        }
        return screenOrientation
    }



        /**
         * Blanks every filter field and sets is_filter and orientation to "0" while keeping the
         * current page; sortKey and searchText are left as they are. Both sort dialogs call it, so
         * a new order starts from an unfiltered catalog.
         */
        internal fun resetFilterParams() {
            filterJson.put("course_name", "")
            filterJson.put("course_start_from", "")
            filterJson.put("course_start_to", "")
            filterJson.put("course_end_from", "")
            filterJson.put("course_end_to", "")
            filterJson.put("duration_from", "")
            filterJson.put("duration_to", "")
            filterJson.put("enrollment_type", "")
            filterJson.put("certificate_available", "")
            filterJson.put("course_category_id", "")
            filterJson.put("and_or", "")
            filterJson.put("is_filter", "0")
            filterJson.put("orientation", "0")
            filterJson.put("learning_type_catelog", "")
            filterJson.put("page", page)
        }

    /**
     * Turns the saved sort choice, which is stored as label text, into a request code: A to Z is
     * "1", Z to A "2", latest first "3" and earliest first "4". For example, a saved key equal to
     * labelMap["latest_created_first"] sends "3", while a null key or text matching no current
     * label sends "1". It also blanks searchText, so a sorted load drops any typed search.
     */
    private fun applySortParams() {
        filterJson.put(
            "sortKey", when (SharedPreferenceUtil.getCatalogSortKey()) {
                labelMap["learner_a_to_z"].toString() -> "1"
                labelMap["learner_z_to_a"].toString() -> "2"
                labelMap["latest_created_first"].toString() -> "3"
                labelMap["earliest_created_first"].toString() -> "4"
                else -> "1"
            }
        )
        filterJson.put("searchText", "")
        filterJson.put("page", page)
    }

    /**
     * Opens the course info dialog at full width with wrapped height. The transparent
     * InsetDrawable leaves a 60 px margin around the content. The copied layout params are applied
     * after show(), so the width and height set here take effect on the shown window while its
     * other attributes are kept.
     */
    private fun showCourseInfoDialog(course: CatalogCourse) {
        val dialog = CourseInfoDialog(requireActivity(), course, "0")
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()
        dialog.window?.attributes = lp
    }

    /**
     * Switches between the activity's offline panel and this fragment's content. Going offline
     * also hides the options menu through setHasOptionsMenu(false), and coming back restores it.
     * The no-data text stays visible until a response picks the real empty state.
     */
    private fun setOfflineViewVisible(visible: Boolean) {
        (activity as NavigationActivity).findViewById<RelativeLayout>(R.id.offlineContent).visibility =
            if (visible) View.VISIBLE else View.GONE
        requireView().tvCatalogNoData.visibility = if (visible) View.GONE else View.VISIBLE
        requireView().swipeRefreshLayout.visibility = if (visible) View.GONE else View.VISIBLE
        setHasOptionsMenu(!visible)
    }


    /**
     * Shows either the list or the record-not-found text. resetPagination calls it with true, so
     * the list stays visible, though empty, while the next request is pending.
     */
    private fun updateListVisibility(showList: Boolean) {
        requireView().recyclerViewCatalog.visibility =
            if (showList) View.VISIBLE else View.GONE

        requireView().tvCatalogNoData.visibility = if (showList) View.GONE else View.VISIBLE

        if (!showList) {
            requireView().tvCatalogNoData.text = labelMap["record_not_found"]
        }
    }

    /**
     * All three response handlers call this after totalCount and the course list have been
     * updated.
     */
    private fun updateEmptyState(isEnabled: Boolean) {
        // Shows the list when enabled, otherwise the no-data text
        requireView().recyclerViewCatalog.visibility =
            if (isEnabled) View.VISIBLE else View.GONE

        requireView().tvCatalogNoData.visibility = if (isEnabled) View.GONE else View.VISIBLE

        if (!isEnabled) {
            requireView().tvCatalogNoData.text = labelMap["record_not_found"]
        }
    }

    /**
     * The request body shared by every load. Most methods edit it in place, while fetchCourses,
     * scrollPaginate, enrollLearningPath and onActivityResult may replace it with the copy saved
     * under "catalog_search_params". When a saved copy exists, any field that was set only in
     * memory is lost at that point.
     */
    internal var filterJson: JSONObject = JSONObject()

    /**
     * Internal entry point to the plain catalog load; the default makes it a first-page load.
     */
    internal fun loadCatalogs(isPaginationCall: Boolean = false, filterJson: JSONObject) =
        loadCatalogData(isPaginationCall, filterJson)

    /**
     * Loads a plain or filtered page. A first-page load shows the pull-to-refresh spinner, and a
     * pagination load shows the footer progress bar. The response hides whichever was shown and
     * re-enables pull-to-refresh, then either fills the list or, on a null response, shows the
     * offline panel. A false status leaves the list as cleared and keeps the previous totalCount.
     */
    private fun loadCatalogData(isPaginationCall: Boolean, requestJson: JSONObject) {
        if (isPaginationCall) {
            requireView().progressbar.visibility = View.VISIBLE
        }

        if (!isPaginationCall) {
            requireView().swipeRefreshLayout.isRefreshing = true
        }
        catalogViewModel.getCatalogData(requestJson).observe(viewLifecycleOwner) { catalogResponse ->
            setOfflineViewVisible(false)
            dataLoaded = true
            requireView().swipeRefreshLayout.isEnabled = true
            // The list is emptied on every response except pagination, before this response's
            // courses are copied in.
            if (!isPaginationCall) arrELearningCourses.clear()
            if (!isPaginationCall) {
                requireView().swipeRefreshLayout.isRefreshing = false
            }
            if (isPaginationCall) {
                requireView().progressbar.visibility = View.GONE
            }
            if (catalogResponse != null) {
                requireView().layoutFilterSearch.visibility = View.VISIBLE
                if (catalogResponse.status!!) {
                    // Saves the current layout flag on each successful response.
                    SharedPreferenceUtil.writeString("catlog_mycourse_view", listType)
                    totalCount = catalogResponse.totalCount
                    pageLoad = true
                    catalog = catalogResponse
                    // Appends this page in server order. On a pagination call it follows the pages
                    // already held: with 10 courses per page, page 3 fills positions 20 to 29.
                    if (catalog!!.catalogCourses!!.toList().isNotEmpty()) {
                        for (
                            i in
                            catalog!!.catalogCourses!!.toList().indices
                        ) {
                            arrELearningCourses.add(
                                catalog!!.catalogCourses!!.toList()[i]
                            )
                        }
                    }
                }
                Log.e("total count=", totalCount.toString())
                Log.e("page no=", page.toString())
                Log.e("list count=", arrELearningCourses.size.toString())

                // totalCount takes precedence over the list: a total of 0 clears any courses that
                // came back and shows the no-data text. Otherwise the list is shown only if it
                // holds something, which also keeps earlier pages visible when a later page comes
                // back with a false status.
                if (totalCount == 0) {
                    arrELearningCourses.clear()
                    updateEmptyState(false)
                } else if (arrELearningCourses.size > 0) {
                    updateEmptyState(true)
                } else {
                    updateEmptyState(false)
                }
                // The !! requires an adapter on the RecyclerView; setupRecyclerView installs one
                // before onViewCreated fetches the first page.
                requireView().recyclerViewCatalog.adapter!!.notifyDataSetChanged()
                // When Utils.isConnected reports no connection and the notice has not been
                // acknowledged, an indefinite snackbar says the data may not be up to date.
                // Tapping Ok, or leaving the screen through onStop, saves the acknowledgement so
                // the notice is not shown again.
                if (!Utils.isConnected(activity) && !SharedPreferenceUtil.getUpdatedDataMessageIndicationStatus()) {
                    snackBar =
                        Snackbar
                            .make(
                                requireView().rootCatalog,
                                "${labelMap["not_updating_latest_update"]}",
                                Snackbar.LENGTH_INDEFINITE
                            )
                            .setAction("Ok") {
                                SharedPreferenceUtil.saveUpdatedDataMessageIndicationStatus(
                                    true
                                )
                            }
                            .setActionTextColor(Color.WHITE)
                    snackBar.show()
                }
            } else {
                setOfflineViewVisible(true)
            }
        }
    }

    /**
     * The first access forces the lazy builder, so it must happen after the fragment is attached
     * to an activity.
     */
    private val dialogBuilder_: AlertDialog.Builder
        get() = dialogBuilder.value


    /**
     * isRenroll only suppresses the pagination spinner and is not sent with the request. The
     * results replace the list, except on a pagination call, which appends them.
     */
    private fun loadSearchCourses(
        isPaginationCall: Boolean,
        requestJson: JSONObject,
        isRenroll: Boolean
    ) {
        // Searches show only the footer progress bar, and only on a pagination call without
        // isRenroll. A first-page search shows no loading indicator, and its response does not
        // re-enable pull-to-refresh.
        if (isPaginationCall && !isRenroll) {
            requireView().progressbar.visibility = View.VISIBLE
        }
        // Writes an empty sortKey and the current page into filterJson before the request. Every
        // caller passes filterJson as requestJson, so these values are sent.
        createSearchCourseParameters()
        catalogViewModel.getSearchCoursesData(requestJson)
            .observe(viewLifecycleOwner) { catalogResponse ->
                setOfflineViewVisible(false)
                dataLoaded = true
                if (isPaginationCall) {
                    requireView().progressbar.visibility = View.GONE
                }
                if (catalogResponse != null) {
                    requireView().layoutFilterSearch.visibility = View.VISIBLE
                    // Clearing happens only when the response is non-null; each first-page search
                    // caller has already emptied the list through resetPagination.
                    if (!isPaginationCall) arrELearningCourses.clear()
                    if (catalogResponse.status == true) {
                        totalCount = catalogResponse.totalCount
                        pageLoad = true
                        catalog = catalogResponse
                        if (catalog!!.catalogCourses?.toList()?.isNotEmpty() == true) {
                            catalog?.catalogCourses?.toList()?.let { list ->
                                for (i in list.indices) {
                                    arrELearningCourses.add(list[i])
                                }
                            }
                        }
                    }
                    Log.e("total count=", totalCount.toString())
                    Log.e("page no=", page.toString())
                    Log.e("list count=", arrELearningCourses.size.toString())

                    if (totalCount == 0) {
                        arrELearningCourses.clear()
                        updateEmptyState(false)
                    } else if (arrELearningCourses.size > 0) {
                        updateEmptyState(true)
                    } else {
                        updateEmptyState(false)
                    }
                    Log.e("Page=", page.toString())
                    Log.e("Total Count=", catalogResponse.totalCount.toString())
                    Log.e("course list count=", arrELearningCourses.size.toString())
                    requireView().recyclerViewCatalog.adapter!!.notifyDataSetChanged()
                } else {
                    // A null response counts as a server failure when the host is a
                    // NavigationActivity that reports a connection, and as offline in every other
                    // case.
                    if (activity is NavigationActivity) {
                        if ((activity as NavigationActivity).isInternetAvailable()) {
                            Toast.makeText(
                                requireActivity(),
                                labelMap["the_service_is_currently_not_available"],
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            setOfflineViewVisible(true)
                        }
                    } else {
                        setOfflineViewVisible(true)
                    }
                }
            }
    }


    /**
     * Loads a sorted page. applySortParams edits filterJson, not requestJson, so its sortKey,
     * blank searchText and page reach the server only because every caller passes filterJson. This
     * path never clears the list itself; each first-page caller empties it beforehand through
     * resetPagination or arrELearningCourses.clear().
     */
    internal fun loadSortedCatalog(
        isPaginationCall: Boolean,
        requestJson: JSONObject
    ) {
        applySortParams()

        if (isPaginationCall) {
            requireView().progressbar.visibility = View.VISIBLE
        }

        if (!isPaginationCall) {
            requireView().swipeRefreshLayout.isRefreshing = true
        }

        catalogViewModel.getSortedCatalogData(
            requestJson,
        ).observe(viewLifecycleOwner) { sortedCourses ->
            setOfflineViewVisible(false)
            dataLoaded = true
            requireView().swipeRefreshLayout.isEnabled = true

            if (!isPaginationCall) {
                requireView().swipeRefreshLayout.isRefreshing = false
            }
            if (isPaginationCall) {
                requireView().progressbar.visibility = View.GONE
            }
            // A null response shows the same server-failure toast or offline panel as a failed
            // search; otherwise the list and empty state are updated the same way as in
            // loadCatalogData.
            sortedCourses?.let { response ->
                requireView().layoutFilterSearch.visibility = View.VISIBLE
                if (response.status == true) {
                    totalCount = response.totalCount
                    pageLoad = true
                    catalog = response
                    if (catalog!!.catalogCourses?.toList()?.isNotEmpty() == true) {
                        catalog?.catalogCourses?.toList()?.let { list ->
                            for (i in list.indices) {
                                arrELearningCourses.add(list[i])
                            }
                        }
                    }
                }
                Log.e("total count=", totalCount.toString())
                Log.e("page no=", page.toString())
                Log.e("list count=", arrELearningCourses.size.toString())

                when {
                    totalCount == 0 -> {
                        arrELearningCourses.clear()
                        updateEmptyState(false)
                    }

                    arrELearningCourses.size > 0 -> {
                        updateEmptyState(true)
                    }

                    else -> {
                        updateEmptyState(false)
                    }
                }

                requireView().recyclerViewCatalog.adapter!!.notifyDataSetChanged()
            } ?: run {
                if (activity is NavigationActivity) {
                    if ((activity as NavigationActivity).isInternetAvailable()) {
                        Toast.makeText(
                            requireActivity(),
                            labelMap["the_service_is_currently_not_available"],
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        setOfflineViewVisible(true)
                    }
                } else {
                    setOfflineViewVisible(true)
                }
            }
        }
    }


    /**
     * Saves filterJson so the current query can be restored later, then opens the detail screen
     * for a course with request code 203. Type "3" opens CatalogLearningPathDetailActivity, and
     * every other type opens CatalogDetailsActivity. A RESULT_OK from either reaches the
     * non-filter branch of onActivityResult, which reloads from page 1.
     */
    private fun openCourseDetails(course: CatalogCourse) {
        val intent: Intent
           if (course.type == "3") {
               intent = Intent(context, CatalogLearningPathDetailActivity::class.java)
               val jsonString = Gson().toJson(filterJson)
               SharedPreferenceUtil.writeString("catalog_search_params", jsonString)
               intent.putExtra("courseId", course.id)
               intent.putExtra("course state", "un enrolled")
               startActivityForResult(intent, 203)
               activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
           }
        else{
            intent = Intent(context, CatalogDetailsActivity::class.java)
            val jsonString = Gson().toJson(filterJson)
            SharedPreferenceUtil.writeString("catalog_search_params", jsonString)
            intent.putExtra("courseId", course.id)
            Log.e("851 line", "un enrolled")
            intent.putExtra("course state", "un enrolled")
            startActivityForResult(intent, 203)
            activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
        }

    }


    /**
     * Passes the last successful response to the filter screen as JSON and waits on request code
     * 102. The txtFilterBy button calls this without the dataLoaded and catalog checks that the
     * filter menu item applies, so catalog may be null, which Gson writes as "null".
     */
    private fun openFilterScreen() {
        val intent = Intent(activity, CatalogFilterActivity::class.java)
        intent.putExtra("intent_catalog_filter", Gson().toJson(catalog, Catalog::class.java))
        startActivityForResult(intent, 102)
        activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }


    /**
     * The button's tag names the mode it will switch to. "list" switches to a LinearLayoutManager
     * with adapter flag 1, and anything else to a grid with flag 2; the tag and text are then set
     * to the opposite mode. Each switch resets paging and starts a sorted first-page load whatever
     * the filter state, then builds the new manager and adapter over the same course list. No
     * scroll listener is added here, so pagination keeps using the listener registered in
     * setupRecyclerView.
     */
    private fun toggleListGridView() {
        if (requireView().txtListViewGridView.tag == "list") {
            listType = "1"
            requireView().txtListViewGridView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_grid_view_switch, 0, 0, 0
            )
            if (filterJson.has("orientation")) {
                filterJson.remove("orientation")
            }
            filterJson.put("orientation", "1")
            resetPagination()
            // The RecyclerView is hidden while the request starts and is shown again only after
            // the new layout manager is attached.
            requireView().recyclerViewCatalog.visibility = View.GONE
            SharedPreferenceUtil.writeString("catlog_mycourse_view", listType)
            loadSortedCatalog(false, filterJson)
            try {
                linearLayoutManager = LinearLayoutManager(requireActivity())
                requireView().recyclerViewCatalog.layoutManager = linearLayoutManager
                requireView().recyclerViewCatalog.visibility = View.VISIBLE
                adapter = CatalogAdapter(
                    requireActivity(), labelMap,
                    arrELearningCourses, 1, object : CatalogAdapter.CatalogAdapterListener {
                        // Saves filterJson before opening the session list, so a later restore
                        // from "catalog_search_params" brings this query back. startActivity is
                        // used here, so returning does not go through onActivityResult.
                        override fun navigateToSessionActivity(course: CatalogCourse) {
                            val i = Intent(activity, SessionListActivity::class.java)
                            i.putExtra("course_id", course.id)
                            i.putExtra("course_status", course.courseStatus)
                            i.putExtra("course_detail_model", course)
                            val jsonString = Gson().toJson(filterJson)
                            SharedPreferenceUtil.writeString("catalog_search_params", jsonString)
                            startActivity(i)
                        }

                        // Course details need a connection; when offline, the host's showMessage
                        // displays the functionality-not-available label instead.
                        override fun onCatalogCourseClicked(course: CatalogCourse) {
                            if ((context as BaseActivity).isInternetAvailable()) {
                                openCourseDetails(course)
                            } else {
                                labelMap["functionality_not_available"]?.let {
                                    (context as BaseActivity).showMessage(it)
                                }
                            }
                        }

                        override fun requestForAdmin(course: CatalogCourse) {
                            showAdminRequestDialog(course.id, course.isMultipleSessionAllowed, course.type)
                        }

                        override fun requestForAssigningCatalogCourse(
                            course: CatalogCourse,
                            subscriptionCode: String?
                        ) {
                            // Type "3" courses enroll through enrollLearningPath, which is skipped
                            // when the id is null. Other types go through enrollCatalogCourse,
                            // with all sessions allowed only for type "1" or "2" whose
                            // isMultipleSessionAllowed is neither null nor "0". For example, type
                            // "2" with "1" gives true, type "1" with "0" gives false and type "4"
                            // with "1" gives false.
                            if (course.type != "3") {
                                val allSessionAllowed: Boolean =
                                    (course.type == "1" || course.type == "2")
                                            && course.isMultipleSessionAllowed != null
                                            && course.isMultipleSessionAllowed != "0"
                                enrollCatalogCourse(course.id, subscriptionCode ?: "", allSessionAllowed)
                            } else {
                                course.id?.let { enrollLearningPath(it) }
                            }
                        }

                        override fun showCourseInfo(course: CatalogCourse) {
                            showCourseInfoDialog(course)
                        }
                    }
                )
                requireView().recyclerViewCatalog.adapter = adapter
            } catch (ex: Exception) {
                Log.e("Exception name 339 :", ex.toString())
            }
            requireView().txtListViewGridView.text = "Grid"
            requireView().txtListViewGridView.tag = "grid"
        } else {
            listType = "0"
            requireView().txtListViewGridView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_list_switch, 0, 0, 0
            )
            if (filterJson.has("orientation")) {
                filterJson.remove("orientation")
            }
            filterJson.put("orientation", "0")
            resetPagination()
            requireView().recyclerViewCatalog.visibility = View.GONE
            SharedPreferenceUtil.writeString("catlog_mycourse_view", listType)
            loadSortedCatalog(false, filterJson)
            try {
                // Grid columns follow defaultOrientation: 2 in portrait and 3 otherwise. After a
                // rotation, updateSpanCount may replace this manager with a count based on the
                // list's width.
                layoutManager = if (defaultOrientation == "SCREEN_ORIENTATION_PORTRAIT") {
                    GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false)
                } else {
                    GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
                }
                requireView().recyclerViewCatalog.visibility = View.VISIBLE
                requireView().recyclerViewCatalog.layoutManager = layoutManager
                adapter = CatalogAdapter(
                    requireActivity(), labelMap,
                    arrELearningCourses, 2, object : CatalogAdapter.CatalogAdapterListener {
                        override fun navigateToSessionActivity(course: CatalogCourse) {
                            val i = Intent(activity, SessionListActivity::class.java)
                            i.putExtra("course_id", course.id)
                            i.putExtra("course_status", course.courseStatus)
                            i.putExtra("course_detail_model", course)
                            val jsonString = Gson().toJson(filterJson)
                            SharedPreferenceUtil.writeString("catalog_search_params", jsonString)
                            startActivity(i)
                        }

                        override fun onCatalogCourseClicked(course: CatalogCourse) {
                            if ((context as BaseActivity).isInternetAvailable()) {
                                openCourseDetails(course)
                            } else {
                                labelMap["functionality_not_available"]?.let {
                                    (context as BaseActivity).showMessage(it)
                                }
                            }
                        }

                        override fun requestForAdmin(course: CatalogCourse) {
                            showAdminRequestDialog(course.id, course.isMultipleSessionAllowed, course.type)
                        }

                        override fun requestForAssigningCatalogCourse(
                            course: CatalogCourse,
                            subscriptionCode: String?
                        ) {
                            // Only null and "0" are excluded, so a type "1" course with
                            // isMultipleSessionAllowed "2" also counts as all sessions allowed.
                            if (course.type != "3") {
                                val allSessionAllowed: Boolean =
                                    (course.type == "1" || course.type == "2")
                                            && course.isMultipleSessionAllowed != null
                                            && course.isMultipleSessionAllowed != "0"
                                enrollCatalogCourse(course.id, subscriptionCode ?: "", allSessionAllowed)
                            } else {
                                course.id?.let { enrollLearningPath(it) }
                            }
                        }

                        override fun showCourseInfo(course: CatalogCourse) {
                            showCourseInfoDialog(course)
                        }
                    }
                )
                requireView().recyclerViewCatalog.adapter = adapter
            } catch (ex: Exception) {
                Log.e("Exception name 414 :", ex.toString())
            }
            requireView().txtListViewGridView.text = "List"
            requireView().txtListViewGridView.tag = "list"
        }
    }


    /**
     * Opens the sort dialog from the txtSort button. Nothing happens until dataLoaded is true; if
     * data has loaded but there is no catalog or searchParams, the record-not-found label is
     * shown. The first entry, "Sort By", is a fixed header string, while the four options come
     * from the same labels that applySortParams matches against.
     */
    private fun onSortClicked() {
        if (dataLoaded) {
            if (catalog != null && catalog!!.searchParams != null) {
                val texts = arrayListOf<String>()
                texts.add("Sort By")
                texts.add(labelMap["learner_a_to_z"].toString())
                texts.add(labelMap["learner_z_to_a"].toString())
                texts.add(labelMap["latest_created_first"].toString())
                texts.add(labelMap["earliest_created_first"].toString())
                val sortingOptionDialog = SortingOptionDialog(
                    requireActivity(),
                    true,
                    false,
                    false,
                    object : SortingOptionDialog.SortCategoryListener {
                        // The callback carries no value, so the new order is whatever
                        // applySortParams reads from getCatalogSortKey(). Removing the saved
                        // parameters and calling resetFilterParams makes a sort start from an
                        // unfiltered catalog.
                        override fun onSortItemSelected() {
                            requireView().progressbar.visibility = View.GONE
                            resetPagination()
                            dataLoaded = false
                            SharedPreferenceUtil.remove("catalog_search_params")
                            resetFilterParams()
                            loadSortedCatalog(false, filterJson)
                        }
                    }, texts
                )
                // Uses the same full-width sizing and 60 px transparent inset as the course info
                // dialog.
                val lp = WindowManager.LayoutParams()
                lp.copyFrom(sortingOptionDialog.window?.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                sortingOptionDialog.window!!.setBackgroundDrawable(inset)
                sortingOptionDialog.show()
                sortingOptionDialog.window?.attributes = lp
            } else {
                labelMap["record_not_found"]?.let {
                    (activity as BaseActivity).showMessage(it)
                }
            }
        }
    }


    /**
     * Shows the search box and tints its outline and hint with the light-theme sub-text color. The
     * top of swipeRefreshLayout is re-anchored to the bottom of the box so the list sits below it;
     * the close-icon handler later anchors it back under layoutFilterSearchSort.
     */
    private fun onSearchClicked() {
        requireView().layoutSearch.visibility = View.VISIBLE
        requireView().layoutSearch.edtSearchInputLayout.setBoxStrokeColor(
            ContextCompat.getColor(requireActivity(), R.color.colorLightThemeSubTextColor)
        )
        requireView().layoutSearch.edtSearchInputLayout.setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(requireActivity(), R.color.colorLightThemeSubTextColor)
            )
        )
        val constraintSet = ConstraintSet()
        constraintSet.clone(requireView().rootCatalog)
        constraintSet.connect(
            requireView().swipeRefreshLayout.id, ConstraintSet.TOP, R.id.layoutSearch,
            ConstraintSet.BOTTOM, 0
        )
        constraintSet.connect(
            requireView().swipeRefreshLayout.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM, 0
        )
        constraintSet.applyTo(requireView().rootCatalog)
    }


    /**
     * Restores saved request fields and loads the current page through the matching path.
     * "catalog_search_params" is read after "course_search_params", so when both exist the catalog
     * copy wins. is_filter "1" takes the plain path; otherwise a non-empty or null sort key takes
     * loadSortedCatalog and an empty one the plain path. The search box is not consulted here.
     */
    private fun fetchCourses(isPaginationCall: Boolean) {
        if (SharedPreferenceUtil.readString("course_search_params").length > 0) {
            filterJson = Gson().fromJson(
                SharedPreferenceUtil.readString("course_search_params"),
                JSONObject::class.java
            )
            filterJson.put("page", page)
        }
        if (SharedPreferenceUtil.readString("catalog_search_params") != "") {
            filterJson = Gson().fromJson(
                SharedPreferenceUtil.readString("catalog_search_params"),
                JSONObject::class.java
            )
            filterJson.put("page", page)
        }
        // For example, is_filter "0" with a saved sort key of "" loads through loadCatalogData,
        // while the same filter state with no saved key at all goes to loadSortedCatalog.
        if (filterJson.has("is_filter") && filterJson.getString("is_filter") == "1") {
            Log.e("call getCatalogCourses1", "getMyCourse")
        } else if (SharedPreferenceUtil.getCatalogSortKey()?.isEmpty() != true) {
            Log.e("getSortedCatalogCourses", "getSortedCatalogCourses")
            loadSortedCatalog(isPaginationCall, filterJson)
            return
        } else {
            Log.e("call getCatalogCourses2", "getMyCourse")
        }
        loadCatalogData(isPaginationCall, filterJson)
    }


    /**
     * Empties the list and sets the page to 1 in both the field and filterJson. It also closes the
     * pagination gate until the next successful response. The adapter is notified through a safe
     * call, so nothing happens there before an adapter has been set.
     */
    internal fun resetPagination() {
        pageLoad = false
        arrELearningCourses.clear()
        page = 1
        filterJson.put("page", page)
        requireView().recyclerViewCatalog.adapter?.notifyDataSetChanged()
        updateListVisibility(true)
    }

    /**
     * A failing label lookup is printed and swallowed, leaving labelMap as it was, so after a
     * failure on the first call it stays uninitialized.
     */
    private fun loadLabelMap() {
        try {
            this.labelMap = Utils.getLabelMap(requireActivity())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun readArguments() {
        if (arguments != null && !isArgumentsRead) {
            isMyProgress = arguments?.getBoolean("intent_my_progress") ?: false
        }
    }

    /**
     * Clears sortKey and copies the current page into filterJson; loadSearchCourses calls it
     * before every search request.
     */
    fun createSearchCourseParameters() {
        filterJson.put("sortKey", "")
        filterJson.put("page", page)
    }


    /**
     * Recomputes grid columns as the RecyclerView's current pixel width divided by columnWidth in
     * pixels, rounded down. For example, a 1600 px wide list with 380 dp cards at density 2 gives
     * floor(1600 / 760) = 2. In list mode nothing changes, and in grid mode the manager is
     * replaced only when the count differs.
     */
    private fun updateSpanCount(){
        Log.e("Column Width =",columnWidth.toString() )
        val spanCount =
            floor((requireView().recyclerViewCatalog.width / dpToPx(columnWidth)).toDouble()).toInt()

        if (requireView().recyclerViewCatalog.layoutManager is GridLayoutManager) {
            if (spanCount != (requireView().recyclerViewCatalog.layoutManager as GridLayoutManager).spanCount) {
                layoutManager = GridLayoutManager(activity, spanCount, RecyclerView.VERTICAL, false)

                layoutManager!!.spanCount = spanCount

                requireView().recyclerViewCatalog.layoutManager = layoutManager

                Log.e("SPAN COUNT = ",spanCount.toString() )
            }

        }
    }


    // Loads the next page once the last item is reached
    private fun scrollPaginate(manager: LinearLayoutManager?) {
        // The trigger adds the number of children on screen to the first fully visible position
        // and compares the sum with the adapter's item count. With 20 items, 6 children and the
        // first fully visible item at 14, 6 + 14 >= 20 requests the next page. firstVisibleItem is
        // -1 when no item is fully visible, which blocks the request, and the pageLoad and total
        // checks stop duplicate requests and requests past the last page.
        val visibleItemCount = manager?.childCount
        val totalItemCount = manager?.itemCount
        val firstVisibleItem = manager?.findFirstCompletelyVisibleItemPosition()
        if (visibleItemCount!! + firstVisibleItem!! >= totalItemCount!!
            && firstVisibleItem >= 0
            && pageLoad
            && arrELearningCourses.size != totalCount
        ) {
            // Pull-to-refresh is disabled while a page loads; loadCatalogData and
            // loadSortedCatalog enable it again when their response arrives.
            requireView().progressbar.visibility = View.VISIBLE
            requireView().swipeRefreshLayout.isEnabled = false
            dataLoaded = false
            pageLoad = false
            page = page + 1
            // The saved parameters overwrite the in-memory request before the next page number is
            // written in, so whenever a saved copy exists, later pages use that saved query.
            if (SharedPreferenceUtil.readString("catalog_search_params").length > 0) {
                filterJson = Gson().fromJson(
                    SharedPreferenceUtil.readString("catalog_search_params"),
                    JSONObject::class.java
                )
            }
            filterJson.put("page", page)
            // Text in the search box takes precedence: the next page is requested as a search and
            // appended to the results already shown.
            val searchText = requireView().layoutSearch.edtSearch.text.toString()
            if (searchText.isNotEmpty()) {
                filterJson.put("searchText", searchText)
                loadSearchCourses(true, filterJson, false)
                return
            }
            // Outside a filtered query, a non-empty or null sort key pages through
            // loadSortedCatalog; in every other case, including filtered queries, loadCatalogData
            // is used.
            if (filterJson.getString("is_filter") != "1") {
                if (SharedPreferenceUtil.getCatalogSortKey()?.isEmpty() != true) {
                    loadSortedCatalog(true, filterJson)
                    return
                }
            }
            loadCatalogData(true, filterJson)
        }
    }


    /**
     * Builds the layout manager, adapter and pagination scroll listener for the starting layout.
     * The tag on txtListViewGridView decides the mode: "list" builds a LinearLayoutManager with
     * adapter flag 1, and anything else builds a grid with flag 2. The grid has 2 columns when
     * defaultOrientation is portrait and 3 otherwise. Afterwards the tag and text name the
     * opposite mode for the toggle button.
     */
    private fun setupRecyclerView() {

        // The global layout listener runs after every layout pass, but it recomputes the span only
        // on the first pass after a configuration change and then clears the flag.
        requireView().recyclerViewCatalog.viewTreeObserver
            .addOnGlobalLayoutListener {
                if (orientationChange) {
                    updateSpanCount()
                }
                orientationChange = false
            }


        // Only the portrait branches write the orientation field into filterJson; the landscape
        // branches leave it as it was.
        if (defaultOrientation == "SCREEN_ORIENTATION_PORTRAIT") {
            if (requireView().txtListViewGridView.tag == "list") {
                requireView().txtListViewGridView.text = "Grid"
                requireView().txtListViewGridView.tag = "grid"
                listType = "1"
                if (filterJson.has("orientation")) {
                    filterJson.remove("orientation")
                }

                filterJson.put("orientation", "1")

                requireView().txtListViewGridView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_grid_view_switch, 0, 0, 0
                )
                linearLayoutManager = LinearLayoutManager(requireActivity())

                requireView().recyclerViewCatalog.layoutManager = linearLayoutManager
                adapter = CatalogAdapter(
                    requireActivity(), labelMap,
                    arrELearningCourses, 1, object : CatalogAdapter.CatalogAdapterListener {
                        override fun navigateToSessionActivity(course: CatalogCourse) {
                            val i = Intent(activity, SessionListActivity::class.java)
                            i.putExtra("course_id", course.id)
                            i.putExtra("course_status", course.courseStatus)
                            i.putExtra("course_detail_model", course)
                            val jsonString = Gson().toJson(filterJson)
                            SharedPreferenceUtil.writeString("catalog_search_params", jsonString)
                            startActivity(i)
                        }

                        override fun onCatalogCourseClicked(course: CatalogCourse) {
                            if ((context as BaseActivity).isInternetAvailable()) {
                                openCourseDetails(course)
                            } else {
                                labelMap["functionality_not_available"]?.let {
                                    (context as BaseActivity).showMessage(it)
                                }
                            }
                        }

                        override fun requestForAdmin(course: CatalogCourse) {
                            showAdminRequestDialog(course.id,course.isMultipleSessionAllowed,course.type)
                        }

                        override fun requestForAssigningCatalogCourse(
                            course: CatalogCourse,
                            subscriptionCode: String?
                        ) {
                            if (course.type != "3") {
                                val allSessionAllowed: Boolean =
                                    if ((course.type == "1" || course.type == "2")
                                        && course.isMultipleSessionAllowed != "0"
                                        && course.isMultipleSessionAllowed != null
                                    ) {
                                        true
                                    } else {
                                        false
                                    }
                                enrollCatalogCourse(course.id, subscriptionCode ?: "", allSessionAllowed)
                            } else {
                                course.id?.let { enrollLearningPath(it) }
                            }
                        }

                        override fun showCourseInfo(course: CatalogCourse) {
                            showCourseInfoDialog(course)
                        }

                    }
                )
                requireView().recyclerViewCatalog.adapter = adapter
                // Pages are requested only while the host reports a connection; every scroll
                // event, in either direction, rechecks the trigger in scrollPaginate.
                requireView().recyclerViewCatalog.addOnScrollListener(object :
                    RecyclerView.OnScrollListener() {
                    override fun onScrolled(
                        recyclerView: RecyclerView,
                        dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        if ((activity as BaseActivity).isInternetAvailable()) {
                            scrollPaginate(linearLayoutManager)
                        }
                    }
                })
            } else {
                requireView().txtListViewGridView.text = "List"
                requireView().txtListViewGridView.tag = "list"
                listType = "0"
                if (filterJson.has("orientation")) {
                    filterJson.remove("orientation")
                }

                filterJson.put("orientation", "0")
                requireView().txtListViewGridView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_list_switch, 0, 0, 0
                )
                layoutManager = GridLayoutManager(
                    activity,
                    2,
                    RecyclerView.VERTICAL,
                    false
                )

                requireView().recyclerViewCatalog.layoutManager = layoutManager
                adapter = CatalogAdapter(
                    requireActivity(), labelMap,
                    arrELearningCourses, 2, object : CatalogAdapter.CatalogAdapterListener {

                        override fun navigateToSessionActivity(course: CatalogCourse) {
                            val i = Intent(activity, SessionListActivity::class.java)
                            i.putExtra("course_id", course.id)
                            i.putExtra("course_status", course.courseStatus)
                            i.putExtra("course_detail_model", course)
                            val jsonString = Gson().toJson(filterJson)
                            SharedPreferenceUtil.writeString("catalog_search_params", jsonString)
                            startActivity(i)
                        }

                        override fun onCatalogCourseClicked(course: CatalogCourse) {
                            if ((context as BaseActivity).isInternetAvailable()) {
                                openCourseDetails(course)
                            } else {
                                labelMap["functionality_not_available"]?.let {
                                    (context as BaseActivity).showMessage(it)
                                }
                            }
                        }

                        override fun requestForAdmin(course: CatalogCourse) {
                            showAdminRequestDialog(course.id,course.isMultipleSessionAllowed,course.type)
                        }

                        override fun requestForAssigningCatalogCourse(
                            course: CatalogCourse,
                            subscriptionCode: String?
                        ) {
                            if (course.type !="3") {
                                val allSessionAllowed: Boolean =
                                    if ((course.type == "1" || course.type == "2")
                                        && course.isMultipleSessionAllowed != "0"
                                        && course.isMultipleSessionAllowed != null
                                    ) {
                                        true
                                    } else {
                                        false
                                    }
                                enrollCatalogCourse(course.id, subscriptionCode ?: "", allSessionAllowed)
                            }
                            else {
                                course.id?.let { enrollLearningPath(it) }
                            }
                        }

                        override fun showCourseInfo(course: CatalogCourse) {
                            showCourseInfoDialog(course)
                        }

                    }
                )
                requireView().recyclerViewCatalog.adapter = adapter
                requireView().recyclerViewCatalog.addOnScrollListener(object :
                    RecyclerView.OnScrollListener() {
                    override fun onScrolled(
                        recyclerView: RecyclerView,
                        dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        if ((activity as BaseActivity).isInternetAvailable()) {
                            // This grid listener passes the RecyclerView's current manager, which
                            // is a GridLayoutManager and therefore a LinearLayoutManager, so it
                            // keeps working after updateSpanCount swaps in a new manager.
                            scrollPaginate(recyclerView.layoutManager as? LinearLayoutManager)
                        }
                    }
                })
            }
        } else {

            if (requireView().txtListViewGridView.tag == "list") {
                listType = "1"
                requireView().txtListViewGridView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_grid_view_switch, 0, 0, 0
                )

                linearLayoutManager = LinearLayoutManager(requireActivity())

                requireView().recyclerViewCatalog.layoutManager = linearLayoutManager
                requireView().txtListViewGridView.text = "Grid"
                requireView().txtListViewGridView.tag = "grid"
                adapter = CatalogAdapter(
                    requireActivity(), labelMap,
                    arrELearningCourses, 1, object : CatalogAdapter.CatalogAdapterListener {

                        override fun navigateToSessionActivity(course: CatalogCourse) {
                            val i = Intent(activity, SessionListActivity::class.java)
                            i.putExtra("course_id", course.id)
                            i.putExtra("course_status", course.courseStatus)
                            i.putExtra("course_detail_model", course)
                            val jsonString = Gson().toJson(filterJson)
                            SharedPreferenceUtil.writeString("catalog_search_params", jsonString)
                            startActivity(i)
                        }

                        override fun onCatalogCourseClicked(course: CatalogCourse) {
                            if ((context as BaseActivity).isInternetAvailable()) {
                                openCourseDetails(course)
                            } else {
                                labelMap["functionality_not_available"]?.let {
                                    (context as BaseActivity).showMessage(it)
                                }
                            }
                        }

                        override fun requestForAdmin(course: CatalogCourse) {
                            showAdminRequestDialog(course.id,course.isMultipleSessionAllowed,course.type)
                        }

                        override fun requestForAssigningCatalogCourse(
                            course: CatalogCourse,
                            subscriptionCode: String?
                        ) {
                            if (course.type != "3") {
                                val allSessionAllowed: Boolean =
                                    if ((course.type == "1" || course.type == "2")
                                        && course.isMultipleSessionAllowed != "0"
                                        && course.isMultipleSessionAllowed != null
                                    ) {
                                        true
                                    } else {
                                        false
                                    }
                                enrollCatalogCourse(course.id, subscriptionCode ?: "", allSessionAllowed)
                            } else {
                                course.id?.let { enrollLearningPath(it) }
                            }
                        }

                        override fun showCourseInfo(course: CatalogCourse) {
                            showCourseInfoDialog(course)
                        }
                    }
                )
                requireView().recyclerViewCatalog.adapter = adapter
                requireView().recyclerViewCatalog.addOnScrollListener(object :
                    RecyclerView.OnScrollListener() {
                    override fun onScrolled(
                        recyclerView: RecyclerView,
                        dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // This list listener passes the linearLayoutManager field, which
                        // toggleListGridView reassigns whenever it switches to the list layout.
                        if ((activity as BaseActivity).isInternetAvailable()) {
                            scrollPaginate(linearLayoutManager)
                        }
                    }
                })
            } else {
                listType = "0"
                requireView().txtListViewGridView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_list_switch, 0, 0, 0
                )
                layoutManager = GridLayoutManager(
                    activity,
                    3,
                    RecyclerView.VERTICAL,
                    false
                )

                requireView().recyclerViewCatalog.layoutManager = layoutManager
                requireView().txtListViewGridView.text = "List"
                requireView().txtListViewGridView.tag = "list"
                adapter = CatalogAdapter(
                    requireActivity(), labelMap,
                    arrELearningCourses, 2, object : CatalogAdapter.CatalogAdapterListener {
                        override fun navigateToSessionActivity(course: CatalogCourse) {
                            val i = Intent(activity, SessionListActivity::class.java)
                            i.putExtra("course_id", course.id)
                            i.putExtra("course_status", course.courseStatus)
                            i.putExtra("course_detail_model", course)
                            val jsonString = Gson().toJson(filterJson)
                            SharedPreferenceUtil.writeString("catalog_search_params", jsonString)
                            startActivity(i)
                        }

                        override fun onCatalogCourseClicked(course: CatalogCourse) {
                            if ((context as BaseActivity).isInternetAvailable()) {
                                openCourseDetails(course)
                            } else {
                                labelMap["functionality_not_available"]?.let {
                                    (context as BaseActivity).showMessage(it)
                                }
                            }
                        }

                        override fun requestForAdmin(course: CatalogCourse) {
                            showAdminRequestDialog(course.id,course.isMultipleSessionAllowed,course.type)
                        }

                        override fun requestForAssigningCatalogCourse(
                            course: CatalogCourse,
                            subscriptionCode: String?
                        ) {
                            if (course.type != "3") {
                                val allSessionAllowed: Boolean =
                                    if ((course.type == "1" || course.type == "2")
                                        && course.isMultipleSessionAllowed != "0"
                                        && course.isMultipleSessionAllowed != null
                                    ) {
                                        true
                                    } else {
                                        false
                                    }
                                enrollCatalogCourse(
                                    course.id,
                                    subscriptionCode ?: "",
                                    allSessionAllowed
                                )
                            } else {
                                course.id?.let { enrollLearningPath(it) }
                            }
                        }

                        override fun showCourseInfo(course: CatalogCourse) {
                            showCourseInfoDialog(course)
                        }
                    }
                )
                requireView().recyclerViewCatalog.adapter = adapter
                requireView().recyclerViewCatalog.addOnScrollListener(object :
                    RecyclerView.OnScrollListener() {
                    override fun onScrolled(
                        recyclerView: RecyclerView,
                        dx: Int,
                        dy: Int
                    ) {
                        super.onScrolled(recyclerView, dx, dy)
                        if ((activity as BaseActivity).isInternetAvailable()) {
                            scrollPaginate(recyclerView.layoutManager as? LinearLayoutManager)
                        }
                    }
                })

            }
        }
        // Saves the starting layout and hides the filter, search and sort bar until a non-null
        // response shows it. It also tints the footer progress bar with the brand color.
        SharedPreferenceUtil.writeString("catlog_mycourse_view", listType)
        requireView().layoutFilterSearch.visibility = View.GONE
        requireView().progressbar.indeterminateDrawable.colorFilter = PorterDuffColorFilter(
            SharedPreferenceUtil.getBrandColor(), PorterDuff.Mode.SRC_IN
        )

    }


    /**
     * Fetches the help and search icons and applies a SRC_IN brand-color filter to each; the !!
     * makes a missing drawable resource throw.
     */
    private fun applyIconTints() {
        val filterIcon = ContextCompat.getDrawable(
            requireActivity(), R.drawable.ic_help
        )!!
        filterIcon.colorFilter = PorterDuffColorFilter(
            SharedPreferenceUtil.getBrandColor(), PorterDuff.Mode.SRC_IN
        )
        val searchIcon = ContextCompat.getDrawable(
            requireActivity(), R.drawable.ic_search_dark
        )!!
        searchIcon.colorFilter = PorterDuffColorFilter(
            SharedPreferenceUtil.getBrandColor(), PorterDuff.Mode.SRC_IN
        )

    }

    /**
     * Sets the action bar title to the catalog label when the host has a support action bar.
     */
    private fun setActionBarTitle() {
        if ((activity as BaseActivity).supportActionBar != null) {
            (activity as BaseActivity).supportActionBar?.title = labelMap["catalog"]
        }
    }

    /**
     * Builds and shows the admin request dialog on the shared builder. "Request" enrolls without a
     * subscription code, while "Submit" requires a code that is not blank after trimming. Both
     * need a connection and use the same all-sessions rule as the adapter callbacks. Both pass
     * course_id through toString(), so a null id is sent as the text "null".
     */
    private fun showAdminRequestDialog(course_id: String?,isMultipleSessionAllowed:String?,type: String?) {
        val inflater = LayoutInflater.from(activity)
        val requestDialogView = inflater.inflate(R.layout.dialog_admin_request, null, false)
        dialogBuilder_.setView(requestDialogView)
        dialogBuilder_.setCancelable(false)
        val tvRequestForAdmin: TextView = requestDialogView.findViewById(R.id.tvRequestForAdmin)
        tvRequestForAdmin.text = labelMap["request"]

        val tvAdminSend: TextView = requestDialogView.findViewById(R.id.tvAdminSend)
        // The send button's layout background must be a GradientDrawable, because it is cast here
        // and tinted with the brand color.
        val drawable = tvAdminSend.background as GradientDrawable
        drawable.setTint(SharedPreferenceUtil.getBrandColor())
        tvAdminSend.text = labelMap["request"]
        tvAdminSend.setOnClickListener {
            if ((activity as BaseActivity).isInternetAvailable()) {
                val isAllSessionAllowed: Boolean = if((type == "1" || type=="2") && isMultipleSessionAllowed!="0" && isMultipleSessionAllowed!= null){
                    true
                }else{
                    false
                }
                Log.e("all_sessions_allowed",isAllSessionAllowed.toString())
                enrollCatalogCourse(course_id.toString(),"",isAllSessionAllowed)
            } else {
                labelMap["functionality_not_available"]?.let {
                    (activity as BaseActivity).showMessage(it)
                }
            }
        }
        val tvPEnrollmentBySubscriptionType = requestDialogView.findViewById<TextView>(R.id.tvPEnrollmentBySubscriptionType)
        tvPEnrollmentBySubscriptionType.text = labelMap["or"]
        val cancelIcon = ContextCompat.getDrawable(
            requireActivity(), R.drawable.close_ic
        )!!
        cancelIcon.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN
        )
        val cancel = requestDialogView.findViewById<ImageView>(R.id.imgCancelAdmin)
        cancel.setImageDrawable(cancelIcon)
        cancel.setOnClickListener {
            dialog!!.dismiss()
        }

        val etSubScription = requestDialogView.findViewById<TextView>(R.id.etSubScription)!!
        etSubScription.hint = labelMap["subscription_code"]
        etSubScription.setCompoundDrawablesWithIntrinsicBounds(
            Utils.createIcon(
                context,
                R.drawable.subscription_ic,
                SharedPreferenceUtil.getBrandColor()
            ), null, null, null
        )
        etSubScription.background = Utils.changeColorDrawable(
            context,
            ContextCompat.getColor(requireActivity(), R.color.colorGrayBg)
        )


        val tvPESubmit = requestDialogView.findViewById<TextView>(R.id.tvPESubmit)
        tvPESubmit.background =
            Utils.changeColorDrawable(context, SharedPreferenceUtil.getBrandColor())
        tvPESubmit.text = labelMap["submit"]
        tvPESubmit.setOnClickListener {
            val subscriptionCode = etSubScription.text.toString().trim()
            if ((activity as BaseActivity).isInternetAvailable()) {
                // The code is trimmed first, so a code made only of spaces is rejected with the
                // validation label instead of being sent.
                if (subscriptionCode.isNullOrBlank() || subscriptionCode.isEmpty()) {
                    etSubScription.error = labelMap["please_enter_valid_subscription_code"]
                } else {
                    etSubScription.error = null
                    val isAllSessionAllowed: Boolean = if((type == "1" || type=="2") && isMultipleSessionAllowed!="0" && isMultipleSessionAllowed!= null){
                        true
                    }else{
                        false
                    }
                    Log.e("all_sessions_allowed",isAllSessionAllowed.toString())
                    enrollCatalogCourse(course_id.toString(), subscriptionCode,isAllSessionAllowed)
                }
            } else {
                labelMap["functionality_not_available"]?.let {
                    (activity as BaseActivity).showMessage(it)
                }
            }
        }
        // The builder was made non-cancelable, so back presses and outside taps do not close this
        // dialog; only the cancel icon or a successful enrollment does.
        dialog = dialogBuilder_.create()
        dialogShowing = true
        dialog!!.show()
    }



    /**
     * Turns on the options menu, which setOfflineViewVisible later turns off and on, and inflates
     * the layout without attaching it to the container.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.activity_catalog,container,false)
    }


    /**
     * Request code 102 comes from the filter screen. On RESULT_OK the saved query is loaded and
     * saved again. A clear result then reloads page 1 through the sort-or-plain choice, and a
     * submit result reloads through loadCatalogData. Any other request code with RESULT_OK, such
     * as 203 from a detail screen, resets paging and goes through fetchCourses; results other than
     * RESULT_OK leave the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                if (SharedPreferenceUtil.readString("catalog_search_params").length > 0) {
                    filterJson = Gson().fromJson(
                        SharedPreferenceUtil.readString("catalog_search_params"),
                        JSONObject::class.java
                    )
                }
                val jsonString = Gson().toJson(filterJson)
                SharedPreferenceUtil.writeString("catalog_search_params", jsonString)
                if (data != null) {
                    val isClearButtonClick = data.getBooleanExtra("is_clear_button_clicked", false)
                    if (isClearButtonClick) { // clear button
                        resetPagination()
                        dataLoaded = false
                        // As in enrollLearningPath, an empty sort key takes the plain path and a
                        // null key takes the sorted one.
                        if (SharedPreferenceUtil.getCatalogSortKey()?.isEmpty() == true)
                            loadCatalogData(false, filterJson)
                        else
                            loadSortedCatalog(false, filterJson)
                    } else if (data.getBooleanExtra("is_submit_button_clicked", false)) { // submit button
                        resetPagination()
                        dataLoaded = false
                        loadCatalogData(false, filterJson)
                    }
                }
            }
        }

        else if (resultCode == Activity.RESULT_OK) {
            resetPagination()
            dataLoaded = false
            fetchCourses(false)
        }
    }


    /**
     * Handles only the IME search action: paging is reset, focus leaves the box and, when online,
     * the box text is searched from page 1. Returning false reports the action as not consumed, so
     * the editor's default handling still runs.
     */
    private fun onSearchEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            resetPagination()
            requireView().layoutSearch.edtSearch.clearFocus()
            if (requireActivity().isInternetAvailable()) {
                filterJson.put(
                    "searchText",
                    requireView().layoutSearch.edtSearch.text.toString()
                )
                loadSearchCourses(false, filterJson, false)
            } else {
                labelMap["functionality_not_available"]?.let {
                    (activity as BaseActivity).showMessage(it)
                }
            }
        }
        return false
    }

    /**
     * Handles the sort and filter menu items only when online; offline, any item shows the
     * functionality-not-available label. Both items wait silently until dataLoaded is true. The
     * sort item returns false even after opening its dialog, while the filter item returns true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if ((activity as BaseActivity).isInternetAvailable()) {
            when (item.itemId) {
                R.id.courseSort -> {
                    if (dataLoaded) {
                        if (catalog != null && catalog!!.searchParams != null) {
                            val texts = arrayListOf<String>()
                            texts.add("Sort By")
                            texts.add(labelMap["learner_a_to_z"].toString())
                            texts.add(labelMap["learner_z_to_a"].toString())
                            texts.add(labelMap["latest_created_first"].toString())
                            texts.add(labelMap["earliest_created_first"].toString())
                            val sortingOptionDialog = SortingOptionDialog(
                                requireActivity(),
                                true,
                                false,
                                false,
                                object : SortingOptionDialog.SortCategoryListener {
                                    override fun onSortItemSelected() {
                                        requireView().progressbar.visibility = View.GONE
                                        resetPagination()
                                        dataLoaded = false
                                        SharedPreferenceUtil.remove("catalog_search_params")
                                        resetFilterParams()
                                        loadSortedCatalog(false, filterJson)
                                    }
                                }, texts
                            )
                            // This sort dialog keeps the window's default size, unlike the one
                            // opened from txtSort.
                            sortingOptionDialog.show()
                        } else {
                            labelMap["record_not_found"]?.let {
                                (getActivity() as BaseActivity).showMessage(it)
                            }
                        }
                    }
                    return false
                }
                R.id.courseFilter -> {
                    if (dataLoaded) {
                        if (catalog != null && catalog!!.searchParams != null) {
                            openFilterScreen()
                        } else {
                            labelMap["record_not_found"]?.let {
                                (getActivity() as BaseActivity).showMessage(it)
                            }
                        }
                    }
                    return true
                }
                else -> return false
            }
        } else {
            labelMap["functionality_not_available"]?.let {
                (getActivity() as BaseActivity).showMessage(it)
            }
        }
        return false
    }

    /**
     * Clears the menu and inflates menu_my_course_details each time the menu is prepared, so items
     * added earlier are dropped.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.clear()
        requireActivity().menuInflater.inflate(R.menu.menu_my_course_details, menu)
    }

    /**
     * Sets the grid card width, the orientation label and the starting "grid" tag, then loads
     * labels before setupRecyclerView because every adapter is built with labelMap. Listeners are
     * attached next, and the first page is fetched last, once the adapter and scroll listener are
     * in place.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        columnWidth = if(requireActivity().isTablet()) CARD_VIEW_SIZE_TABLET else CARD_VIEW_SIZE_PHONE
        defaultOrientation = getScreenOrientation(requireActivity()).toString()
        // listType is set to "0" just before the check, so the tag starts as "grid" and
        // setupRecyclerView builds the grid layout.
        listType= "0"
        if(listType.toString() == "0")
        {
            val tag = "grid"
            Log.e("Selected " , tag)
            requireView().txtListViewGridView.tag = tag
        }
        else if(listType.toString() == "1")
        {
            val tag = "list"
            Log.e("Selected " , tag)
            requireView().txtListViewGridView.tag = tag
        }

        readArguments()
        loadLabelMap()
        setActionBarTitle()
        setupRecyclerView()
        applyIconTints()

                requireView().swipeRefreshLayout.setColorSchemeColors(SharedPreferenceUtil.getBrandColor())
                (activity as NavigationActivity).updateLoginHistory()

        // A refresh reloads page 1 only when the search box is empty and the previous load has
        // finished. With search text present the gesture loads nothing. It clears dataLoaded,
        // which blocks both sort actions and the filter menu item until a response arrives, and it
        // disables pull-to-refresh.
        requireView().swipeRefreshLayout.setOnRefreshListener {

            if(requireView().layoutSearch.edtSearch.text.toString() == "")
            {
                if (requireView().swipeRefreshLayout.isRefreshing) {
                    if (dataLoaded) {
                        if (activity is NavigationActivity) {
                            (activity as NavigationActivity).updateLoginHistory()
                        }
                        resetPagination()
                        dataLoaded = false
                        fetchCourses(false)
                    }
                }
            } else
            {
                dataLoaded = false
                requireView().swipeRefreshLayout.isEnabled = false
            }
        }

        requireView().txtFilterBy.setOnClickListener {
            openFilterScreen()
        }
        requireView().txtListViewGridView.setOnClickListener {
            toggleListGridView()
        }

        requireView().txtSort.setOnClickListener {
            onSortClicked()
        }

        requireView().txtSearch.setOnClickListener {
            onSearchClicked()
        }

        requireView().layoutSearch.edtSearch.setOnEditorActionListener { v, actionId, event ->
            onSearchEditorAction(
                v, actionId, event
            )
        }
        requireView().layoutSearch.edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            // Every text change while the search box is shown, including clearing to empty,
            // restarts at page 1 and sends a search, so each keystroke issues a request. Only the
            // empty case drops focus.
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

                if (requireView().layoutSearch.visibility != View.VISIBLE) return
                if (charSequence!!.isEmpty()) {
                    resetPagination()
                    requireView().layoutSearch.edtSearch.clearFocus()
                    if (requireActivity().isInternetAvailable()) {
                        filterJson.put(
                            "searchText",
                            requireView().layoutSearch.edtSearch.text.toString()
                        )
                        loadSearchCourses(false, filterJson, false)
                    } else {
                        labelMap["functionality_not_available"]?.let {
                            (activity as BaseActivity).showMessage(it)
                        }
                    }
                } else {
                    resetPagination()
                    if (requireActivity().isInternetAvailable()) {
                        filterJson.put(
                            "searchText",
                            requireView().layoutSearch.edtSearch.text.toString()
                        )
                        Log.e(
                            "Search text",
                            requireView().layoutSearch.edtSearch.text.toString()
                        )
                        loadSearchCourses(false, filterJson, false)
                    } else {
                        labelMap["functionality_not_available"]?.let {
                            (activity as BaseActivity).showMessage(it)
                        }
                    }
                }
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })
        requireView().layoutSearch.edtSearchInputLayout.hint = "Search"
        // Tapping the end icon of the search box closes the search. compoundDrawables is ordered
        // left, top, right, bottom, so index 2 is the right drawable. With a 900 px wide box and a
        // 72 px icon, any release at x >= 828 counts.
        requireView().layoutSearch.edtSearch.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val DRAWABLE_RIGHT = 2

                if (event.action == MotionEvent.ACTION_UP) {
                    if (event.x >= (requireView().layoutSearch.edtSearch.width - requireView().layoutSearch.edtSearch.compoundDrawables[DRAWABLE_RIGHT].bounds.width())) {
                        requireView().layoutSearch.visibility = View.GONE
                        // The search box is hidden first, so the TextWatcher sends no search for
                        // this empty text and only the fetchCourses call below reloads.
                        requireView().layoutSearch.edtSearch.setText("")

                        // dataLoaded ends false after resetPagination, so sort and refresh wait
                        // for the response to the fetchCourses call below.
                        dataLoaded = true
                        requireView().swipeRefreshLayout.isEnabled = true
                        if (activity is NavigationActivity) {
                            (activity as NavigationActivity).updateLoginHistory()
                        }
                        resetPagination()
                        dataLoaded = false
                        fetchCourses(false)
                        // Anchors the list back under the filter, search and sort bar, reversing
                        // the change made by onSearchClicked.
                        val constraintSet = ConstraintSet()
                        constraintSet.clone(requireView().rootCatalog)
                        constraintSet.connect(
                            requireView().swipeRefreshLayout.id, ConstraintSet.TOP, R.id.layoutFilterSearchSort,
                            ConstraintSet.BOTTOM, 0
                        )
                        constraintSet.connect(
                            requireView().swipeRefreshLayout.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                            ConstraintSet.BOTTOM, 0
                        )
                        constraintSet.applyTo(requireView().rootCatalog)

                        // Returning true consumes the release, so the EditText's own touch
                        // handling does not receive it.
                        return true
                    }
                }
                return false
            }
        })
        // The first page loads here, after every view and listener exists.
        resetPagination()
        fetchCourses(false)
    }


    /**
     * Enrolls in a catalog course with an optional subscription code and the all-sessions flag. On
     * status true it resets paging, shows the server message, reloads through fetchCourses and
     * dismisses the admin dialog if it is open. A failure that carries a message shows it, and a
     * null response or a failure without a message shows nothing. The observer is bound to the
     * fragment's lifecycle, not the view's.
     */
    private fun enrollCatalogCourse(course_id: String?, subscriptionCode: String, isMultipleSessionAllowed: Boolean) {
        loadingProgressBar.showProgress()
        catalogViewModel.enrollCatalogCourse(
            course_id ?: "", subscriptionCode,
            isFromAdmin = false,
            isMultipleSessionAllowed = isMultipleSessionAllowed
        ).observe(this) { enrollCourse ->
            loadingProgressBar.hideProgress()
            if (enrollCourse != null && enrollCourse.status == true) {
                try {
                    resetPagination()
                    Toast.makeText(activity, enrollCourse.message, Toast.LENGTH_SHORT).show()
                    fetchCourses(false)
                    if (dialog != null && dialog!!.isShowing) {
                        dialog!!.dismiss()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else if (enrollCourse?.message != null) {
                (activity as BaseActivity).showToastShort(enrollCourse.message ?: "")
            }
        }
    }

    /**
     * Only sets the flag; the RecyclerView's global layout listener recomputes the grid span on
     * the next layout pass. This callback runs only when the host activity handles configuration
     * changes itself.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        orientationChange = true
    }


    /**
     * requireActivity() is valid here because onCreate runs after the fragment is attached.
     * NewInstanceFactory creates a fresh CatalogViewModel outside any ViewModelStore, so the view
     * model is not kept when the fragment is recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.loadingProgressBar = LoadingProgressBar(requireActivity())
        this.catalogViewModel = ViewModelProvider.NewInstanceFactory().create(
            CatalogViewModel::class.java
        )

        defaultOrientation = getScreenOrientation(requireActivity()).toString()

        loadLabelMap()
        // A non-null saved sort key starts from blank filter fields with is_filter "0". A null key
        // writes only sortKey "1", a blank searchText and the page, leaving is_filter unset.
        if(SharedPreferenceUtil.getCatalogSortKey()!= null) resetFilterParams() else applySortParams()
    }

    /**
     * If the offline notice was created and not yet acknowledged, leaving the screen dismisses it
     * and records the acknowledgement, so it is not shown again on later loads.
     */
    override fun onStop() {
        if (this::snackBar.isInitialized) {
            if (!SharedPreferenceUtil.getUpdatedDataMessageIndicationStatus()) {
                snackBar.dismiss()
                SharedPreferenceUtil.saveUpdatedDataMessageIndicationStatus(true)
            }
        }
        super.onStop()
    }
}
