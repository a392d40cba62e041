/*
 * Shows a paged, filterable list of team members for the line manager whose id comes in the
 * intent. onCreate fills the shared filterJson request parameters, resets the list and calls
 * requestTeamList, which goes through loadTeamData to the view model's LiveData. onTeamDataLoaded
 * then appends each page to the teamMembers list that the adapter also holds. The scroll listener
 * asks for the next page when the end is reached, with pageLoad letting only one page request run
 * at a time. Swipe refresh, the filter screen's result and the view-team callback each clear the
 * list and page counter before loading again.
 */
package com.prilatec.learninghub.myteam.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.WindowManager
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
import com.prilatec.learninghub.myteam.viewmodels.MyTeamViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.WebServicesHelper
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_my_team.*
import org.json.JSONObject

/**
 * Acts as the adapter's listener, so row taps either open another screen or reload this list for a
 * different line manager.
 */
class MyTeamActivity : BaseActivity(), MyTeamAdapter.MyTeamAdapterListener {

    private lateinit var myTeamViewModel: MyTeamViewModel

    private var loadingProgressBar: LoadingProgressBar? = null
    /**
     * Set true when any response arrives; onRefresh does nothing while it is false, so pulling to
     * refresh during a pending load is ignored.
     */
    private var isDataLoaded = false
    /**
     * Last response, kept even when its status is false; openFilter serializes it to Json for the
     * filter screen.
     */
    private var teamData: MyTeamData? = null

    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Stays 0 until a page returns no members, and is then set to the list size, which ends paging
     * in the scroll listener. Example: pages of 10 and 10, then an empty third page, give
     * totalCount 20, which equals teamMembers.size.
     */
    var totalCount = 0
    /**
     * Request parameters shared by every load: page, line_manager, stack, lang_id and any keys the
     * filter screen returns. Several methods change it in place.
     */
    private var filterJson = JSONObject()
    private var teamMembers = ArrayList<MyTeamMembers>()

    var page = 1
    var profileUrl = ""

