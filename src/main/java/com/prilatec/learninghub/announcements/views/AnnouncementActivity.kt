/*
 * Shows a paged list of announcements from AnnouncementViewModel, with pull-to-refresh, scroll
 * paging, delete with confirmation and an offline panel. After onCreate sets up the header and
 * list, checkSessionLogin waits for login history and, for an active and allowed session, calls
 * resetAndFetch, which sets page to 1 and calls fetchAnnouncements. Each successful response
 * appends its page to announcementList, which was handed to AnnouncementAdapter, and every change
 * is followed by notifyDataSetChanged. page, pageLoad and totalCount are the paging state shared
 * by the scroll listener, the refresh listener and the response observer. Deletes and results from
 * the details screen remove rows locally, lower totalCount and save the trimmed list to RealmDb
 * and to the "announcement_count" preference.
 */
package com.prilatec.learninghub.announcements.views

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.AnnouncementAdapter
import com.prilatec.learninghub.announcements.viewmodels.AnnouncementViewModel
import com.prilatec.learninghub.commonactivities.BaseActivity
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
 * Implements the adapter's click listener, so row taps arrive in onAnnouncementSelected and delete
 * taps arrive in onDeleteAnnouncementClicked.
 */
class AnnouncementActivity : BaseActivity(), AnnouncementAdapter.AnnouncementAdapterClickListener {
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var announcementViewModel: AnnouncementViewModel
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    /**
     * Gson needs a TypeToken to parse into a generic HashMap, because the type arguments are
     * erased at runtime. onCreate uses it to read the "label_map" preference.
     */
    private val labelMapType: Type = object : TypeToken<HashMap<String?, String?>?>() {}.type
    /**
     * Set from the "announcement_count" preference before every fetch, falling back to 0.
     */
    private var announcementCount = 0

    private lateinit var announcementAdapter: AnnouncementAdapter
    /**
     * The server's total from the last successful response. Scroll paging stops once
     * announcementList.size equals it, so each local removal also decrements it to keep the two in
     * step. Example: the server reports 25 and all 25 are loaded, then one is deleted, leaving 24
     * of 24.
     */
    var totalCount: Int = 0
    /**
     * The scroll listener reads childCount, itemCount and the first visible position from this to
     * detect the end of the list.
     */
    lateinit var customLayoutManager: CustomLinearLayoutManager
    /**
     * Passed to AnnouncementAdapter in setupRecyclerView. The code changes it only in place (add,
     * remove, clear) and then notifies the adapter.
     */
    private var announcementList: ArrayList<Announcement> = ArrayList()
    /**
     * Page numbers start at 1. The scroll listener raises this before a page request, the response
     * observer lowers it again if that request fails, and resetAndFetch sets it back to 1.
     */
    var page: Int = 1
    /**
     * This is false while a next-page request is in flight and goes back to true when its
     * response arrives. It gates both scroll paging and pull-to-refresh.
     */
    var pageLoad: Boolean = true
    /**
     * One request body is reused for every fetch. Only its "page" key is rewritten before each
     * call.
     */
    val jsonObject = JSONObject().put("page", page)
    /**
     * Holds the last successful response. removeAnnouncementFromList writes the current list back
     * into it and saves it to RealmDb.
     */
    private lateinit var announcementsResponse: AnnouncementsResponse
    /**
     * Set again in setupHeader. It tints the offline icon and is passed to the adapter.
     */
    private  var brandColor: Int= SharedPreferenceUtil.getBrandColor()
    /**
     * Kept so that fetchAnnouncements can remove the previous listener before adding a new one.
     * Otherwise every fetch would stack another listener, and one scroll could start several page
     * requests.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcement)

        loadingProgressBar = LoadingProgressBar(this)
        announcementViewModel = ViewModelProvider(this).get(AnnouncementViewModel::class.java)
        navigationItemsViewModel = ViewModelProvider.NewInstanceFactory().create(
            NavigationItemsViewModel::class.java
        )
        val gson = Gson()
        // This must run before showOfflineContent, which reads "content_is_not_available_offline"
        // from labelMap with a non-null assertion.
        labelMap = gson.fromJson(
            SharedPreferenceUtil.readString("label_map"), labelMapType
        )

        setupHeader()
        // This must run before any fetch, because fetchAnnouncements and resetAndFetch use the
        // lateinit announcementAdapter.
        setupRecyclerView()
        // Fills in the offline panel's texts only. setOfflineContentVisible controls whether the
        // panel is shown.
        showOfflineContent()
        // The refresh spinner shows while the session check runs. The fetch response observer
        // turns it off.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        // Tints the paging spinner shown at the bottom of the list with the brand color. SRC_IN
        // keeps the drawable's shape and replaces its color.
        findViewById<ProgressBar>(R.id.progressbar).indeterminateDrawable.setColorFilter(
            PorterDuffColorFilter(
                SharedPreferenceUtil.getBrandColor(),
                PorterDuff.Mode.SRC_IN
            )
        )

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(
            SharedPreferenceUtil.getBrandColor()
        )
        // A pull resets the list only when no page request is in flight. Otherwise the spinner is
        // cancelled, so a reset cannot run while a page response is still pending.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            if (pageLoad) {
                if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                    resetAndFetch()
                }
            } else {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }
        }

        //check recent login history
        checkSessionLogin()
    }


    /**
     * Each non-null login history leads to one of three outcomes. If status is true and login is
     * not allowed, the user is logged out through confirmLogout. If status is true and login is
     * not "0", the user profile is loaded and then the list is fetched. In every other case,
     * including a false status or login "0", the server message is shown in a dialog. Null values
     * are ignored.
     */
    private fun checkSessionLogin() {

        navigationItemsViewModel.loginHistory.observe(
            this
        ) { loginHistory ->
            if (loginHistory != null) {
                if (loginHistory.status == true) {
                    if (!(loginHistory.isLoginAllowed)) {
                        confirmLogout()
                        return@observe
                    }
                    if (loginHistory.login != "0") {
                        // Item counts are saved only for a non-null profile. resetAndFetch below
                        // runs on every profile value, including null, so the list still loads.
                        navigationItemsViewModel.userProfileInfo.observe(
                            this
                        ) { userProfile ->
                            if (userProfile != null) {
                                navigationItemsViewModel.saveNavigationItemCounts(userProfile)
                            }
                            resetAndFetch()
                        }
                        return@observe
                    }
                }
                showInformativeDialog(loginHistory.message)
            }
        }
    }


