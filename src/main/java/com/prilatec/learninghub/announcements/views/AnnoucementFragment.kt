/*
 * Shows a paged, pull-to-refresh list of announcements, but first checks the user's login state
 * and logs out or shows a message when that check fails. After a valid login and profile arrive,
 * resetAndReload asks for page 1. loadAnnouncements adds each response to the shared announcements
 * list, which is also given to the adapter, and attaches a scroll listener that asks for the next
 * page at the end of the list. The fields page, pageLoad, totalCount and jsonObject hold the
 * paging state between these calls. Deletes and results from the details screen edit the same
 * list, queuing requests or cached JSON in RealmDb when offline.
 */
package com.prilatec.learninghub.announcements.views

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.AnnouncementAdapter
import com.prilatec.learninghub.announcements.viewmodels.AnnouncementViewModel
import com.prilatec.learninghub.components.CustomLinearLayoutManager
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.announcemement.Announcement
import com.prilatec.learninghub.models.announcemement.AnnouncementsResponse
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.disableFCM
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.onesignal.OneSignal

import de.hdodenhof.circleimageview.CircleImageView

import java.lang.reflect.Type

import org.json.JSONObject

/**
 * Acts as the adapter's click listener: tapping a row opens the details screen, and the delete
 * action opens a confirmation dialog.
 */
