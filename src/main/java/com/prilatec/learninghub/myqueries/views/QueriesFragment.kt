/*
 * Shows the user's queries as a paged, searchable list, with offline, empty and pull-to-refresh
 * states. After onCreate loads the view model, brand colour and label map, onViewCreated wires the
 * search field, the scroll pager, the list and the swipe refresh, then calls reloadList to request
 * page 1. Each request goes through fetchQueries, and handleQueryResult appends the results to
 * arrQueries, the list the adapter also holds. Scrolling to the end asks for the next page until
 * arrQueries reaches totalCount. Searching only filters rows already loaded, and paging is
 * detached while a filter is active.
 */
package com.prilatec.learninghub.myqueries.views

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.QueryAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.CustomLinearLayoutManager
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.querylist.QueryDetail
import com.prilatec.learninghub.models.querylist.QueryList
import com.prilatec.learninghub.myqueries.viewmodels.QueriesViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.ResultCode
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.isInternetAvailable
import kotlinx.android.synthetic.main.fragment_queries.*
import kotlinx.android.synthetic.main.fragment_queries.view.*
import org.json.JSONObject

class QueriesFragment : Fragment(), SearchView.OnQueryTextListener {

    /**
     * Total reported by the server. Paging stops once arrQueries.size equals it.
     */
    var totalCount = 0
    /**
     * Collects rows across all loaded pages. setupRecyclerView hands this same list to the
     * adapter, so adding to it and then notifying updates the screen.
     */
    var arrQueries = ArrayList<QueryDetail>()
    var courseCompletionId = ""
    var page = 1
    private lateinit var queryAdapter: QueryAdapter
    private var searchView: SearchView? = null
    private var scrollListener: RecyclerView.OnScrollListener? = null
    var brandColor = 0
    /**
     * Stops overlapping page requests. It is cleared when a next-page request starts and set again
     * only when a non-null result arrives, so after an offline (null) result scrolling asks for
     * nothing more.
     */
    var pageLoad = true
    /**
     * One request body is reused for every fetch, and its "page" key is overwritten before each
     * call.
     */
    val jsonObject = JSONObject().put("page", page)
    val layoutManager = CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var queriesViewModel: QueriesViewModel
    private lateinit var labelMap: HashMap<String, String>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // NewInstanceFactory builds a fresh view model on each onCreate instead of taking one from
        // the fragment's store.
        queriesViewModel = ViewModelProvider.NewInstanceFactory().create(QueriesViewModel::class.java)
        // The window is not resized when the keyboard opens, so the list layout stays put.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        brandColor = SharedPreferenceUtil.getBrandColor()
        // Every visible text is looked up by key in this map, so it must be loaded before
        // setupViews runs.
        labelMap = Utils.getLabelMap(activity)
        loadingProgressBar =  LoadingProgressBar(requireActivity())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears items added by the activity or other fragments, so only the search menu is shown.
        // The inflater used is the activity's, not the parameter.
        menu.clear()
        val inflater = activity?.menuInflater
        inflater?.inflate(R.menu.menu_search_messages, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this, onCreateOptionsMenu is never called. handleQueryResult turns it off again
        // when offline.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_queries, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupOfflineView()
    }

