/*
 * Shows a paged, filterable list of a line manager's team members inside the host activity,
 * loading each page through MyTeamViewModel with one shared filterJson request object. onCreate
 * and onViewCreated seed filterJson with the signed-in user as line manager and page 1. loadTeam
 * then hands off to fetchTeamData, whose observer calls onTeamDataLoaded to append members to
 * teamMembers, the list the adapter reads. Scrolling to the end advances page and loads the next
 * page, while swipe-to-refresh and the filter screen's result first reset the list to page 1. The
 * pageLoad and dataLoaded flags stop the scroll and refresh paths from starting a load while one
 * is pending.
 */
package com.prilatec.learninghub.myteam.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.MyTeamAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.message.views.NewMessageActivity
import com.prilatec.learninghub.models.myteam.MyTeamData
import com.prilatec.learninghub.models.myteam.MyTeamMembers
import com.prilatec.learninghub.myprogress.views.MyProgressActivity
import com.prilatec.learninghub.myteam.viewmodels.MyTeamViewModel
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.profile.view.ProfileDetailActivity
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils

import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_my_team.*
import org.json.JSONObject

/**
 * Serves as the adapter's listener, so taps on a row open the detail, message or team screens.
 */
class MyTeamFragment : Fragment(), MyTeamAdapter.MyTeamAdapterListener {

    private lateinit var myTeamViewModel: MyTeamViewModel
    /**
     * Set true once a response has been handled. refreshTeam acts only while it is true, and the
     * scroll and filter paths clear it before loading.
     */
    private var dataLoaded: Boolean = false


    /**
     * Localised labels keyed by name, filled in onCreateView; it must be set before
     * updateListVisibility or onTeamDataLoaded read from it.
     */
    private lateinit var labelMap: HashMap<String, String>
    private var loadingProgressBar: LoadingProgressBar? = null
    /**
     * Last non-null response. Its totalPages caps paging, and it is serialised as the filter
     * screen's input.
     */
    private var myTeamData: MyTeamData? = null

    var linearLayoutManager: LinearLayoutManager? = null
    private var menuItem: MenuItem? = null
    var totalCount: Int = 0
    /**
     * True when the next page may be requested. The scroll listener clears it before a page load,
     * and onTeamDataLoaded sets it again only when a response has status true.
     */
    var pageLoad = true
    var defaultOrientation = ""

    /**
     * Request body sent to the view model. Its "page" key must track page, and onActivityResult
     * may replace the whole object.
     */
    private var filterJson: JSONObject = JSONObject()
    /**
     * Members from all loaded pages. MyTeamAdapter holds this same list, so it is changed in place
     * and never reassigned.
     */
    private val teamMembers = ArrayList<MyTeamMembers>()


    var page: Int = 1

    var courseStatus: String = ""
    var languageId: String = ""

    var profileUrl: String = ""

    /**
     * Empties the list and restarts at page 1 before a fresh load. Clearing pageLoad keeps the
     * scroll listener from asking for page 2 before page 1 arrives, and the empty label stays
     * hidden until a response decides.
     */
    private fun resetSearch() {
        pageLoad = false
        teamMembers.clear()
        page = 1
        filterJson.put("page", "1")
        updateListVisibility(true)
    }

    /**
     * The adapter wraps the shared teamMembers list; while the fragment is detached the let yields
     * null and the RecyclerView gets no adapter.
     */
    private fun initAdapter() {
        recyclerViewMyTeam.adapter = activity?.let {
            MyTeamAdapter(
                it,
                labelMap,
                teamMembers,
                this
            )
        }
    }

    private fun updateListVisibility(isData: Boolean) {
        // Update the visibility of the RecyclerView and "No Data" TextView
        recyclerViewMyTeam.visibility = if (isData) View.VISIBLE else View.GONE
        tvMyTeamNoData.visibility = if (isData) View.GONE else View.VISIBLE

        // Set the "No Data" message if no data is present
        if (!isData) {
            tvMyTeamNoData.text = labelMap["member_not_found"]
        }
    }