    /**
     * False after a reset or while a scroll request is pending; only a status-true response sets
     * it back to true.
     */
    var pageLoad = true
    var defaultOrientation = ""
    var learner_id = ""
    var user_id = ""
    var courseStatus = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_team)

        AndroidNetworking.initialize(
            this
        )

        learner_id = intent.extras!!.containsKey(AppConstants.LEARNER_ID).toString()

        user_id = intent.extras!!.containsKey(AppConstants.USER_ID).toString()
        // user_id becomes the line_manager parameter, so it must be set before
        // createDefaultSearchTeamParameters runs.
        user_id = intent.getStringExtra(AppConstants.USER_ID).toString()

        labelMap = Utils.getLabelMap(this)

        loadingProgressBar = LoadingProgressBar(this)

        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        recyclerViewMyTeam.layoutManager = linearLayoutManager

        // create is called on the factory directly, so this view model is not kept in a
        // ViewModelStore and is rebuilt with the activity.
        myTeamViewModel = ViewModelProvider.NewInstanceFactory().create(MyTeamViewModel::class.java)

        //setOrientation
        defaultOrientation = this.getScreenOrientation(this)

        createDefaultSearchTeamParameters()

        txtHeaderTitle.text = labelMap["my_team"]

        defaultOrientation = this.getScreenOrientation(this)

        setupScrollListener()

        createDefaultSearchTeamParameters()

        swipeRefreshLayout.setColorSchemeColors(SharedPreferenceUtil.getBrandColor())
        swipeRefreshLayout.setOnRefreshListener { onRefresh() }

        // Empties the list and sets page 1 before the first request.
        resetList()
        requestTeamList(false, false)

        imgFilterOption.visibility = View.VISIBLE
        imgFilterOption.setOnClickListener{view -> openFilter(view)}

        imgBack.setOnClickListener{view -> onBackClicked(view)}
    }


    private fun updateListVisibility(isData: Boolean) {

        recyclerViewMyTeam.visibility = if (isData) View.VISIBLE else View.GONE
        tvMyTeamNoData.visibility = if (isData) View.GONE else View.VISIBLE

        if (!isData) {
            tvMyTeamNoData.text = labelMap["member_not_found"]
        }

    }

    /**
     * Scroll loads show only the bottom progressbar; other loads show the swipe spinner and the
     * loading overlay. Each call observes the returned LiveData with this activity as owner.
     */
    private fun loadTeamData(fromScrollCall: Boolean) {

        if (fromScrollCall) {
            progressbar.visibility = View.VISIBLE
        }

        if (!fromScrollCall) {
            swipeRefreshLayout.isRefreshing = true
        }

        if (!fromScrollCall) {
            loadingProgressBar?.showProgress()
        }

        myTeamViewModel.getMyTeamData("5", filterJson).observe(
            this
        ) { data: MyTeamData? -> onTeamDataLoaded(fromScrollCall, data) }
    }

    private fun onTeamDataLoaded(fromScrollCall: Boolean, data: MyTeamData?) {

        var noDataFound = true

        updateLoadingState(false)
        if (!fromScrollCall) {
            swipeRefreshLayout.isRefreshing = false
        }

        if (fromScrollCall) {
            progressbar.visibility = View.GONE
        }

        loadingProgressBar?.hideProgress()

        isDataLoaded = true

        swipeRefreshLayout.isEnabled = true;

        if (data != null) {

            // Status true appends the page's members. Any other status keeps the response for the
            // filter screen and leads to the no-data view.
            if (data.status == true) {
                pageLoad = true
                teamData = data
                profileUrl = data.profilePicUrl.toString()

                data.myTeamMembers?.let { teamMembers.addAll(it.toList()) }
                // An empty or missing member list marks the end of the data by setting totalCount.
                if (data.myTeamMembers?.toList().isNullOrEmpty()) {
                    totalCount = teamMembers.size
                }

                Log.e("Page=", page.toString())
                Log.e("Total Count=", data.totalPages.toString())
                Log.e("team list count=", teamMembers.size.toString())

                updateListVisibility(true)

                if (teamMembers.size > 0) {

                    noDataFound = false

                    // An adapter is built over the shared teamMembers list once, and later pages
                    // only notify it.
                    if (recyclerViewMyTeam.adapter == null) {
                        recyclerViewMyTeam.adapter =
                            MyTeamAdapter(this, labelMap, teamMembers, this)
                    }
                    recyclerViewMyTeam.adapter?.notifyDataSetChanged()
                }

            }else{
                teamData = data
            }
            // noDataFound stays true when the status is false or the combined list is still empty.
            if (noDataFound) {
                updateListVisibility(false)
            }

        }else{
            // A null response skips all list updates.
            onLoadFailed()
            updateLoadingState(true)
        }
    }

    private fun onLoadFailed() {
    }


    private fun onRefresh() {
        // Only acts when the swipe gesture is running and the previous load has finished.
        if (swipeRefreshLayout.isRefreshing && isDataLoaded) {
            resetList()
            isDataLoaded = false
            createDefaultSearchTeamParameters()
            requestTeamList(false,false)
        }
    }

    private fun updateLoadingState(b: Boolean) {
    }

    private fun openFilter(view: View) {

        val intent = Intent(this, FilterMyTeamActivity::class.java)

        val response_using_gson = Gson().toJson(teamData, MyTeamData::class.java);

        Log.e("My course Gson", response_using_gson)


        intent.putExtra("intent_filter_json", response_using_gson)
        intent.putExtra("progress_state", courseStatus)

        // Request code 101 is what onActivityResult checks to read the filter screen's result.
        startActivityForResult(intent, 101)
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun requestTeamList(fromScrollCall: Boolean, groupPath: Boolean) {

        updateLoadingState(false)

        // The is_filter flag only changes the log tag; both branches end in the same loadTeamData
        // call.
        if (filterJson.has("is_filter") && filterJson.getString("is_filter") == "1") {
            Log.e("call getMyTeam1", "getMyTeam")
        } else {
            Log.e("call getMyTeam2", "getMyTeam")
        }

        loadTeamData(fromScrollCall)

    }

    /**
     * Clears the shared list and notifies the adapter first, so it never shows rows that have been
     * removed.
     */
    private fun resetList() {
        pageLoad = false
        teamMembers.clear()
        recyclerViewMyTeam.adapter?.notifyDataSetChanged()
        page = 1
        totalCount = 0
        filterJson.put("page", page.toString())

        updateListVisibility(true)
    }

    private fun setupScrollListener() {

        recyclerViewMyTeam.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isInternetAvailable(this@MyTeamActivity)) {

                    val visibleItemCount = linearLayoutManager?.getChildCount()
                    val totalItemCount = linearLayoutManager?.getItemCount()
                    val firstVisibleItemPosition = linearLayoutManager?.findFirstVisibleItemPosition()

                    // Fires when the last row is visible. Example: 10 items, first visible
                    // position 6 and 4 visible rows give 6 + 4 >= 10.
                    if (visibleItemCount!! + firstVisibleItemPosition!! >= totalItemCount!! && firstVisibleItemPosition.toInt() >=0){
                        // End has been reached
                        if (pageLoad){
                            // Once an empty page has set totalCount to the list size, further
                            // scrolling asks for nothing more.
                            if(teamMembers.size != totalCount) {
                                progressbar.visibility = View.VISIBLE
                                swipeRefreshLayout.isEnabled = false;
                                isDataLoaded = false
                                // Clearing pageLoad before the request stops repeated onScrolled
                                // calls from asking for the same page again.
                                pageLoad = false
                                page = page + 1
                                filterJson.put("page", page)
                                requestTeamList(true,false)
                            }
                        }
                    }

                }

            }
        })

        // Tints the bottom progressbar with the brand colour.
        progressbar.getIndeterminateDrawable().setColorFilter(
            PorterDuffColorFilter(SharedPreferenceUtil.getBrandColor(), PorterDuff.Mode.SRC_IN)
        )

    }

    /**
     * put overwrites these four keys but leaves any filter keys already in filterJson.
     */
    fun createDefaultSearchTeamParameters() {
        filterJson.put("stack", "start")
        filterJson.put("line_manager", user_id)
        filterJson.put("lang_id", "1")
        filterJson.put("page", page)
    }




    /**
     * Rotation 0 or 180 gives the portrait label, and 90 or 270 the landscape label.
     */
    fun getScreenOrientation(context: Context): String {
        val orientation = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        .defaultDisplay
        .orientation

        return if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) "SCREEN_ORIENTATION_PORTRAIT" else "SCREEN_ORIENTATION_LANDSCAPE"
    }


    /**
     * For any OK result, saved search parameters are read into filterJson and then written back.
     * For request 101 that value is then replaced by the filter screen's Json.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {

            //Search Params
            if (SharedPreferenceUtil.readString("myteam_search_params").isNotEmpty()) {
                filterJson = Gson().fromJson(
                    SharedPreferenceUtil.readString("myteam_search_params"),
                    JSONObject::class.java
                )
            }
            val gsonOP: String = Gson().toJson(filterJson)
            SharedPreferenceUtil.writeString("myteam_search_params", gsonOP)


            if (requestCode == 101) {

                // The filter screen always returns its Json under this key, and it becomes the new
                // request parameters.
                val filter_json_session = data!!.getStringExtra("intent_filter_json")

                filterJson = JSONObject(filter_json_session!!)

                // Clear and submit both reset the list and reload; clear calls loadTeamData
                // directly, skipping requestTeamList, which only adds a log line. With neither
                // flag, filterJson changes but nothing reloads.
                if (data.getBooleanExtra("is_clear_button_clicked", false)) {
                    isDataLoaded = false
                    resetList()
                    loadTeamData(false)
                } else if (data.getBooleanExtra("is_submit_button_clicked", false)) {
                    isDataLoaded = false
                    resetList()
                    requestTeamList(false,false)
                }
            }
        }
    }

    /**
     * Opens the member's details on tab "0", keyed by the member's lId.
     */
    public override fun onDetailClicked(teamMember: MyTeamMembers) {
        //Getting the detail of the team member.
        val i = Intent(this, MyTeamDetailsActivity::class.java)
        i.putExtra(AppConstants.USER_ID, teamMember.info?.lId.toString())
        i.putExtra(AppConstants.L_STATUS, "5")
        i.putExtra(AppConstants.TAB, "0")
        startActivity(i)
    }

    public override fun onEmailClicked(email: String) {
        val intent = Intent(this, NewMessageActivity::class.java)
        intent.putExtra(AppConstants.EMAILID, email)
        startActivity(intent)
    }

    /**
     * Opens the same details screen on tab "2", passing the status the adapter reported.
     */
    public override fun onStatusClicked(status:String, teamMember: MyTeamMembers) {
        val intent = Intent(this, MyTeamDetailsActivity::class.java)
        intent.putExtra(AppConstants.USER_ID, teamMember.info?.lId.toString())
        intent.putExtra(AppConstants.L_STATUS, status)
        intent.putExtra(AppConstants.TAB, "2")
        startActivity(intent)
    }

    /**
     * Switches the list to the chosen member's team. Because user_id is replaced, a later refresh
     * rebuilds line_manager from it and stays on this team. Loading with fromScrollCall true shows
     * only the bottom progressbar.
     */
    public override fun onViewTeamClicked(lId: String) {
        user_id = lId
        if (filterJson.has("line_manager")) {
            filterJson.remove("line_manager")
        }
        filterJson.put("line_manager", user_id)
        filterJson.put("page", "1")
        page = 1
        totalCount = 0

        teamMembers.clear()
        recyclerViewMyTeam.adapter?.notifyDataSetChanged()
        loadTeamData(true)
    }
}