    /**
     * Starts one announcements request and then replaces the scroll listener. The response
     * observer clears both spinners, rolls back a failed page, appends a successful page, and
     * picks the empty, offline or error state. The listener asks for the next page when the end of
     * the list is reached.
     */
    private fun fetchAnnouncements(jsonObject: JSONObject) {
        loadAnnouncementCount()

        // Clears the adapter's selections before the list contents change.
        if (announcementAdapter.itemCount > 0) {
            announcementAdapter.clearSelections()
        }

        announcementViewModel.getAnnouncements(jsonObject)
            .observe(this) { announcementsResponse ->
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                // pageLoad is false only for a scroll-triggered request. If that request fails (a
                // null response or a status other than true), page is stepped back so the next
                // scroll asks for the same page again. Example: page goes from 2 to 3, the request
                // fails, and page returns to 2.
                if (!pageLoad && announcementsResponse?.status != true) {
                    page -= 1
                }
                pageLoad = true
                findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                if (announcementsResponse != null) {
                    if (announcementsResponse.status!!) {
                        totalCount = announcementsResponse.totalCount!!
                        pageLoad = true
                        Log.e("total count=", announcementsResponse.totalCount.toString())
                        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                        this.announcementsResponse = announcementsResponse
                        // Appends rather than replaces. A refresh starts from an empty list
                        // because resetAndFetch clears it first.
                        announcementList.addAll(announcementsResponse.announcements!!)
                        // This stores the number of loaded rows, not the server's totalCount.
                        SharedPreferenceUtil.writeString(
                            "announcement_count",
                            announcementList.size.toString()
                        )
                    }

                    // The empty state is also checked when status is false, so an empty list with
                    // a failed status still shows the not-found text.
                    if (announcementList.isEmpty()) {
                        showEmptyState(true)
                    } else {
                        showEmptyState(false)
                    }
                    findViewById<RecyclerView>(R.id.recyclerViewAnnouncement).adapter!!.notifyDataSetChanged()
                } else {
                    // A null response is split by connectivity. When online, the service is
                    // treated as unavailable and the screen closes. When offline, whatever rows
                    // are already loaded stay visible and the offline panel is shown.
                    val internet = isInternetAvailable(this)
                    if (internet) {
                        Toast.makeText(
                            this,
                            labelMap?.get(
                                "the_service_is_currently_not_available"
                            ),
                            Toast.LENGTH_SHORT
                        ).show()
                        finish()
                    } else {
                        //show offline content
                        if (announcementList.isEmpty()) {
                            showEmptyState(true)
                        } else {
                            showEmptyState(false)
                        }
                        setOfflineContentVisible(true)
                    }
                }
            }

        val recyclerViewAnnouncement = findViewById<RecyclerView>(R.id.recyclerViewAnnouncement)
        // Removes the listener added by the previous fetch, so only one listener is active at a
        // time.
        scrollListener?.let { recyclerViewAnnouncement.removeOnScrollListener(it) }
        recyclerViewAnnouncement.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Paging is attempted only while a connection is available.
                val internet: Boolean = isInternetAvailable(this@AnnouncementActivity)
                if (internet) {
                    super.onScrolled(recyclerView, dx, dy)
                    val visibleItemCount = customLayoutManager.childCount
                    val totalItemCount = customLayoutManager.itemCount
                    val pastVisibleItem = customLayoutManager.findFirstVisibleItemPosition()

                    // This checks whether the last item is on screen. Example: itemCount is 20,
                    // the first visible position is 12 and 8 children are on screen, so 8 + 12 =
                    // 20 and the condition holds.
                    if (visibleItemCount + pastVisibleItem >= totalItemCount) {
                        //End of list
                        if (pastVisibleItem >= 0) {
                            // pageLoad blocks a second request while one is pending. The size
                            // check stops paging once every item the server reported has been
                            // loaded.
                            if (pageLoad && !(announcementList.size == totalCount)) {
                                findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
                                // Cleared before the fetch so the response observer can tell that
                                // this was a page request and roll page back if it fails.
                                pageLoad = false
                                page = page + 1
                                jsonObject.put("page", page)
                                fetchAnnouncements(jsonObject = jsonObject)
                                Log.e("API call=", "started")
                            }
                        }
                    }
                }
            }
        }.also { scrollListener = it })
    }

    private fun showOfflineContent() {
        // FROM_HTML_MODE_LEGACY renders any HTML markup in the label text.
        findViewById<TextView>(R.id.tvOfflineTitle).text = HtmlCompat.fromHtml(
            labelMap.get(
                "content_is_not_available_offline"
            )!!, HtmlCompat.FROM_HTML_MODE_LEGACY
        )

        findViewById<TextView>(R.id.tvNoDataDescription).text = labelMap.get(
            "content_app"
        )

        findViewById<CircleImageView>(R.id.ivOffline).setColorFilter(
            brandColor, PorterDuff.Mode.SRC_IN
        )
    }

    private fun setOfflineContentVisible(isVisible: Boolean) {
        findViewById<RelativeLayout>(R.id.offlineContent).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * A missing or non-numeric preference value gives 0 instead of an exception.
     */
    private fun loadAnnouncementCount() {
        announcementCount =
            try {
                SharedPreferenceUtil.readString("announcement_count").toInt()
            } catch (e: Exception) {
                0
            }
    }

    /**
     * Shows either the list or the "announcement_not_found" text, never both. The text is set
     * again on every call.
     */
    private fun showEmptyState(isEmpty: Boolean) {
        findViewById<RecyclerView>(R.id.recyclerViewAnnouncement).visibility = if (isEmpty) View.GONE else View.VISIBLE
        findViewById<TextView>(
            R.id.tvErrorAnnouncement
        ).visibility = if (isEmpty) View.VISIBLE else View.GONE
        findViewById<TextView>(
            R.id.tvErrorAnnouncement
        ).text =
            labelMap.get(
                "announcement_not_found"
            )
    }

    /**
     * Works only while online. Values that must survive the logout are read first. Then
     * SharedPreferenceUtil.clear() wipes everything, and the base URL, brand color and logged-out
     * flag are written back. When isAuthentication is false, the SSO flags and username are
     * restored if they were set. When it is true, the SSO URL flag is set and SSO login is
     * cleared.
     */
    fun logoutApp(isAuthentication: Boolean) {
        val internet = isInternetAvailable(this)
        if (internet) {
            disableFCM()
            RealmDb().deleteRealmDatabases()

            val PortalURL = SharedPreferenceUtil.getBaseUrl()
            val brandColor = SharedPreferenceUtil.getBrandColor()
            val username = SharedPreferenceUtil.username
            val isSSOLogin = SharedPreferenceUtil.isSSOLoggedIn
            val isSSOURL = SharedPreferenceUtil.isSSOURL

            // sendLogoutRequest reads device_id and user_activity_id synchronously when it builds
            // its body. So it has to be called before clear() below wipes those values.
            sendLogoutRequest()
            OneSignal.setSubscription(false)
            SharedPreferenceUtil.clear()
            SharedPreferenceUtil.remove("courses sort key")
            SharedPreferenceUtil.remove("catalog sort key")
            SharedPreferenceUtil.writeString("base_url", PortalURL)
            SharedPreferenceUtil.writeInt("brand_color", brandColor)
            SharedPreferenceUtil.setBool("logged_in", false)
            if (!isAuthentication) {
                if (isSSOLogin) {
                    SharedPreferenceUtil.saveSSOLoginStatus(true)
                }
                if (isSSOURL) {
                    SharedPreferenceUtil.saveSSOURLStatus(true)
                }
                if (!username.isNullOrEmpty()) {
                    SharedPreferenceUtil.saveUserName(username)
                }
            } else {
                SharedPreferenceUtil.saveSSOURLStatus(true)
                SharedPreferenceUtil.saveSSOLoginStatus(false)
            }
        } else {
            Toast.makeText(this, getString(R.string.internet_connection_required), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The activity moves to the splash screen only when the response reports login "0", and the
     * stored user activity id is blanked first. A null response shows the service-unavailable
     * toast.
     */
    private fun sendLogoutRequest() {
        loadingProgressBar.showProgress()
        val jsonobj = JSONObject()
        jsonobj.put("device_id", SharedPreferenceUtil.readString("device_id"))
        jsonobj.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())
        navigationItemsViewModel.logoutUser(jsonobj).observe(this) { loginHistory ->
            loadingProgressBar.hideProgress()
            if (loginHistory != null) {
                if (loginHistory.login == "0") {
                    SharedPreferenceUtil.saveUserActivityId("")
                    startActivity(Intent(this, SplashScreenActivity::class.java))
                    finish()
                }
            } else {
                Toast.makeText(
                    this,
                    labelMap.get("the_service_is_currently_not_available"),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }


    /**
     * The list is emptied and the adapter notified before the request, so old rows disappear while
     * page 1 loads.
     */
    private fun resetAndFetch() {
        announcementAdapter.clearSelections()
        announcementList.clear()
        announcementAdapter.notifyDataSetChanged()
        page = 1
        jsonObject.put("page", 1)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        fetchAnnouncements(jsonObject = jsonObject)
    }

    /**
     * Used when the server says this login is not allowed. On a login "0" response it wipes local
     * data, including base_url and brand_color, which logoutApp keeps. It then opens the splash
     * screen in a new task, clearing the back stack.
     */
    private fun confirmLogout() {
        val internet = isInternetAvailable(this)
        if (internet) {
            loadingProgressBar.showProgress()
            val jsonobj = JSONObject()
            jsonobj.put("device_id", SharedPreferenceUtil.readString("device_id"))
            jsonobj.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())
            navigationItemsViewModel.logoutUser(jsonobj).observe(this) { loginHistory ->
                loadingProgressBar.hideProgress()
                if (loginHistory != null) {
                    if (loginHistory.login == "0") {
                        SharedPreferenceUtil.saveUserActivityId("")
                        disableFCM()
                        RealmDb().deleteRealmDatabases()

                        OneSignal.setSubscription(false)
                        SharedPreferenceUtil.remove("courses sort key")
                        SharedPreferenceUtil.remove("catalog sort key")
                        SharedPreferenceUtil.remove("base_url")
                        SharedPreferenceUtil.remove("brand_color")
                        SharedPreferenceUtil.remove("logged_in")
                        SharedPreferenceUtil.clear()

                        Toast.makeText(this, "Please Enter Valid Portal Code", Toast.LENGTH_SHORT)
                            .show()

                        val intent = Intent(this, SplashScreenActivity::class.java)
                        // NEW_TASK together with CLEAR_TASK removes every existing activity, so
                        // back navigation cannot return to this screen.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    }
                } else {
                    Toast.makeText(
                        this,
                        labelMap.get("the_service_is_currently_not_available"),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.internet_connection_required), Toast.LENGTH_SHORT).show()
        }
    }

    private fun showInformativeDialog(message: String?) {
        // The OK listener is created before the dialog exists at the create call below. It reads
        // slot 0 when clicked, which by then holds the shown dialog.
        val logoutInfoDialog = arrayOfNulls<Dialog>(1) // To hold reference to dialog

        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.simple_informative_dialog, null)

        val messageTextView: TextView = dialogView.findViewById(R.id.messageTextView)
        messageTextView.text = message

        val okTextView: TextView = dialogView.findViewById(R.id.okTextView)
        okTextView.text = labelMap.get("ok")

        dialogView.findViewById<TextView>(R.id.okTextView).setTextColor(getBrandColor())

        //if user clicks dialog positive button
        okTextView.setOnClickListener { v ->
            val internet = isInternetAvailable(this)
            if (internet) {
                logoutInfoDialog[0]?.apply {
                    if (this.isShowing) {
                        dismiss()
                    }
                }
                logoutApp(false)
            } else {
                Toast.makeText(
                    this,
                    labelMap.get("functionality_not_available"),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setCancelable(false)
        logoutInfoDialog[0] = builder.create()
        logoutInfoDialog[0]?.show()
    }

    /**
     * The details screen receives the announcement id and a MIME type, with "noMedia" when the
     * type comes back null or empty. Request code 100 is matched in onActivityResult.
     */
    private fun openAnnouncementDetails(selectedAnnoucement: Announcement) {
        val intent = Intent(this, AnnouncementDetailsActivity::class.java)
        intent.putExtra(
            getString(R.string.announcement_object), selectedAnnoucement.id
        )
        var mimeType = Utils.getMimeType(selectedAnnoucement.file!!)
        if (mimeType.isNullOrEmpty()) {
            mimeType = "noMedia"
        }
        intent.putExtra(getString(R.string.mimeType), mimeType)

        startActivityForResult(intent, 100)
    }

    private fun setupHeader() {
        brandColor = SharedPreferenceUtil.getBrandColor()

        findViewById<TextView>(R.id.txtHeaderTitle).text = "Comment Details"
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onAnnouncementSelected(announcement: Announcement) {
        openAnnouncementDetails(announcement)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }


    /**
     * With RESULT_OK, the id is read from this activity's own intent under "announcementObjectId"
     * and removed from the list.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            removeAnnouncementFromList(intent.getStringExtra("announcementObjectId"))
        }
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handles only results from the details screen opened with request code 100.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            val objectId = data!!.getStringExtra("announcementObjectId")
            // If no object id is returned but the details screen asks for a refresh, the row named
            // by "announcement_id" is removed locally. Otherwise removeAnnouncementFromList
            // removes the row and also saves the change.
            if (objectId.isNullOrEmpty() && data.getBooleanExtra(
                    "is_refresh",
                    false
                )
            ) {

                val announcementId = data.getStringExtra("announcement_id")
                val announceement = announcementList.firstOrNull {
                    it.id == announcementId
                }
                announceement?.apply {
                    announcementList.remove(this)
                }

                // Lowered even when no matching row was found.
                totalCount--
                if (announcementList.size == 0) {
                    announcementAdapter.clearSelections()
                    announcementList.clear()
                    announcementAdapter.notifyDataSetChanged()
                    page = 1
                    jsonObject.put("page", 1)
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                    fetchAnnouncements(jsonObject = jsonObject)
                } else {
                    announcementAdapter.notifyDataSetChanged()
                }
            } else {

                removeAnnouncementFromList(
                    data.getStringExtra(
                        getString(R.string.announcement_object_id)
                    )
                )
            }
        }
    }


    /**
     * Must run before the first fetch, which uses customLayoutManager and announcementAdapter.
     */
    private fun setupRecyclerView() {
        customLayoutManager = CustomLinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerViewAnnouncement).layoutManager = customLayoutManager
        announcementAdapter = AnnouncementAdapter(
            announcementList,
            brandColor, this
        )
        findViewById<RecyclerView>(R.id.recyclerViewAnnouncement).adapter = announcementAdapter
    }

    override fun onDeleteAnnouncementClicked(announcement: Announcement, position: Int) {
        showDeleteConfirmation(announcement.id, position)
    }

    private fun showDeleteConfirmation(
        idStr: String?,
        position: Int
    ) {
        // The ContextThemeWrapper styles the dialog with AppTheme instead of the activity's own
        // theme.
        val builder = AlertDialog.Builder(
            ContextThemeWrapper(
                this,
                R.style.AppTheme
            )
        )
        builder.setMessage(labelMap.get("delete_confirmation"))

        builder.setPositiveButton(
            labelMap.get(
                "ok"
            )
        ) { dialog: DialogInterface, _: Int ->
            deleteAnnouncement(idStr, position)
            dialog.dismiss()
        }
        builder.setNegativeButton(
            labelMap.get(
                "cancel"
            )
        ) { dialog, _ ->
            dialog.dismiss()
        }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * When online, the row is removed at once and totalCount lowered before the server replies. If
     * the reply is null, the row is added back and the count restored. When offline, the request
     * is saved to RealmDb and the row is removed through removeAnnouncementFromList. In both cases
     * the swiped row at the given position is closed afterwards.
     */
    private fun deleteAnnouncement(idStr: String?, position: Int) {

        var connected = isInternetAvailable(this)

        if (connected) {
            val announcementRecord = announcementList.firstOrNull {
                it.id == idStr
            }
            announcementRecord?.let {
                announcementList.remove(it)
            }

            announcementAdapter.notifyDataSetChanged()
            totalCount--
            announcementViewModel.deleteAnnouncement(idStr!!).observe(this) {
                if (it == null) {
                    val toast = Toast.makeText(
                        this,
                        labelMap?.get(
                            "error_processing"
                        ).toString(),
                        Toast.LENGTH_SHORT
                    )
                    toast.show()
                    // Deletion failed: put the removed announcement back
                    if (announcementRecord != null) {
                        // add appends, so a restored row reappears at the end of the list, not at
                        // its old position.
                        announcementList.add(announcementRecord)
                    }

                    announcementAdapter.notifyDataSetChanged()
                    totalCount++
                }
            }
        } else {
            val jsonobj = JSONObject()
            jsonobj.put("announcement_id", idStr)
            val realmDb = RealmDb()
            // The saved offline request gets the delete endpoint built from the stored base URL,
            // with the announcement id in its body.
            val path: String = SharedPreferenceUtil.getBaseUrl() + "/api/dashboard/announcement/delete"
            realmDb.saveApiRequest(path, Condition::class.java, jsonobj)
            realmDb.readRealmRequest()
            removeAnnouncementFromList(idStr)
        }
        announcementAdapter.closeItemAtPosition(position)
    }


    private fun removeAnnouncementFromList(idStr: String?) {
        for ((index, announcement) in announcementList.withIndex()) {
            if (announcement.id == idStr) {
                // Stopping right after removeAt ends the loop before the iterator is advanced
                // again over the changed list, which would throw a
                // ConcurrentModificationException.
                announcementList.removeAt(index)
                break
            }
        }
        // Lowered even when no row matched idStr.
        totalCount--
        announcementsResponse.announcements = announcementList
        val gson = Gson()
        val realmDb = RealmDb()
        realmDb.saveApiResponse(
            gson.toJson(announcementsResponse, AnnouncementsResponse::class.java).toString(),
            AnnouncementsResponse::class.java
        )
        SharedPreferenceUtil.writeString(
            "announcement_count",
            announcementList.size.toString()
        )
        // An empty list switches to the not-found state. Otherwise the adapter is told to redraw.
        if (announcementList.size == 0) {
            showEmptyState(true)
        } else {
            announcementAdapter.notifyDataSetChanged()
        }
    }
}