    private fun setupViews() {
        layoutSearch.edtSearch.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    // Touch on the trailing (clear) drawable resets the search
                    if (event.x >= layoutSearch.edtSearch.width - layoutSearch.edtSearch.compoundDrawables[2].bounds.width()) {
                        layoutSearch.edtSearch.text!!.clear()
                        applySearch("")
                        return true
                    }
                }
                return false
            }
        })

        edtSearch.setOnEditorActionListener { view, actionId, keyEvent ->
            onSearchEditorAction(view, actionId, keyEvent)
        }

        edtSearchInputLayout.hint = labelMap!!["search"]

        edtSearchInputLayout.boxStrokeColor = ContextCompat.getColor(requireActivity(), R.color.colorLightThemeSubTextColor)
        edtSearchInputLayout.hintTextColor = ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.colorLightThemeSubTextColor))

        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Pages are only requested while the device is online.
                if (isInternetAvailable(activity as BaseActivity)) {
                    super.onScrolled(recyclerView, dx, dy)
                    val visibleItemCount = layoutManager.childCount
                    val totalItemCount = layoutManager.itemCount
                    val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                    // For example, 10 children visible with the first at position 40 and 50 items
                    // in total gives 50 ≥ 50, so the end has been reached.
                    if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                        //End of list
                        if (pastVisibleItems >= 0 && pageLoad && arrQueries.size != totalCount) {
                            bottomProgressbar.visibility = View.VISIBLE
                            pageLoad = false
                            page++
                            jsonObject.put("page", page)
                            fetchQueries(jsonObject)
                            Log.e("API call=", "started")
                        }
                    }
                }
            }
        }
        // The listener is kept in a field so applySearch can attach it again after clearing.
        rvQueries.addOnScrollListener(scrollListener!!)
        setActionBarTitle()
        bottomProgressbar.indeterminateDrawable.colorFilter = PorterDuffColorFilter(
            SharedPreferenceUtil.getBrandColor(),
            PorterDuff.Mode.SRC_IN
        )
        // queryAdapter is lateinit and is created here, so this must run before reloadList.
        setupRecyclerView()
        swipeRefreshLayout.setColorSchemeColors(SharedPreferenceUtil.getBrandColor())
        swipeRefreshLayout.setOnRefreshListener { onSwipeRefresh() }
        reloadList()
    }

    /**
     * Only the keyboard's search action filters. Other actions return false and keep their default
     * handling.
     */
    private fun onSearchEditorAction(view: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            applySearch(view.text.toString())
            return true
        }
        return false
    }

    private fun applySearch(searchString: String?) {
        // Paging is paused while a search filters the list and resumes once the search is
        // cleared.
        rvQueries?.clearOnScrollListeners()
        // clearOnScrollListeners removes every listener. Only the stored pager comes back, and
        // only when the search is empty.
        if (searchString.isNullOrEmpty()) {
            scrollListener?.let { rvQueries?.addOnScrollListener(it) }
        }
        val filteredList: List<QueryDetail>
        if (searchString.isNullOrEmpty()) {
            // An empty search with nothing loaded shows the "no records" label instead of the
            // list.
            if (arrQueries.size > 0) {
                filteredList = arrQueries
            } else {
                updateEmptyState(false)
                return
            }
        } else {
            filteredList = filter(arrQueries, searchString.trim())
            if (filteredList.isEmpty()) {
                updateEmptyState(false)
                return
            }
        }
        // The cast holds because both filter and arrQueries yield an ArrayList.
        displayQueries(filteredList as ArrayList<QueryDetail>)
        updateEmptyState(true)
    }

    /**
     * Starts over from page 1: it drops the loaded rows, resets the count and page, and shows the
     * refresh spinner until handleQueryResult hides it.
     */
    fun reloadList() {
        arrQueries.clear()
        queryAdapter.notifyDataSetChanged()
        totalCount = 0
        page = 1
        jsonObject.put("page", page)
        swipeRefreshLayout.isRefreshing = true
        fetchQueries(jsonObject)
    }

    private fun setupRecyclerView() {
        rvQueries.layoutManager = layoutManager
        queryAdapter = QueryAdapter(requireActivity(), arrQueries, object : QueryAdapter.QueryAdapterListener {
            override fun onQueryItemClicked(queryItem: QueryDetail, position: Int) {
                // The chat opens only when online. Otherwise a localized message is shown.
                if(isInternetAvailable(activity as BaseActivity)) {
                    openQueryChat(queryItem, position)
                }else{
                    labelMap!!["functionality_not_available"]?.let { (activity as BaseActivity).showMessage(it)
                    }
                }
            }
        })
        rvQueries.adapter = queryAdapter
    }

    private fun setupOfflineView() {
        // This label is HTML-formatted, and the text becomes null if the key is missing.
        tvOfflineTitle.text = labelMap!!["content_is_not_available_offline"]?.let {
            HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
        tvNoDataDescription.text = labelMap!!["content_app"]
        ivOffline.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN)
    }

    private fun setActionBarTitle() {
        (activity as BaseActivity).supportActionBar?.title = labelMap!!["my_queries"]
    }

    /**
     * The row position goes out with request code 1 so onActivityResult can update that row. The
     * transition uses no enter animation and a slide-out exit.
     */
    private fun openQueryChat(queryItem: QueryDetail, position: Int) {
        val intent = Intent(context, QueryChatActivity::class.java)
        intent.putExtra("query_id", queryItem.id)
        intent.putExtra(AppConstants.POSITION, position)
        startActivityForResult(intent, 1)
        activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    private fun onSwipeRefresh() {
        // With a non-empty query in searchView or the search field, the refresh is cancelled so
        // the list on screen stays as it is.
        if(swipeRefreshLayout.isRefreshing){
            // When searchView is null, the text of the inline search field is used.
            val query = searchView?.query ?: edtSearch.text
            if(query.isNullOrEmpty()){
                arrQueries.clear()
                // The adapter's own copy is cleared as well as arrQueries, so no stale rows stay
                // visible.
                queryAdapter.clearItems()
                rvQueries.adapter?.notifyDataSetChanged()
                totalCount = 0
                page = 1
                jsonObject.put("page", page)
                swipeRefreshLayout.isRefreshing = true
                fetchQueries(jsonObject)
            }else{
                swipeRefreshLayout.isRefreshing = false
            }
        }
    }

    private fun fetchQueries(jsonMainObject: JSONObject) {
        // Results are observed with the view's lifecycle owner, so they are not delivered after
        // the view is destroyed.
        queriesViewModel.getQueries(jsonMainObject).observe(viewLifecycleOwner, ::handleQueryResult)
    }

    /**
     * A null result is treated as offline: the offline panel replaces the list and the search menu
     * is removed. hasNewData records whether this response added rows.
     */
    private fun handleQueryResult(queryList: QueryList?) {
        var hasNewData = false
        swipeRefreshLayout.isRefreshing = false
        bottomProgressbar.visibility = View.GONE
        if (queryList != null) {
            pageLoad = true
            showOfflineContent(false)
            val queries = queryList.queryDetails
            this.totalCount = queryList.totalCount
            Log.e("total query size", this.totalCount.toString())
            Log.e("fetched query list", queries?.size.toString())
            // Both branches append the new rows. The one with a positive total also scrolls the
            // list to position totalCount.
            if (totalCount > 0) {
                if (!queries.isNullOrEmpty()) {
                    hasNewData = true
                    arrQueries.addAll(queries)
                    rvQueries.adapter?.notifyDataSetChanged()
                    rvQueries.scrollToPosition(totalCount)
                }
            } else {
                if (!queries.isNullOrEmpty()) {
                    hasNewData = true
                    arrQueries.addAll(queries)
                    queryAdapter.notifyDataSetChanged()
                }
            }
            // The "no records" label appears only when this response added nothing and no earlier
            // rows exist.
            updateEmptyState(hasNewData || arrQueries.isNotEmpty())
        } else {
            showOfflineContent(true)
            setHasOptionsMenu(false)
        }
    }

    /**
     * The offline panel and the list are never shown together.
     */
    private fun showOfflineContent(isOffline: Boolean) {
        offlineContent.visibility = if (isOffline) View.VISIBLE else View.GONE
        rvQueries.visibility = if (isOffline) View.GONE else View.VISIBLE
    }

    /**
     * true shows the list and false shows the "no records" label. The label text falls back to
     * empty when the key is missing.
     */
    private fun updateEmptyState(hasNewData: Boolean) {
        tvNoQuery?.visibility = if (hasNewData) View.GONE else View.VISIBLE
        rvQueries?.visibility = if (hasNewData) View.VISIBLE else View.GONE
        tvNoQuery?.text = labelMap?.get("no_records_found") ?: ""
    }

    /**
     * The filtered rows go to the stored adapter, and then a new adapter over them is installed.
     * Click positions therefore refer to the filtered list.
     */
    private fun displayQueries(queryMessages: ArrayList<QueryDetail>) {
        queryAdapter.setQueryList(queryMessages)
        rvQueries?.adapter = QueryAdapter(requireActivity(), queryMessages, object : QueryAdapter.QueryAdapterListener {
            override fun onQueryItemClicked(queryItem: QueryDetail, position: Int) {
                if(isInternetAvailable(activity as BaseActivity)) {
                    openQueryChat(queryItem, position)
                }else {
                    labelMap!!["functionality_not_available"]?.let {
                        (activity as BaseActivity).showMessage(
                            it
                        )
                    }
                }
            }
        })
    }

    /**
     * Returning false leaves submission to the SearchView's default handling.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    /**
     * Every text change filters the loaded rows again. An empty query restores the full list and
     * the pager.
     */
    override fun onQueryTextChange(query: String?): Boolean {
        applySearch(query)
        return false
    }

    /**
     * Case-insensitive substring match on course name, title or status, using the default locale.
     * A null field never matches. For example, "OPEN" matches status "Open".
     */
    fun filter(models: List<QueryDetail>, query: String): List<QueryDetail> {
        var mQuery = query
        mQuery = mQuery.toLowerCase()
        val filteredModelList: MutableList<QueryDetail> = ArrayList()
        for (model in models) {
            val courseTitle = model.courseName?.toLowerCase()?.contains(mQuery) == true
            val queryTitle = model.title?.toLowerCase()?.contains(mQuery) == true
            val queryStatus = model.status?.toLowerCase()?.contains(mQuery) == true
            if (courseTitle || queryTitle || queryStatus) {
                filteredModelList.add(model)
            }
        }
        return filteredModelList
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the refresh code is handled, and requestCode is not checked. A missing position
        // falls back to 0, and that row is marked QUERY_OPEN.
        when (resultCode) {
            ResultCode.REFRESH_QUERY_LIST_CODE -> {
                val position = data?.getIntExtra(AppConstants.POSITION, 0) ?: 0
                queryAdapter.changeQueryStatus(AppConstants.QUERY_OPEN, position)
                rvQueries.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    override fun onResume() {
        super.onResume()
    }
}
