/*
 * Shows the list of report names fetched through ReportViewModel, opens a detail screen when one
 * is picked, and watches the login history shared by NavigationItemsViewModel so it can warn the
 * user or log them out. onCreate builds the progress bar, the report view model and the request
 * parameters. onViewCreated then adjusts the host activity's header, attaches the layout manager
 * and adapter to the recycler view, prepares the offline views, starts the login-history observer
 * and finally requests the reports. Each reply refills the reports list and refreshes the adapter.
 * The logout paths clear stored preferences and Realm data before returning to the splash screen.
 */
package com.prilatec.learninghub.reports.views

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.ReportListAdapter
import com.prilatec.learninghub.components.CustomLinearLayoutManager
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.reports.ReportsList
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.reports.viewmodels.ReportViewModel
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.WebServicesHelper
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.disableFCM
import com.prilatec.learninghub.utils.isInternetAvailable
import com.onesignal.OneSignal

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONObject

class ReportsFragment : Fragment(), View.OnClickListener, ReportListAdapter.ReportAdapterClickListener {

    // adapters and layout
    private lateinit var reportAdapter: ReportListAdapter
    lateinit var customLayoutManager: CustomLinearLayoutManager
    private var loadingProgressBar: LoadingProgressBar? = null

    // view models
    private lateinit var reportViewModel: ReportViewModel
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel

    // used for different languages
    private lateinit var labelMap: HashMap<String, String>

    private var reportCount: Int = 0

    var linearLayoutManager: LinearLayoutManager? = null
    var totalCount = 0
    var page = 1
    var courseStatus = ""
    var languageId = ""
    var profileUrl: String = ""
    var pageLoad = true

    // current screen orientation
    var defaultOrientation = ""

    // list of reports
    private var reports = ArrayList<String>()

    private var reportsList: ReportsList? = null

    var optionSelected = ""

    var selectedStatusId = ""

    var request_id = ""

    //region onCreate methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view model is created, so the networking library is set up with the host
        // activity before the first request.
        AndroidNetworking.initialize(requireActivity())

        // This instance is replaced by a new one in onViewCreated.
        loadingProgressBar = activity?.let { LoadingProgressBar(it) }

        // NewInstanceFactory only calls the no-argument constructor and does not store the result,
        // so a new ReportViewModel is made each time onCreate runs and none is kept across
        // configuration changes.
        reportViewModel =
            ViewModelProvider.NewInstanceFactory().create(ReportViewModel::class.java)

        defaultOrientation = getScreenOrientation(requireActivity())
        // The fields defaultParams and jsonObject are set while the fragment is constructed,
        // before onCreate, so defaultParams is already non-null here.
        createDefaultParameters()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Marks the fragment as having an options menu so the host activity includes it in its
        // menu callbacks.
        setHasOptionsMenu(true)