    /**
     * Swaps the host's offline panel and content frame, but only when the host is a
     * NavigationActivity; the options menu item is hidden in any host while offline. With no
     * argument it shows the online state.
     */
    private fun setOfflineState(offline: Boolean = false) {
        if (requireActivity() is NavigationActivity) {
            (requireActivity() as NavigationActivity).findViewById<RelativeLayout>(R.id.offlineContent).visibility =
                if (offline) View.VISIBLE else View.GONE

            (requireActivity() as NavigationActivity).findViewById<FrameLayout>(R.id.frameLayout).visibility =
                if (offline) View.GONE else View.VISIBLE
        }
        menuItem?.isVisible = !offline
    }

    /**
     * Starts one request. A page load shows the footer progressbar, while a first-page load shows
     * the swipe spinner and the full-screen loader; onTeamDataLoaded stops the same indicators.
     * progress_state becomes an empty string when the argument is absent. The observer is bound to
     * the view lifecycle.
     */
    @SuppressLint("SetTextI18n")
    private fun fetchTeamData(isPaginationCall: Boolean = false) {
        if (isPaginationCall) {
            progressbar.visibility = View.VISIBLE
        }
        if (!isPaginationCall) {
            swipeRefreshLayout.isRefreshing = true
        }
        if (!isPaginationCall) {
            loadingProgressBar?.showProgress()
        }

        val progressState = arguments?.getString("progress_state").orEmpty()
        myTeamViewModel.getMyTeamData(progressState, filterJson)
            .observe(viewLifecycleOwner) {
                onTeamDataLoaded(isPaginationCall, it)
            }
    }

    /**
     * Asks whichever of the three listed host activities is present to update its login history;
     * any other host is ignored.
     */
    private fun updateLoginHistory() {
        if (activity is NavigationActivity) {
            (activity as NavigationActivity).updateLoginHistory()
        } else if (activity is MyProgressActivity) {
            (activity as MyProgressActivity).updateLoginHistory()
        } else if (activity is ProfileDetailActivity) {
            (activity as ProfileDetailActivity).updateLoginHistory()
        }
    }

    /**
     * Handles one response after first restoring the online state and stopping the indicators.
     * With status true, the page's members are appended and the adapter is refreshed: page 2 with
     * 10 members after 10 shown gives 20 rows. With status false, existing rows stay and only the
     * response is stored. A null response switches the host to the offline panel.
     */
    @SuppressLint("SetTextI18n")
    private fun onTeamDataLoaded(
        isPaginationCall: Boolean,
        myTeamData: MyTeamData?
    ) {
        setOfflineState()
        if (!isPaginationCall) {
            swipeRefreshLayout.isRefreshing = false
        }
        if (isPaginationCall) {
            progressbar.visibility = View.GONE
        }
        loadingProgressBar?.hideProgress()
        // Stays true unless this response leaves at least one member in the list.
        var noDataList = true
        dataLoaded = true
        // Refresh is enabled again here because the scroll listener turns it off during page
        // loads.
        swipeRefreshLayout.isEnabled = true
        if (myTeamData != null) {
            (activity as BaseActivity).supportActionBar?.title = labelMap["my_team"]
            if (myTeamData.status == true) {
                pageLoad = true
                this.myTeamData = myTeamData

                // The string template turns a null profilePicUrl into the text "null".
                profileUrl = "${myTeamData.profilePicUrl}"

                // Nothing is added when the member array is null.
                myTeamData.myTeamMembers?.let { teamMembers.addAll(it.toList()) }
                Log.e("Page=", page.toString())
                Log.e("Total Count=", myTeamData.totalPages.toString())
                Log.e("team list count=", teamMembers.size.toString())


                Log.e("profileUrl1 =", profileUrl)

                updateListVisibility(true)

                if (teamMembers.isNotEmpty()) {
                    recyclerViewMyTeam.adapter?.notifyDataSetChanged()
                    noDataList = false
                }
            } else {
                this.myTeamData = myTeamData
            }
            // When no member has been loaded at all, the "member_not_found" label replaces the
            // list. Members already shown stay visible.
            if (noDataList && teamMembers.isEmpty()) {
                updateListVisibility(false)
            }
        } else {
            handleEmptyResponse()
            setOfflineState(true)
        }
    }

