/*
 * Shows a spinner of leaderboards and the ranking list of the chosen one, and loads both through
 * LeaderboardViewModel's LiveData. After the view is created, setupViews wires the spinner, list
 * and pull-to-refresh, then the offline texts are bound, and an initial load is made with an empty
 * id. Every load, whether from startup, a spinner pick or a swipe, ends in
 * handleLeaderboardResult. That handler fills the spinner and the ranking list, sets the no-rank
 * flag, and shows the list, an error text or an offline panel. setupViews must run before
 * bindOfflineViews, because it initialises labelMap.
 */
package com.prilatec.learninghub.passport.views

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.LeaderRecyclerAdapter
import com.prilatec.learninghub.adapters.LeaderboardSpinnerAdapter
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.leaderboard.Leaderboard
import com.prilatec.learninghub.models.leaderboard.MyLeaderBoard
import com.prilatec.learninghub.models.leaderboard.MyLeaderBoardsRanking
import com.prilatec.learninghub.passport.viewmodels.LeaderboardViewModel
import com.prilatec.learninghub.utils.LeaderboardLayoutType
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.google.gson.reflect.TypeToken
import de.hdodenhof.circleimageview.CircleImageView

class LeaderboardFragment : Fragment(), AdapterView.OnItemSelectedListener {
    /**
     * Replaced by the result's list in handleLeaderboardResult, and indexed by spinner position in
     * onItemSelected.
     */
    private var myLeaderBoards: ArrayList<MyLeaderBoard> = ArrayList()
    /**
     * Cleared and refilled in place, then handed to a new LeaderRecyclerAdapter on each view
     * update.
     */
    private var myLeaderBoardsRanking: ArrayList<MyLeaderBoardsRanking> = ArrayList()
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var leaderboardViewModel: LeaderboardViewModel
    /**
     * Starts at -99 so that the first real spinner position differs from it and triggers a load;
     * null is also treated as unset.
     */
    private var selectedPosition: Int? = -99
    private lateinit var spinnerAdapter: LeaderboardSpinnerAdapter
    /**
     * Set by setNoRankVisible, and read only when updateLeaderboardView builds the adapter.
     */
    private var showMyRank = true
    private var selectedLeaderboardId: String? = null
    private lateinit var labelMap: HashMap<String, String>
    private val mapType = object : TypeToken<HashMap<String, String>>() {}.type
    var brandColor = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingProgressBar = LoadingProgressBar(requireActivity())
        // NewInstanceFactory.create instantiates the view model directly rather than fetching it
        // from the fragment's ViewModelStore.
        leaderboardViewModel = ViewModelProvider.NewInstanceFactory().create(LeaderboardViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.activity_my_leaderboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // setupViews assigns labelMap, which bindOfflineViews dereferences with !!, so this order
        // is required.
        setupViews()
        bindOfflineViews()

        // Shows the spinner indicator until handleLeaderboardResult clears it; the empty id is the
        // same value a swipe sends when nothing is selected.
        this.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        loadLeaderboard("")

        super.onViewCreated(view, savedInstanceState)

    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    private fun setupViews() {
        requireView().findViewById<View>(R.id.toolBarLeaderBoard).visibility = View.GONE
        brandColor = SharedPreferenceUtil.getBrandColor()
        labelMap = Utils.getLabelMap(requireActivity())
        spinnerAdapter = LeaderboardSpinnerAdapter(requireContext(), myLeaderBoards)
        requireView().findViewById<Spinner>(R.id.spLeaderboard).adapter = spinnerAdapter
        requireView().findViewById<Spinner>(R.id.spLeaderboard).isSelected = false
        // Unwrapped with !!, so a null selectedPosition here would throw.
        requireView().findViewById<Spinner>(R.id.spLeaderboard).setSelection(selectedPosition!!)
        requireView().findViewById<Spinner>(R.id.spLeaderboard).onItemSelectedListener = this

        requireView().findViewById<RecyclerView>(R.id.rvLeaderboard).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        // Set up pull-to-refresh
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(SharedPreferenceUtil.getBrandColor())
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            refreshLeaderboard(this)
        }

    }