        val view = inflater.inflate(R.layout.fragment_reports, container, false)
        // labelMap is lateinit and is read by every method below, so it has to be filled here,
        // before onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
        labelMap = Utils.getLabelMap(activity)
        return view
    }
    //endregion

    //region onViewCreated
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The orientation is recomputed here because the view can be rebuilt after a rotation
        // without onCreate running again.
        defaultOrientation = getScreenOrientation(requireActivity())
        languageId = SharedPreferenceUtil.readString("language_id")
        // Putting "lang_id" again only replaces the existing value, so this second call adds no
        // duplicate key.
        createDefaultParameters()
        // A missing title view or a host that is not a NavigationActivity throws here, and the
        // catch leaves the title as it was. The casts below have no such guard, so the fragment
        // must be hosted by NavigationActivity.
        try {
            val textView = (activity as NavigationActivity).findViewById<View>(R.id.txtHeaderTitle) as TextView
            textView.text = labelMap["reports"]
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
            View.GONE

        // initialize objects
        loadingProgressBar = LoadingProgressBar(requireActivity())

        // initialize view models
        navigationItemsViewModel =
            ViewModelProvider.NewInstanceFactory().create(NavigationItemsViewModel::class.java)

        // set report list data
        setupReportList()

        // set up the data for offline view
        setupOfflineViews()

        requireView().findViewById<TextView>(R.id.txtStandardReport).text = labelMap["standard_reports"]

        // navigationItemsViewModel is created a few lines above, and it must exist before this
        // observer is registered.
        observeLoginHistory()

        // The request sends jsonObject, which carries only "lang_id" = "1", and not defaultParams.
        loadReportList(jsonObject)

    }
    //endregion

    //region supporting methods
    private fun loadReportList(params: JSONObject) {

        // Reads the count saved by the previous successful reply into reportCount before the new
        // request starts.
        loadReportCount()
        // fetch report types and observe for changes
        reportViewModel.getReportList(params).observe(viewLifecycleOwner) { reportsList ->
            if (reportsList != null) {
                // Each reply holds every report, so the list is emptied here and refilled rather
                // than appended to. A "false" reply leaves it empty and shows the no-records text.
                reports.clear()
                // Only the exact status "true" fills the list. A null status throws here because
                // of the non-null assertion.
                if(reportsList.status!! == "true") {
                    pageLoad = true
                    this.reportsList = reportsList
                    // results is read as a map. The keys are only logged, and each value's text
                    // becomes one row. For example, {a=Progress, b=Summary} gives the rows
                    // "Progress" and "Summary", in the map's iteration order.
                    reportsList.results?.forEach{ (key, value) ->
                        Log.e("hashmap :", "$key = $value")
                        reports.add(value.toString())
                    }
                    // Saved as text, so loadReportCount can parse it the next time a load starts.
                    SharedPreferenceUtil.writeString("report_count", reports.size.toString())
                    // The reply holds every report, so the list is complete and the end of the
                    // list asks for no more.
                    totalCount = reports.size
                }
                if (reports.isEmpty()) {
                    // show empty records text
                    setNoRecordsVisible(true)
                } else {
                    // show report list
                    setNoRecordsVisible(false)
                }
                // findViewById returns null when the id is absent from the inflated layout, so
                // each access to the recycler view is guarded this way.
                if (requireView().findViewById<RecyclerView>(R.id.recyclerViewReportList) != null) {
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewReportList).adapter?.notifyDataSetChanged()
                }
            } else {
                // A null reply means no data came back. When online, only a toast appears and the
                // current rows stay. When offline, the offline container is shown on top of
                // whatever rows were already loaded.
                if (isInternetAvailable(requireActivity())) {
                    Toast.makeText(activity, labelMap["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
                } else {
                    if (reports.isEmpty()) {
                        // show empty records text
                        setNoRecordsVisible(true)
                    } else {
                        // show report list
                        setNoRecordsVisible(false)
                    }
                    setOfflineContentVisible(true)
                }
            }
        }

        if(requireView().findViewById<RecyclerView>(R.id.recyclerViewReportList) != null) {

            // Clearing first keeps a single scroll listener even though loadReportList calls
            // itself from inside that listener.
            requireView().findViewById<RecyclerView>(R.id.recyclerViewReportList).clearOnScrollListeners()
            requireView().findViewById<RecyclerView>(R.id.recyclerViewReportList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (isInternetAvailable(requireActivity())) {
                        super.onScrolled(recyclerView, dx, dy)
                        // These values come from customLayoutManager, so setupReportList must
                        // already have run.
                        val visibleItemCount: Int = customLayoutManager.getChildCount()
                        val totalItemCount: Int = customLayoutManager.getItemCount()
                        val firstVisibleItemPosition: Int =
                            customLayoutManager.findFirstVisibleItemPosition()
                        // This fires when the last visible row reaches the end. For example, 5
                        // visible rows starting at position 15 with 20 rows in total gives 5 + 15
                        // >= 20. pageLoad stays false until a "true" reply sets it back, which
                        // blocks repeated triggers while a request is pending.
                        if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && pageLoad && reports.size != totalCount) {
                            pageLoad = false
                            page++
                            loadReportList(params)

                            Log.e("API call=", "started")
                        }
                    }
                }
            })
        }

    }

    /**
     * sets screen offline views
     */
    private fun setupOfflineViews() {
        // The label may contain HTML markup, which is rendered by fromHtml. The non-null assertion
        // throws if the label key is missing from labelMap.
        requireView().findViewById<TextView>(R.id.tvOfflineTitle).text = HtmlCompat.fromHtml(
            labelMap["content_is_not_available_offline"]!!,
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        requireView().findViewById<TextView>(R.id.tvNoDataDescription).text =
            labelMap["content_app"]
        // SRC_IN replaces the icon's own colours with the brand colour and keeps its shape.
        requireView().findViewById<CircleImageView>(R.id.ivOffline)
            .setColorFilter(brandColor, PorterDuff.Mode.SRC_IN)
    }

    /**
     * sets report list data to the recycler view
     */
    private fun setupReportList() {
        // Must be created before loadReportList, because the scroll listener reads it on every
        // scroll.
        customLayoutManager = CustomLinearLayoutManager(requireActivity())

        if(requireView().findViewById<RecyclerView>(R.id.recyclerViewReportList) != null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewReportList).layoutManager =
                customLayoutManager
        }

        // set the value to the adapter
        reportAdapter = ReportListAdapter(reports, brandColor, this)

        if(requireView().findViewById<RecyclerView>(R.id.recyclerViewReportList) != null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewReportList).adapter =
                reportAdapter
        }
    }

    /**
     * for offline purpose -- sets the offline container visibility
     */
    private fun setOfflineContentVisible(visible: Boolean) {
        // Assumes the layout contains offlineContent. Unlike the recycler view lookups, this one
        // is not null-checked.
        val offlineContent = requireView().findViewById<RelativeLayout>(R.id.offlineContent)
        offlineContent.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Passing true hides the list and shows the "not found" text; passing false does the reverse.
     * The text is filled each time from the label map.
     */
    private fun setNoRecordsVisible(visible: Boolean) {

        if(requireView().findViewById<RecyclerView>(R.id.recyclerViewReportList) != null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewReportList).visibility =
                if (visible) View.GONE else View.VISIBLE
        }
        if(requireView().findViewById<TextView>(R.id.txtNoRecordFound) != null) {
            requireView().findViewById<TextView>(R.id.txtNoRecordFound).visibility =
                if (visible) View.VISIBLE else View.GONE
        }
        if(requireView().findViewById<TextView>(R.id.txtNoRecordFound) != null) {
            requireView().findViewById<TextView>(R.id.txtNoRecordFound).text =
                labelMap["announcement_not_found"]
        }
    }

    private fun loadReportCount() {
        try {
            // A stored value that is not a number throws NumberFormatException, and the catch then
            // sets the count to 0.
            reportCount = SharedPreferenceUtil.readString("report_count").toInt()
        }catch (e : Exception) {
            reportCount = 0
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {

        }
    }

    /**
     * The detail screen receives the stored user id and the row's text as the report type.
     */
    override fun onReportSelected(reportname: String) {

        val intent = Intent(requireActivity(), ReportDetailActivity::class.java)
        intent.putExtra(AppConstants.LEARNER_ID, SharedPreferenceUtil.readString("userId"))
        intent.putExtra(AppConstants.REPORT_TYPE, reportname)
        requireActivity().startActivity(intent)
        // An enter animation of 0 means no animation for the new screen, while this screen slides
        // out to the left.
        activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)

    }

    override fun onDeleteReportClicked(report: String, position: Int) {

    }

    //region Alerts
    /**
     * show informative messages
     * @param message string text to be shown
     */
    private fun showInformativeDialog(message: String?) {
        // Declared before the click handler so the lambda can capture it. It is only read when the
        // user clicks, by which time it has been assigned the created dialog.
        var logoutDialog: Dialog? = null
        val dialogLayout = layoutInflater.inflate(R.layout.simple_informative_dialog, null)
        dialogLayout.findViewById<TextView>(R.id.messageTextView).text = message
        dialogLayout.findViewById<TextView>(R.id.okTextView).text = labelMap["ok"]
        dialogLayout.findViewById<TextView>(R.id.okTextView).setTextColor(brandColor)
        dialogLayout.findViewById<TextView>(R.id.okTextView).setOnClickListener {
            // When offline, the dialog stays open because it cannot be cancelled, and only a toast
            // explains why nothing happened.
            if (isInternetAvailable(requireActivity())) {
                if (logoutDialog?.isShowing == true) logoutDialog?.dismiss()
                logoutApp(false)
            } else {
                Toast.makeText(
                    activity, labelMap["functionality_not_available"],
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        val alertDialogBuilder = AlertDialog.Builder(requireActivity())
        alertDialogBuilder.setView(dialogLayout)
        alertDialogBuilder.setCancelable(false)
        logoutDialog = alertDialogBuilder.create()
        logoutDialog?.show()
    }
    //endregion

    fun createDefaultParameters() {
        // JSONObject.put overwrites an existing key, so calling this again leaves a single
        // "lang_id" entry.
        defaultParams.put("lang_id", "1")

    }

    // region get orientation
    /**
     * checks and returns the screen orientation
     */
    fun getScreenOrientation(context: Context): String {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Returns the display rotation. ROTATION_0 and ROTATION_180 map to the portrait string,
        // and ROTATION_90 and ROTATION_270 map to the landscape string.
        when (windowManager.defaultDisplay.orientation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> return "SCREEN_ORIENTATION_PORTRAIT"
            else -> return "SCREEN_ORIENTATION_LANDSCAPE"
        }
    }

    /**
     * logs out the user from the application
     */
    fun logoutApp(isAuthentication: Boolean) {
        // The values read below are copied out before the preferences are cleared, then written
        // back afterwards. For example, the base URL and brand colour survive, while "logged_in"
        // becomes false.
        if (isInternetAvailable(requireActivity())) {
            // disable FCM so that preference entries can be removed
            disableFCM()
            // delete all existing Realm databases
            RealmDb().deleteRealmDatabases()

            val baseURL = SharedPreferenceUtil.baseUrl
            val brandColor = SharedPreferenceUtil.brandColor
            val username = SharedPreferenceUtil.username
            val isSSOLoggedIn = SharedPreferenceUtil.isSSOLoggedIn
            val isSSOURL = SharedPreferenceUtil.isSSOURL
            //unsubscribe from one signal
            OneSignal.setSubscription(false)
            // logoutUser reads "device_id" and the user activity id when it builds its request, so
            // it must run before SharedPreferenceUtil.clear() empties them.
            logoutUser()

            SharedPreferenceUtil.clear()

            SharedPreferenceUtil.remove("courses sort key")
            SharedPreferenceUtil.remove("catalog sort key")

            SharedPreferenceUtil.writeString("base_url", baseURL)
            SharedPreferenceUtil.writeInt("brand_color", brandColor)
            SharedPreferenceUtil.setBool("logged_in", false)

            // For an ordinary logout, the SSO flags are restored only if they were true, and the
            // username only if it was non-empty. For an authentication logout, the SSO URL flag is
            // set, the SSO login flag is cleared, and no username is kept.
            if(!isAuthentication) {
                if(isSSOLoggedIn) SharedPreferenceUtil.saveSSOLoginStatus(true)
                if(isSSOURL) SharedPreferenceUtil.saveSSOURLStatus(true)
                if(username != null && !username.isEmpty()) SharedPreferenceUtil.saveUserName(username)
            }else {
                SharedPreferenceUtil.saveSSOURLStatus(true)
                SharedPreferenceUtil.saveSSOLoginStatus(false)
            }
        } else {
            Toast.makeText(
                requireActivity(), getString(R.string.internet_connection_required), Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Sends the same logout request as logoutUser, but on login "0" it also wipes local data and
     * clears all preferences, with nothing restored. Called when the login history reports that
     * login is not allowed.
     */
    private fun requestLogout() {
        if (isInternetAvailable(requireActivity())) {
            // The progress bar is hidden on any reply, null or not.
            loadingProgressBar?.showProgress()
            val jsonObject = JSONObject()
            jsonObject.put("device_id", SharedPreferenceUtil.readString("device_id"))
            jsonObject.put( "user_activity_id", SharedPreferenceUtil.getUserActivityId())

            // fetch login details from the API and observe for changes
            navigationItemsViewModel.logoutUser(jsonObject).observe(requireActivity()) { loginHistory ->
                    loadingProgressBar?.hideProgress()
                    if (loginHistory != null) {
                        // Only login "0" triggers the wipe and the restart. Any other non-null
                        // value leaves the user in place.
                        if (loginHistory.login == "0") {
                            SharedPreferenceUtil.saveUserActivityId("")
                            disableFCM()
                            // delete all existing Realm databases
                            RealmDb().deleteRealmDatabases()
                            //unsubscribe from one signal
                            OneSignal.setSubscription(false)

                            SharedPreferenceUtil.remove("courses sort key")
                            SharedPreferenceUtil.remove("catalog sort key")

                            SharedPreferenceUtil.remove("base_url")
                            SharedPreferenceUtil.remove("brand_color")
                            SharedPreferenceUtil.remove("logged_in")
                            SharedPreferenceUtil.clear()

                            Toast.makeText(activity, "Please Enter Valid Portal Code", Toast.LENGTH_SHORT).show()
                            val intent = Intent(activity, SplashScreenActivity::class.java)
                            // NEW_TASK together with CLEAR_TASK makes the splash screen the only
                            // activity in the task, so back navigation cannot return here.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)
                        }
                    } else
                        Toast.makeText(
                            activity, labelMap["the_service_is_currently_not_available"],
                            Toast.LENGTH_SHORT
                        ).show()
                }
        } else {
            Toast.makeText(
                requireActivity(), getString(R.string.internet_connection_required), Toast.LENGTH_SHORT
            ).show()
        }
    }

    //endregion

    /**
     * logs out the user from the application
     */
    private fun logoutUser() {
        // Only clears the stored user activity id and restarts at the splash screen. The wider
        // wipe is done by logoutApp, which calls this method.
        loadingProgressBar?.showProgress()
        val jsonObject = JSONObject()
        jsonObject.put("device_id", SharedPreferenceUtil.readString("device_id"))
        jsonObject.put( "user_activity_id", SharedPreferenceUtil.getUserActivityId())

        // fetch login details from the API and observe for changes
        navigationItemsViewModel.logoutUser(jsonObject)
            .observe(requireActivity()) { loginHistory ->
                loadingProgressBar?.hideProgress()
                // check if loginHistory is not null
                if (loginHistory != null) {
                    // if login status is 0, return to the splash screen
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
     * Like jsonObject below, this is initialised during construction, in declaration order with
     * the init block, before any lifecycle method runs.
     */
    private var defaultParams = JSONObject()

    val jsonObject = JSONObject()

    init {
        // Fixed language id "1" sent with every report request.
        jsonObject.put("lang_id", "1")
    }

    /**
     * Decision path for the login history. A null value is ignored. A status other than true shows
     * the message. If login is not allowed, requestLogout runs. If allowed with login "0", the
     * dialog is shown and its OK button calls logoutApp. Any other login value refreshes the
     * profile counts.
     */
    private fun observeLoginHistory() {
        try {
            // The observer is tied to the activity's lifecycle, not the fragment view's, so it
            // keeps receiving values for as long as the activity is alive.
            navigationItemsViewModel.loginHistory.observe(requireActivity()) { loginHistory ->
                if (loginHistory != null) {
                    if (loginHistory.status == true) {
                        if (loginHistory.isLoginAllowed) {
                            if (loginHistory.login == "0") {
                                showInformativeDialog(loginHistory.message)
                            } else {
                                // fetch user profile info from db
                                try {
                                    // Each time this branch runs, a new observer is added for the
                                    // profile data, and every non-null value is passed on to
                                    // update the navigation item counts.
                                    navigationItemsViewModel.getUserProfileInfo()
                                        .observe(requireActivity()) { entityDetailsData ->
                                            if (entityDetailsData != null) {
                                                // save profile counts and update navigation items
                                                navigationItemsViewModel.saveNavigationItemCounts(
                                                    entityDetailsData
                                                )
                                            }
                                        }
                                } catch (e: Exception) {
                                }
                            }
                        } else {
                            requestLogout()
                        }
                    } else showInformativeDialog(loginHistory.message)

                }
            }
        } catch (e: Exception) {
        }
    }
    //endregion

}