class AnnoucementFragment : Fragment(),
    AnnouncementAdapter.AnnouncementAdapterClickListener {

    private lateinit var announcementViewModel: AnnouncementViewModel
    /**
     * NewInstanceFactory.create only builds the object, so this view model is not kept in the
     * fragment's ViewModelStore and a new instance is made each time the view is created.
     */
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel

    lateinit var customLayoutManager: CustomLinearLayoutManager
    private lateinit var annoucementsAdapter: AnnouncementAdapter
    private lateinit var announcementsResponse: AnnouncementsResponse
    /**
     * Backing list handed to the adapter. Pages are appended to it and a reset clears it, and each
     * change is followed by an adapter notify.
     */
    private val announcements = arrayListOf<Announcement>()
    private var announcementCount: Int = 0
    lateinit var labelMap: HashMap<String, String>
    /**
     * Number of the page most recently requested. The scroll listener raises it and
     * loadAnnouncements lowers it again when a next-page request fails.
     */
    var page: Int = 1
    /**
     * True while no next-page request is pending. The scroll listener sets it to false and each
     * response sets it back to true.
     */
    var pageLoad: Boolean = true
    /**
     * Total reported by the server, kept in step with local deletes by adding or subtracting 1.
     * Paging stops once the list size reaches it.
     */
    var totalCount: Int = 0
    /**
     * One request body reused by every load. Its "page" key is overwritten before each call and
     * starts at 1.
     */
    val jsonObject = JSONObject().put("page", page)
    private val brandColor = SharedPreferenceUtil.getBrandColor()
    private lateinit var loadingProgressBar: LoadingProgressBar
    private val typeToken: Type = object : TypeToken<HashMap<String, String>>() {}.type
    /**
     * Holds the listener from the last loadAnnouncements call so it can be removed before a new
     * one is added.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.activity_announcement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = requireView().findViewById<View>(R.id.tbAnnoucement)
        toolbar.visibility = View.GONE

        // Initialize views
        labelMap = Utils.getLabelMap(requireActivity())
        loadingProgressBar = LoadingProgressBar(requireActivity())
        announcementViewModel = ViewModelProvider(this)[AnnouncementViewModel::class.java]
        navigationItemsViewModel =
            ViewModelProvider.NewInstanceFactory().create(NavigationItemsViewModel::class.java)
        setupRecyclerView()
        bindOfflineViews()

        // Initialize the swipe refresh layout
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The spinner shows at once and is cleared by the first response that loadAnnouncements
        // receives.
        swipeRefreshLayout.isRefreshing = true
        val drawable: Drawable = requireView().findViewById<ProgressBar>(R.id.progressbar).indeterminateDrawable
        drawable.setColorFilter(PorterDuffColorFilter(SharedPreferenceUtil.getBrandColor(), PorterDuff.Mode.SRC_IN))
        swipeRefreshLayout.setColorSchemeColors(SharedPreferenceUtil.getBrandColor())
        // A pull-to-refresh is only honoured when no next-page request is pending. Otherwise the
        // spinner is stopped straight away and the pull is ignored.
        swipeRefreshLayout.setOnRefreshListener {
            if (pageLoad) {
                if (swipeRefreshLayout.isRefreshing) {
                    resetAndReload()
                }
            } else {
                swipeRefreshLayout.isRefreshing = false
            }
        }

        // Observe login history
        observeLoginHistory()
    }

    private fun setupRecyclerView() {
        // Kept as a field because the scroll listener reads the child, item and first-visible
        // counts from this layout manager.
        customLayoutManager = CustomLinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAnnouncement)?.layoutManager = customLayoutManager
        annoucementsAdapter = AnnouncementAdapter(announcements, brandColor, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAnnouncement)?.adapter = annoucementsAdapter

    }

    private fun bindOfflineViews() {
        requireView().findViewById<TextView>(R.id.tvOfflineTitle).text =
            HtmlCompat.fromHtml(labelMap["content_is_not_available_offline"]!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
        requireView().findViewById<TextView>(R.id.tvNoDataDescription).text = labelMap["content_app"]
        requireView().findViewById<CircleImageView>(R.id.ivOffline).setColorFilter(brandColor, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Decision order for each login-history value: null is ignored; status not true shows the
     * server message; a login that is not allowed logs out; a login value of "0" shows the
     * message; any other value waits for the profile. Exceptions thrown while registering
     * observers are caught and dropped.
     */
    private fun observeLoginHistory() {
        try {
            navigationItemsViewModel.loginHistory.observe(viewLifecycleOwner) { loginHistory ->
                if (loginHistory != null) {
                    if (loginHistory.status == true) {
                        if (!loginHistory.isLoginAllowed) {
                            logoutUser()
                        } else {
                            if (!loginHistory.login.equals("0")) {
                                try {
                                    // Every profile value, null included, triggers a full reset
                                    // and reload. Counts are only saved when the profile is
                                    // present.
                                    navigationItemsViewModel.userProfileInfo.observe(viewLifecycleOwner) { userProfile ->
                                        if (userProfile != null) {
                                            navigationItemsViewModel.saveNavigationItemCounts(
                                                userProfile
                                            )
                                        }
                                        resetAndReload()
                                    }
                                } catch (_: Exception) {
                                }
                            } else {
                                showMessageDialog(loginHistory.message)
                            }
                        }
                    } else {
                        showMessageDialog(loginHistory.message)
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Builds the confirmation dialog with the app theme. Only the OK button goes on to
     * deleteAnnouncement, and both buttons close the dialog.
     */
    private fun onDeleteClicked(announcement: Announcement, position: Int) {
        val confirmationDialog = AlertDialog.Builder(
            ContextThemeWrapper(
                requireActivity(), R.style.AppTheme
            )
        )
        confirmationDialog.setMessage(labelMap["delete_confirmation"])
        confirmationDialog.setPositiveButton(
            labelMap["ok"]
        ) { dialog, which ->
            deleteAnnouncement(announcement.id, position)
            dialog.dismiss()
        }
        confirmationDialog.setNegativeButton(
            labelMap["cancel"]
        ) { dialog, which -> dialog.dismiss() }
        val dialog: AlertDialog = confirmationDialog.create()
        dialog.show()

    }

    /**
     * Online, the row is removed and totalCount lowered before the server replies. A null reply
     * shows an error and appends the row back to the end of the list. Offline, the delete call is
     * saved in RealmDb as a pending request and the row is removed through
     * removeAnnouncementLocally. In both cases the swiped row at the given position is then
     * closed.
     */
    private fun deleteAnnouncement(id: String?, position: Int) {
        if (isInternetAvailable(requireActivity())) {
            val removedAnnouncement = announcements.find { it.id == id }
            removedAnnouncement?.let { announcements.remove(it) }
            annoucementsAdapter.notifyDataSetChanged()
            totalCount -= 1
            // id is unwrapped with !!, so a null id throws here. The observer is tied to the
            // activity's lifecycle, not the fragment view's.
            announcementViewModel.deleteAnnouncement(id!!).observe(requireActivity()) { condition ->
                if (condition == null) {
                    Toast.makeText(
                        requireActivity(),
                        labelMap["error_processing"].toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                    removedAnnouncement?.let { announcements.add(it) }
                    annoucementsAdapter.notifyDataSetChanged()
                    totalCount += 1
                }
            }
        } else {
            val jsonObject = JSONObject()
            jsonObject.put("announcement_id", id)

            val realmDB = RealmDb()
            realmDB.saveApiRequest(
                SharedPreferenceUtil.getBaseUrl() + "/api/dashboard/announcement/delete",
                Condition::class.java, jsonObject
            )
            // Runs straight after queuing the request, before the local list is changed.
            realmDB.readRealmRequest()
            removeAnnouncementLocally(id)
        }
        annoucementsAdapter.closeItemAtPosition(position)
    }

    /**
     * Returns to page 1 with an empty list and the refresh spinner showing. Any exception thrown
     * while starting the load is caught and dropped.
     */
    private fun resetAndReload() {
        annoucementsAdapter.clearSelections()
        announcements.clear()
        annoucementsAdapter.notifyDataSetChanged()
        page = 1
        jsonObject.put("page", page)
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.isRefreshing = true
        try {
            loadAnnouncements(jsonObject)
        } catch (_: Exception) {
        }
    }

    /**
     * Each call adds one more observer to the LiveData from getAnnouncements and replaces the
     * scroll listener. The request body passed in is the shared jsonObject, so its current "page"
     * value decides which page is asked for.
     */
    private fun loadAnnouncements(jsonObject: JSONObject) {
        loadAnnouncementCount()
        if (annoucementsAdapter.itemCount > 0) {
            annoucementsAdapter.clearSelections()
        }
        announcementViewModel.getAnnouncements(jsonObject).observe(viewLifecycleOwner) { announcementsResponse ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let{
                it.isRefreshing = false
            }
            // Only a next-page request leaves pageLoad false. For example, if scrolling asked for
            // page 3 and the reply is null or its status is not true, page goes back to 2 so the
            // next scroll asks for page 3 again. A first load or a refresh keeps page at 1.
            if (!pageLoad && announcementsResponse?.status != true) {
                page -= 1
            }
            pageLoad = true
            requireView().findViewById<ProgressBar>(R.id.progressbar)?.visibility = View.GONE
            if (announcementsResponse != null) {
                // status and totalCount are unwrapped with !!, so a response without them throws.
                if (announcementsResponse.status!!) {
                    totalCount = announcementsResponse.totalCount!!
                    pageLoad = true
                    Log.e("total count=", totalCount.toString())
                    requireView().findViewById<ProgressBar>(R.id.progressbar)?.visibility = View.GONE

                    this.announcementsResponse = announcementsResponse
                    // New items are appended after the ones already loaded, so the list grows one
                    // page at a time.
                    this.announcements.addAll(announcementsResponse.announcements as ArrayList<Announcement>)
                    // Saves how many announcements are loaded so far. loadAnnouncementCount reads
                    // this value back.
                    SharedPreferenceUtil.writeString("announcement_count", announcements.size.toString())
                }
                showEmptyState(announcements.isEmpty())
                requireView().findViewById<RecyclerView>(R.id.recyclerViewAnnouncement)?.let{
                    it.adapter?.notifyDataSetChanged()
                }
            } else {
                // A null response while online is treated as a service failure. While offline it
                // shows the offline panel, and the empty state only if nothing was loaded before.
                if (isInternetAvailable(requireActivity())) {
                    Toast.makeText(
                        activity,
                        labelMap["the_service_is_currently_not_available"],
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.e("internet=", "internet")
                } else {
                    showEmptyState(announcements.isEmpty())
                    showOfflineContent(true)
                }
            }

        }
        val recyclerViewAnnouncement = requireView().findViewById<RecyclerView>(R.id.recyclerViewAnnouncement)
        // Removes the previous listener so repeated loads don't stack listeners that would each
        // ask for the next page.
        scrollListener?.let { recyclerViewAnnouncement?.removeOnScrollListener(it) }
        recyclerViewAnnouncement?.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (isInternetAvailable(requireActivity())) {
                        super.onScrolled(recyclerView, dx, dy)
                        val childCount: Int = customLayoutManager.childCount
                        val total_item: Int = customLayoutManager.itemCount
                        val pastItems: Int =
                            customLayoutManager.findFirstVisibleItemPosition()
                        // The end is reached when the visible rows plus the first visible position
                        // cover the item count. For example, with 10 items, the first visible at
                        // position 6 and 4 rows on screen, 6 + 4 >= 10 triggers a load. pastItems
                        // >= 0 skips the case where nothing is laid out yet and the position is
                        // -1.
                        if (childCount + pastItems >= total_item && pastItems >= 0) {
                            // pageLoad stays false until the page request gets a response, so
                            // only one page request is in flight at a time. Paging stops once the
                            // loaded list size equals the server's totalCount.
                            if (pageLoad && (announcements.size != totalCount)) {
                                requireView().findViewById<ProgressBar>(R.id.progressbar).visibility =
                                    View.VISIBLE
                                pageLoad = false
                                page += 1
                                // Writes the new page into the shared body before it is passed to
                                // loadAnnouncements.
                                jsonObject.put("page", page)
                                loadAnnouncements(jsonObject)
                                Log.e("API call=", "started")
                            }
                        }
                    }
                }
            }.also { scrollListener = it }
        )
    }

    /**
     * Any failure, such as a missing key through the !! or a value that is not a number, gives a
     * count of 0.
     */
    private fun loadAnnouncementCount() {
        try {
            announcementCount = SharedPreferenceUtil.readString("announcement_count")!!.toInt()
        } catch (e: Exception) {
            announcementCount = 0
        }
    }

    /**
     * Shows either the list or the "not found" text, never both, and sets that text each time.
     */
    private fun showEmptyState(isEmpty: Boolean) {
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAnnouncement)?.visibility =
            if (isEmpty) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvErrorAnnouncement)?.visibility =
            if (isEmpty) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tvErrorAnnouncement)?.text =
            labelMap["announcement_not_found"]
    }

    private fun showOfflineContent(isVisible: Boolean) {
        requireView().findViewById<RelativeLayout>(R.id.offlineContent).visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Sends the announcement id and its MIME type to the details screen, or "noMedia" when no type
     * is found. file is unwrapped with !!. Request code 100 is the one onActivityResult checks.
     */
    override fun onAnnouncementSelected(announcement: Announcement) {
        val intent = Intent(requireActivity(), AnnouncementDetailsActivity::class.java)
        intent.putExtra(getString(R.string.announcement_object), announcement.id)
        val mimeType = Utils.getMimeType(announcement.file!!)
        intent.putExtra(getString(R.string.mimeType), if (mimeType.isNullOrEmpty()) "noMedia" else mimeType)
        startActivityForResult(intent, 100)
    }

    override fun onDeleteAnnouncementClicked(announcement: Announcement, position: Int) {
        onDeleteClicked(announcement, position)
    }

    /**
     * Builds the logout body from the stored device id and user activity id when it is called.
     * Only a reply with login "0" clears the activity id and restarts at the splash screen. The
     * NEW_TASK and CLEAR_TASK flags drop the existing back stack.
     */
    private fun requestLogout() {
        loadingProgressBar.showProgress()
        val jsonObject = JSONObject()
        jsonObject.put("device_id", SharedPreferenceUtil.readString("device_id"))
        jsonObject.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())

        navigationItemsViewModel.logoutUser(jsonObject).observe(requireActivity()) { loginHistory ->
            loadingProgressBar.hideProgress()
            if (loginHistory != null) {
                if (loginHistory.login == "0") {
                    SharedPreferenceUtil.saveUserActivityId("")
                    val intent = Intent(activity, SplashScreenActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
            } else {
                Toast.makeText(
                    activity,
                    labelMap["the_service_is_currently_not_available"],
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Requires a connection. Once the server confirms with login "0", it turns off FCM and the
     * OneSignal subscription, deletes the Realm databases, wipes all preferences and returns to
     * the splash screen on a cleared task.
     */
    private fun logoutUser() {
        if (isInternetAvailable(requireActivity())) {
            loadingProgressBar.showProgress()
            val jsonObject = JSONObject()
            jsonObject.put("device_id", SharedPreferenceUtil.readString("device_id"))
            jsonObject.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())
            navigationItemsViewModel.logoutUser(jsonObject).observe(requireActivity()) { loginHistory ->
                loadingProgressBar.hideProgress()
                if (loginHistory != null) {
                    if (loginHistory.login == "0") {
                        SharedPreferenceUtil.saveUserActivityId("")
                        disableFCM()
                        val realmDB = RealmDb()
                        realmDB.deleteRealmDatabases()
                        OneSignal.setSubscription(false)
                        SharedPreferenceUtil.remove("courses sort key")
                        SharedPreferenceUtil.remove("catalog sort key")
                        SharedPreferenceUtil.remove("base_url")
                        SharedPreferenceUtil.remove("brand_color")
                        SharedPreferenceUtil.remove("logged_in")
                        SharedPreferenceUtil.clear()
                        Toast.makeText(activity, "Please Enter Valid Portal Code", Toast.LENGTH_SHORT)
                            .show()
                        val intent = Intent(activity, SplashScreenActivity::class.java)
                        intent.flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)

                    }
                } else {
                    Toast.makeText(
                        activity,
                        labelMap["the_service_is_currently_not_available"],
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } else {
            Toast.makeText(
                requireActivity(),
                getString(R.string.internet_connection_required),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Reads the values to keep before the preferences are wiped. requestLogout builds its request
     * body from device_id and user_activity_id before it returns, so it calls clear only after
     * those have been read. After clear, only base_url and brand_color are written back, and
     * logged_in is set to false.
     */
    fun logoutApp(isAuthentication : Boolean) {
        if (isInternetAvailable(requireActivity())) {
            disableFCM()
            val realmDB = RealmDb()
            realmDB.deleteRealmDatabases()
            val baseUrl = SharedPreferenceUtil.getBaseUrl()
            val brandColor = SharedPreferenceUtil.getBrandColor()
            val username = SharedPreferenceUtil.getUsername()
            val isSsoLoggedIn = SharedPreferenceUtil.isSSOLoggedIn()
            val isSsoUrl = SharedPreferenceUtil.isSSOURL()
            OneSignal.setSubscription(false)
            requestLogout()
            SharedPreferenceUtil.clear()
            SharedPreferenceUtil.remove("courses sort key")
            SharedPreferenceUtil.remove("catalog sort key")
            SharedPreferenceUtil.writeString("base_url", baseUrl)
            SharedPreferenceUtil.writeInt("brand_color", brandColor)
            SharedPreferenceUtil.setBool("logged_in", false)
            // With isAuthentication false, the earlier SSO flags and username are restored where
            // they were set. With true, the SSO URL flag is set and the SSO login flag cleared
            // whatever they were before.
            if (!isAuthentication) {
                if (isSsoLoggedIn) {
                    SharedPreferenceUtil.saveSSOLoginStatus(true)
                }
                if (isSsoUrl) {
                    SharedPreferenceUtil.saveSSOURLStatus(true)
                }
                if (!username.isNullOrEmpty()) {
                    SharedPreferenceUtil.saveUserName(username)
                }
            }
            else {
                SharedPreferenceUtil.saveSSOURLStatus(true)
                SharedPreferenceUtil.saveSSOLoginStatus(false)
            }

        } else {
            Toast.makeText(
                requireActivity(),
                getString(R.string.internet_connection_required),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, so the only way out is OK. OK needs a connection,
     * then closes the dialog and runs logoutApp(false).
     */
    private fun showMessageDialog(message: String) {
        // Captured by the click listener and assigned after create(), so the listener can dismiss
        // the dialog that holds it.
        var logoutDialog: Dialog? = null
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.simple_informative_dialog, null)
        dialogLayout.findViewById<TextView>(R.id.messageTextView).text = message
        dialogLayout.findViewById<TextView>(R.id.okTextView).text = labelMap["ok"]
        dialogLayout.findViewById<TextView>(R.id.okTextView).setTextColor(getBrandColor())
        dialogLayout.findViewById<TextView>(R.id.okTextView).setOnClickListener {
            if (isInternetAvailable(requireActivity())) {
                logoutDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
                logoutApp(false)
            } else {
                Toast.makeText(
                    activity,
                    labelMap["functionality_not_available"],
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        val builder = AlertDialog.Builder(requireActivity())
        with(builder)
        {
            setView(dialogLayout)
            setCancelable(false)
        }
        val createdDialog = builder.create()
        logoutDialog = createdDialog
        createdDialog.show()
    }

    /**
     * Handles request code 100 from the details screen when it ends with RESULT_OK; data is
     * unwrapped with !!. With no "announcementObjectId" and "is_refresh" set, the announcement
     * named by "announcement_id" is removed. If that leaves the list empty, page 1 is reloaded the
     * way resetAndReload does, but without its exception catch. Otherwise the id under the
     * announcement_object_id key is removed through removeAnnouncementLocally.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {

                val announcementObject = data!!.getStringExtra("announcementObjectId")
                if (announcementObject.isNullOrEmpty() && data.getBooleanExtra(
                        "is_refresh",
                        false
                    )
                ) {
                    val announcementId = data.getStringExtra("announcement_id")
                    announcements.find { it.id == announcementId }
                        ?.let { announcements.remove(it) }
                    // Lowered even when no item with that id was found in the list.
                    totalCount -= 1
                    if (announcements.size == 0) {
                        annoucementsAdapter.clearSelections()
                        announcements.clear()
                        annoucementsAdapter.notifyDataSetChanged()
                        page = 1
                        jsonObject.put("page", page)
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                            true
                        loadAnnouncements(jsonObject)
                    } else {
                        annoucementsAdapter.notifyDataSetChanged()
                    }

                } else {
                    val id = data.getStringExtra(getString(R.string.announcement_object_id))
                    removeAnnouncementLocally(id)
                }
            }
        }
    }

    /**
     * announcementsResponse must already be set by a successful load, or reading the lateinit
     * field throws. Removes the first item with a matching id, then stores the edited response as
     * JSON in RealmDb and saves the new count.
     */
    private fun removeAnnouncementLocally(id: String?) {
        val realmDB = RealmDb()

        for (i in 0 until announcements.size) {
            if (announcements[i].id == id) {
                announcements.removeAt(i)
                break
            }
        }
        // Lowered whether or not a match was removed.
        totalCount -= 1
        announcementsResponse.announcements = announcements
        realmDB.saveApiResponse(
            Gson().toJson(
                announcementsResponse,
                AnnouncementsResponse::class.java
            ).toString(), AnnouncementsResponse::class.java
        )
        SharedPreferenceUtil.writeString("announcement_count", announcements.size.toString())
        // An empty list switches to the empty state. Otherwise the adapter is told to redraw.
        if (announcements.size == 0) {
            showEmptyState(true)
        } else {
            annoucementsAdapter.notifyDataSetChanged()
        }
    }
}