    companion object {
        private fun refreshLeaderboard(fragment: LeaderboardFragment) {
            // SwipeRefreshLayout sets isRefreshing before calling the listener, so a swipe passes
            // this check and reloads the selected leaderboard, or the default one if none is selected.
            if (fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                fragment.loadLeaderboard(fragment.selectedLeaderboardId ?: "")
            }
        }

        /**
         * A null result shows the offline panel; a status other than true shows the error text;
         * otherwise the spinner and ranking list are refreshed.
         */
        private fun handleLeaderboardResult(fragment: LeaderboardFragment, result: Leaderboard?) {
            fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            if (result != null) {
                fragment.showOfflineContent(false)
                fragment.requireView().findViewById<RelativeLayout>(R.id.rltopLeaderboard)?.visibility = View.VISIBLE
                // Comparing with true makes a null status take the error branch.
                if (result.status == true) {
                    // Throws if status is true but the leaderboard list is null.
                    fragment.myLeaderBoards = result.myLeaderBoards!!
                    fragment.spinnerAdapter.updateLeaderBoardList(result.myLeaderBoards!!)
                    fragment.spinnerAdapter.notifyDataSetChanged()
                    // A value of 0 shows the no-rank message and makes the next adapter show the
                    // user's rank; any other value hides both.
                    if (result.no_badge_for_me == 0) {
                        fragment.setNoRankVisible(true)
                    } else {
                        fragment.setNoRankVisible(false)
                    }

                    // A null or empty ranking clears the previous list and shows it empty.
                    if (!result.myLeaderBoardsRanking.isNullOrEmpty()) {
                        if (fragment.myLeaderBoardsRanking.size > 0) fragment.myLeaderBoardsRanking.clear()

                        fragment.myLeaderBoardsRanking.addAll(result.myLeaderBoardsRanking!!)
                        // setNoRankVisible has already run, so the adapter built here gets the
                        // current showMyRank.
                        fragment.updateLeaderboardView(true)
                    } else {
                        fragment.myLeaderBoardsRanking.clear()
                        fragment.updateLeaderboardView(true)
                    }

                } else {
                    fragment.updateLeaderboardView(false)
                }
            } else {
                fragment.showOfflineContent(true)
            }
        }

    }

    /**
     * Builds a new adapter on every call, over the shared ranking list. The list and the error
     * text are shown as opposites.
     */
    private fun updateLeaderboardView(mLeaderboardAvailableForUser: Boolean) {
        requireView().findViewById<RelativeLayout>(R.id.relativeLeaderboard)?.visibility = if (mLeaderboardAvailableForUser) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvLeaderboard)?.visibility = if (mLeaderboardAvailableForUser) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvLeaderboard)?.adapter = LeaderRecyclerAdapter(myLeaderBoardsRanking, showMyRank, LeaderboardLayoutType.VERTICAL)
        requireView().findViewById<TextView>(R.id.tvErrorLeaderboard)?.visibility = if (mLeaderboardAvailableForUser) View.GONE else View.VISIBLE

        if (!mLeaderboardAvailableForUser) {
            // A missing label key leaves the text null.
            requireView().findViewById<TextView>(R.id.tvErrorLeaderboard)?.text = labelMap["no_leaderboard_for_u"]
        }
    }

    /**
     * Keeps the offline panel and the refresh layout mutually exclusive, and changes nothing if
     * either view is missing.
     */
    private fun showOfflineContent(show: Boolean) {
        if (requireView().findViewById<RelativeLayout>(R.id.offlineContent) != null && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
            requireView().findViewById<RelativeLayout>(R.id.offlineContent).visibility = if (show) View.VISIBLE else View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).visibility = if (show) View.GONE else View.VISIBLE
        }
    }

    /**
     * Records the id even when the position is unchanged, so a later swipe reloads this
     * leaderboard. A load is made only when the position changes. For example, a first callback at
     * 0 against -99 loads item 0's id, but a repeat at 0 does not.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        myLeaderBoards[position].isSelected = true
        selectedLeaderboardId = myLeaderBoards[position].id
        if (selectedPosition == null || selectedPosition != position) {
            selectedPosition = position
            loadLeaderboard(myLeaderBoards[position].id)
        }
    }

    /**
     * Besides toggling the message, this stores the flag that the next LeaderRecyclerAdapter
     * receives.
     */
    private fun setNoRankVisible(visible: Boolean) {
        showMyRank = visible
        requireView().findViewById<TextView>(R.id.tvNoRankForMe)?.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            requireView().findViewById<TextView>(R.id.tvNoRankForMe)?.text = labelMap["no_rank_for_you"]
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Hides the offline panel before each request, so a retry shows the refresh layout again.
     */
    private fun loadLeaderboard(leaderboardId: String) {
        showOfflineContent(false)
        // The observer is tied to the fragment view's lifecycle and is added again on every load.
        leaderboardViewModel.getLeaderboards(leaderboardId).observe(viewLifecycleOwner, { result ->
            handleLeaderboardResult(this, result)
        })
    }

    private fun bindOfflineViews() {
        // Throws if the label key is absent; the label is rendered as HTML in legacy mode.
        requireView().findViewById<TextView>(R.id.tvOfflineTitle).text = HtmlCompat.fromHtml(labelMap["content_is_not_available_offline"]!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
        requireView().findViewById<TextView>(R.id.tvNoDataDescription).text = labelMap["content_app"]

        // SRC_IN tints the icon's visible pixels with the brand colour.
        requireView().findViewById<CircleImageView>(R.id.ivOffline).setColorFilter(SharedPreferenceUtil.getBrandColor(), PorterDuff.Mode.SRC_IN)

    }
}