    private fun handleEmptyResponse() {
    }

    /**
     * Runs from the swipe gesture. If the previous load has not been handled yet, the pull is
     * ignored and that load's callback stops the spinner; otherwise the list is reset to page 1
     * and reloaded.
     */
    private fun refreshTeam() {
        if (swipeRefreshLayout.isRefreshing && dataLoaded) {
            if (activity is NavigationActivity) {
                (activity as NavigationActivity).updateLoginHistory()
            } else if (activity is ProfileDetailActivity) {
                (activity as ProfileDetailActivity).updateLoginHistory()
            }
            resetSearch()
            dataLoaded = false
            pageLoad = false
            page = 1
            filterJson.put("page", 1)
            loadTeam(isPaginationCall = false, isRenroll = false)
        }
    }

    /**
     * Hands the last response, serialised with Gson, and courseStatus to the filter screen, whose
     * result returns to onActivityResult under FILTER_REQUEST_CODE.
     */
    private fun openFilter(view: View) {
        val intent = Intent(activity, FilterMyTeamActivity::class.java)
        Log.e(
            "My course Gson",
            Gson().toJson(
                myTeamData,
                MyTeamData::class.java
            )
        )
        intent.putExtra(
            "intent_filter_json", Gson().toJson(
                myTeamData,
                MyTeamData::class.java
            )
        )
        intent.putExtra("progress_state", courseStatus)
        this.startActivityForResult(intent, FILTER_REQUEST_CODE)
        this.activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    /**
     * Shared entry point for first-page, refresh, filter and scroll loads; it hides the offline
     * panel before the request goes out.
     */
    private fun loadTeam(isPaginationCall: Boolean, isRenroll: Boolean) {
        setOfflineState()
        Log.e(
            if (filterJson.has("is_filter") && filterJson.getString("is_filter") == "1") "call getMyTeam1" else "call getMyTeam2",
            "getMyTeam"
        )
        fetchTeamData(isPaginationCall)
    }

    /**
     * Seeds the request with the signed-in user's id as line_manager, language "1" and the current
     * page. Running it again overwrites only these four keys, so other keys left by a filter
     * result stay in place.
     */
    fun createDefaultSearchTeamParameters() {
        filterJson.put("stack", "start")
        filterJson.put("line_manager", SharedPreferenceUtil.readString("userId"))
        filterJson.put("lang_id", "1")
        filterJson.put("page", page)
    }

    /**
     * Maps the default display's rotation to a label: 0 and 180 degrees give portrait, and 90 and
     * 270 give landscape.
     */
    fun getScreenOrientation(context: Context): String {
        val orientation =
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.orientation

        return if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) {
            "SCREEN_ORIENTATION_PORTRAIT"
        } else {
            "SCREEN_ORIENTATION_LANDSCAPE"
        }
    }

