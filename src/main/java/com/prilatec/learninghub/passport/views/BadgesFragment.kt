/*
 * Shows the user's badge count, points and badge list, with pull-to-refresh and an offline panel.
 * onViewCreated first styles the views and loads the label map, then starts a load. Each load
 * hides the offline panel and observes the view model's LiveData. Each result stops the spinner,
 * then either fills the counters and list, shows the no-badges message, or, when the result is
 * null, swaps the content for the offline panel. Label text comes from labelMap, so setupViews
 * must run before anything reads labels.
 */
package com.prilatec.learninghub.passport.views

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.BadgesRecyclerAdapter
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.mybadges.MyBadges
import com.prilatec.learninghub.passport.viewmodels.BadgesViewModel
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils

import de.hdodenhof.circleimageview.CircleImageView

class BadgesFragment : Fragment() {

    private lateinit var badgesViewModel: BadgesViewModel
    private var progressBar: LoadingProgressBar? = null
    var brandColor=0
    private lateinit var labelMap:HashMap<String,String>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        val root = inflater.inflate(R.layout.fragment_badges, container, false)
        // NewInstanceFactory only instantiates the class, so the view model is not held in the
        // fragment's ViewModelStore; a new one is created each time the view is created.
        badgesViewModel = ViewModelProvider.NewInstanceFactory().create(BadgesViewModel::class.java)
        progressBar = LoadingProgressBar(requireActivity())
        return root
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Removes every menu item, so no options menu shows while this fragment is displayed.
        menu.clear()
    }

    private fun setupOfflineViews() {
        // Reads labelMap, so this must run after setupViews; the !! throws if the label is absent.
        requireView().findViewById<TextView>(R.id.tvOfflineTitle).text = HtmlCompat.fromHtml(labelMap["content_is_not_available_offline"]!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
        requireView().findViewById<TextView>(R.id.tvNoDataDescription).text = labelMap["content_app"]

        val ivOffline = requireView().findViewById<CircleImageView>(R.id.ivOffline)
        ivOffline.setColorFilter(SharedPreferenceUtil.getBrandColor(), PorterDuff.Mode.SRC_IN)
    }

    /**
     * Keeps exactly one of the offline panel and the refreshable content visible.
     */
    private fun showOfflineState(show: Boolean) {
        requireView().findViewById<RelativeLayout>(R.id.offlineContent).visibility = if (show) View.VISIBLE else View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).visibility = if (show) View.GONE else View.VISIBLE
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        setupOfflineViews()
        // The spinner is turned on before the first load because updateBadgesUi turns it off when
        // a result arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        loadBadges()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setupViews() {
        brandColor = SharedPreferenceUtil.getBrandColor()
        // Must be filled here, before setupOfflineViews and updateBadgesUi read labels from it.
        labelMap=Utils.getLabelMap(requireActivity())
        requireView().findViewById<ImageView>(R.id.ivMyBadges).setColorFilter(brandColor, PorterDuff.Mode.SRC_IN)
        requireView().findViewById<ImageView>(R.id.ivMyPoints).setColorFilter(brandColor, PorterDuff.Mode.SRC_IN)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(SharedPreferenceUtil.getBrandColor())
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { handleRefresh() }
    }

    private fun handleRefresh() {
        // A user swipe sets isRefreshing before the listener is called, so this check normally
        // passes and a new load starts.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            loadBadges()
        }
    }

    private fun loadBadges() {
        showOfflineState(false)
        // The observer is tied to the view's lifecycle owner, so it stops receiving results once
        // the view is destroyed.
        badgesViewModel.getMyBadges().observe(viewLifecycleOwner) {
            updateBadgesUi(it)
        }
    }

    /**
     * A null result is treated as offline. A result whose status is not true shows the same
     * no-badges message as an empty list.
     */
    private fun updateBadgesUi(myBadges: MyBadges?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (myBadges != null) {
            showOfflineState(false)
            // Comparing with true treats a null status the same as false.
            if (myBadges.status == true) {
                // Throws if the badges list is null while status is true.
                val badges = myBadges.badges!!
                requireView().findViewById<TextView>(R.id.tvMyBadges).text = getString(R.string.colon, labelMap["my_badges"],myBadges.totalCount.toString())
                // R.string.colon takes the label first and the value second; the !! throws if
                // totalPoint is null.
                requireView().findViewById<TextView>(R.id.tvMyPoints).text = getString(R.string.colon, labelMap["my_points"],myBadges.totalPoint!!)
                if (badges.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.tvNoBadges).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rvBadges).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    // A new layout manager and adapter are set on each result, replacing any list
                    // shown earlier.
                    requireView().findViewById<RecyclerView>(R.id.rvBadges).adapter = BadgesRecyclerAdapter(brandColor, badges)
                } else {
                    requireView().findViewById<TextView>(R.id.tvNoBadges).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvNoBadges).text = labelMap["no_rank_for_you"]
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvNoBadges).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvNoBadges).text = labelMap["no_rank_for_you"]
            }
        } else {
            showOfflineState(true)
        }
    }

}