    /**
     * Only RESULT_OK is handled. Saved search params, when present, replace filterJson, and the
     * current filterJson is then written back to preferences. For the filter request, the returned
     * JSON replaces filterJson once more. Clear and submit both reset to page 1 and reload; any
     * other result leaves the list unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {

            if(SharedPreferenceUtil.readString("myteam_search_params").isNotEmpty()){
                filterJson =
                    SharedPreferenceUtil.readString("myteam_search_params")
                        .let {
                            Gson().fromJson(
                                it,
                                JSONObject::class.java
                            )
                        }
            }

            val value = Gson().toJson(filterJson)
            SharedPreferenceUtil.writeString("myteam_search_params", value)

            when (requestCode) {
                FILTER_REQUEST_CODE -> {
                    // A null intent or a missing intent_filter_json extra throws here.
                    filterJson = JSONObject(data?.getStringExtra("intent_filter_json")!!)
                    if (data.getBooleanExtra(IS_CLEAR_BUTTON_CLICKED, false)) {
                        dataLoaded = false
                        resetSearch()
                        fetchTeamData()
                    } else if (data.getBooleanExtra(IS_SUBMIT_BUTTON_CLICKED, false)) {
                        dataLoaded = false
                        resetSearch()
                        loadTeam(isPaginationCall = false, isRenroll = false)
                    }
                }

            }
        }
    }

    /**
     * NewInstanceFactory.create builds the view model directly rather than through a
     * ViewModelStore, so each fragment instance gets its own copy and it is not kept across
     * recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AndroidNetworking.initialize(requireActivity())
        loadingProgressBar = activity?.let { LoadingProgressBar(it) }

        val factory = ViewModelProvider.NewInstanceFactory()
        myTeamViewModel = factory.create(MyTeamViewModel::class.java)
        defaultOrientation = getScreenOrientation(requireActivity())

        createDefaultSearchTeamParameters()
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // labelMap is loaded before the view is returned, so it is ready in onViewCreated.
        setHasOptionsMenu(true)
        val root = inflater.inflate(R.layout.fragment_my_team, container, false)
        labelMap = Utils.getLabelMap(activity)
        return root
    }

    /**
     * Opens member details on tab "0" with status "5". A member without info passes the text
     * "null" as USER_ID.
     */
    override fun onDetailClicked(teamMember: MyTeamMembers) {
        val myCourseIntent = Intent(activity, MyTeamDetailsActivity::class.java)
        myCourseIntent.putExtra(AppConstants.USER_ID, teamMember.info?.lId.toString())
        myCourseIntent.putExtra(AppConstants.L_STATUS, "5")
        myCourseIntent.putExtra(AppConstants.TAB, "0")
        requireActivity().startActivity(myCourseIntent)
        this.activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    @SuppressLint("QueryPermissionsNeeded")
    override fun onEmailClicked(email: String) {
        val intent = Intent(requireActivity(), NewMessageActivity::class.java)
        intent.putExtra(AppConstants.EMAILID, email)
        startActivity(intent)
    }

    /**
     * Opens the same details screen on tab "2", passing the tapped status.
     */
    override fun onStatusClicked(status: String, teamMember: MyTeamMembers) {
        val myCourseIntent = Intent(activity, MyTeamDetailsActivity::class.java)
        myCourseIntent.putExtra(AppConstants.USER_ID, teamMember.info?.lId.toString())
        myCourseIntent.putExtra(AppConstants.L_STATUS, status)
        myCourseIntent.putExtra(AppConstants.TAB, "2")
        requireActivity().startActivity(myCourseIntent)
        this.activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    /**
     * Sets up the header, list, refresh and paging, then starts the first load. Only the header
     * title is wrapped in try; the later casts to NavigationActivity throw for any other host.
     */
    @SuppressLint("SetTextI18n", "MissingInflatedId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        defaultOrientation = getScreenOrientation(requireActivity())

        languageId = SharedPreferenceUtil.readString("language_id")

        createDefaultSearchTeamParameters()

        try {
            (activity as NavigationActivity).findViewById<TextView>(R.id.txtHeaderTitle).text =
                labelMap["my_team"]
        } catch (e: Exception) {
        }

        (activity as NavigationActivity).findViewById<ImageView>(R.id.imgSelectAll).visibility =
            View.GONE
        (activity as NavigationActivity).findViewById<ImageView>(R.id.imgUnreadAll).visibility =
            View.GONE
        (activity as NavigationActivity).findViewById<ImageView>(R.id.imgReadAll).visibility =
            View.GONE
        (activity as NavigationActivity).findViewById<ImageView>(R.id.imgDeleteAll).visibility =
            View.GONE
        (activity as NavigationActivity).findViewById<TextView>(R.id.txtHeaderTitle).visibility =
            View.VISIBLE
        (activity as NavigationActivity).findViewById<ImageView>(R.id.imgFilterOption).visibility =
            View.VISIBLE

        initAdapter()

        // Tints the footer spinner with the brand colour.
        progressbar.indeterminateDrawable.setColorFilter(
            PorterDuffColorFilter(
                SharedPreferenceUtil.getBrandColor(),
                PorterDuff.Mode.SRC_IN
            )
        )

        linearLayoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)

        recyclerViewMyTeam.layoutManager = linearLayoutManager
        recyclerViewMyTeam.adapter = activity?.let {
            MyTeamAdapter(
                it,
                labelMap,
                teamMembers,
                this
            )
        }

        // The first load therefore starts from page 1 with an empty list.
        resetSearch()



        updateLoginHistory()
        swipeRefreshLayout.setColorSchemeColors(SharedPreferenceUtil.getBrandColor())
        swipeRefreshLayout.setOnRefreshListener { refreshTeam() }

        // Paging trigger, skipped while offline. Example: with 10 items and 4 visible from
        // position 6, 4 + 6 >= 10 fires. With totalPages 3, pages 2 and 3 are fetched, and then
        // page < 3 fails. Before any response, myTeamData is null and the limit is Int.MAX_VALUE.
        recyclerViewMyTeam.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if ((activity as BaseActivity).isInternetAvailable()) {
                    val child = linearLayoutManager?.childCount
                    val itemCount = linearLayoutManager?.itemCount
                    val firstVisiblePosition =
                        linearLayoutManager?.findFirstVisibleItemPosition()

                    if (child!! + firstVisiblePosition!! >= itemCount!!) {
                        // findFirstVisibleItemPosition returns -1 when nothing is shown, so an
                        // empty list never triggers a page load.
                        if (firstVisiblePosition >= 0) {
                            if (pageLoad) {
                                if (page < (myTeamData?.totalPages ?: Int.MAX_VALUE)) {
                                    // Refresh is disabled until onTeamDataLoaded, so a pull cannot
                                    // reset page while a page request is pending.
                                    swipeRefreshLayout.isEnabled = false
                                    dataLoaded = false
                                    pageLoad = false
                                    page++
                                    filterJson.put("page", page)
                                    loadTeam(isPaginationCall = true, isRenroll = false)
                                }
                            }
                        }
                    }
                }
            }
        })

        (activity as NavigationActivity).findViewById<ImageView>(R.id.imgFilterOption)
            .setOnClickListener { view1 ->
                openFilter(view1)
            }

        // Initial load of page 1 once the listeners are in place.
        loadTeam(isPaginationCall = false, isRenroll = false)
    }

    /**
     * The two keys are intent extras the filter screen sets to report which button closed it, and
     * 101 is the request code its result must carry.
     */
    companion object {
        private const val IS_CLEAR_BUTTON_CLICKED = "is_clear_button_clicked"
        private const val IS_SUBMIT_BUTTON_CLICKED = "is_submit_button_clicked"
        private const val FILTER_REQUEST_CODE = 101
    }

    /**
     * Opens a team list for the chosen member, with the signed-in user as LEARNER_ID and the
     * member as USER_ID.
     */
    override fun onViewTeamClicked(teamMemberId: String) {
        val intent = Intent(requireActivity(), MyTeamActivity::class.java)
        intent.putExtra(AppConstants.LEARNER_ID, SharedPreferenceUtil.readString("userId"))
        Log.e("user_id",teamMemberId.toString())
        intent.putExtra(AppConstants.USER_ID, teamMemberId)
        requireActivity().startActivity(intent)
        this.activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }
}
