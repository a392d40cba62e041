/*
 * Runs the settings screen: it loads the user's settings, lets the user pick a date format, time
 * zone, language, landing page and dashboard widgets, and posts those choices back. onCreate reads
 * the stored language id, then starts a login-history check and the settings load. loadSettings
 * seeds the selected fields, and the radio buttons, the setting dialog and the widget list then
 * overwrite them. Saving sends those fields plus the shared widget list, then reloads labels if
 * the language changed or leaves the screen. The login-history reply can instead lead to logout,
 * which clears stored preferences and local databases and returns to the splash screen.
 */
package com.prilatec.learninghub.settings.views

import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.DashboardWidgetsAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.SettingDialog
import com.prilatec.learninghub.listeners.ItemMoveCallback
import com.prilatec.learninghub.listeners.StartDragListener
import com.prilatec.learninghub.models.Label.Labels
import com.prilatec.learninghub.models.getsettings.DashboardWidget
import com.prilatec.learninghub.models.getsettings.GetSettings
import com.prilatec.learninghub.models.getsettings.LandingPage
import com.prilatec.learninghub.models.getsettings.Language
import com.prilatec.learninghub.models.getsettings.Timezone
import com.prilatec.learninghub.models.loginhistory.LoginHistory
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.settings.viewmodels.SettingsViewModel
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.onesignal.OneSignal

import de.hdodenhof.circleimageview.CircleImageView

import java.io.IOException

import org.json.JSONArray
import org.json.JSONObject

class SettingsActivity : BaseActivity(), View.OnClickListener,StartDragListener{

    private lateinit var loadingProgressbar: LoadingProgressBar
    /**
     * Reassigned by loadSettings, onResume and showDialogForWidgets; requestDrag always uses
     * whichever helper was assigned last.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    private var widgetsDialog: AlertDialog? = null
    /**
     * Adapter for the on-screen widget list; rebuilt on every resume and refreshed when OK is
     * pressed in the widgets dialog.
     */
    private lateinit var widgetsAdapter: DashboardWidgetsAdapter
    /**
     * Adapter for the list inside the widgets dialog, built over the same dashboardWidgetList.
     */
    private lateinit var mAdapter: DashboardWidgetsAdapter
    /**
     * Last non-null getSettings reply; stays null until it arrives, and showSettingDialog needs it
     * set.
     */
    private var settings: GetSettings? = null
    /**
     * These selected values are what saveSettings sends. loadSettings seeds them from
     * settings.default, and the dialogs or radio buttons replace them. Reading one before the
     * settings reply arrives throws, because they are lateinit.
     */
    lateinit var selectedLanguageId: String
    lateinit var selectedLandingPage: String
    /**
     * Holds the dashed server form, e.g. "dd-mm-yyyy", not the radio-button key.
     */
    private lateinit var selectedDateFormat: String
    lateinit var selectedTimeZoneId: String
    /**
     * Stored language_id captured at open. saveSettings compares it with selectedLanguageId to
     * decide whether labels must be reloaded.
     */
    private lateinit var languageIdOld: String
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    private lateinit var logoutDialog: Dialog
    lateinit var settingsViewModel: SettingsViewModel
    /**
     * Empty until loadSettings sees learnerCustomizeDashboard equal to "1"; onResume builds an
     * adapter over it either way.
     */
    private var dashboardWidgetList:ArrayList<DashboardWidget> = ArrayList()
    private var dashboardWidgetListCopy:ArrayList<DashboardWidget> = ArrayList()

    /**
     * Fetches labels for every page in the chosen language and stores them as one JSON map.
     * language_id is written with them, so the next screen compares against the new id. A repeated
     * keyName keeps its last translation. A null labels list stores nothing and stays on screen.
     */
    private fun loadLabels() {
        val jsonObject = JSONObject()
        jsonObject.put("page_name", "all")
        jsonObject.put("lang",selectedLanguageId)
        loadingProgressbar.showProgress()
        settingsViewModel.getLabels(jsonObject).observe(this, { labels: Labels? ->
            loadingProgressbar.hideProgress()
            val labelMaps = HashMap<String?, String?>()
            // filterNotNull drops null entries only; a label with a null keyName still becomes a
            // map key.
            for (label in labels?.labels?.filterNotNull() ?: return@observe){
                labelMaps[label.keyName] = label.translation
            }
            val labelMapJson = Gson().toJson(labelMaps)
            println("lables at login "+labelMaps)
            SharedPreferenceUtil.writeString("label_map",labelMapJson)
            SharedPreferenceUtil.writeString("language_id",selectedLanguageId)
            // Leaves only after both keys are written, so whatever opens next reads the new labels
            // and the new language id.
            onBackPressed()
        })
    }
    /**
     * Requests the settings and fills the screen from settings.default. Each default field read
     * with !! must be present, or the observer throws on that field. A null reply shows the
     * service-unavailable view instead of the form.
     */
    private fun loadSettings() {
        loadingProgressbar.showProgress()
        settingsViewModel.getSettings().observe(this, { response ->
            loadingProgressbar.hideProgress()
            if (response!=null){
                settings = response
                println("response of setting is "+settings?.default?.learnerCustomizeDashboard)
                selectedDateFormat = settings?.default!!.dateFormat!!
                selectedLanguageId = settings?.default!!.lLang.toString()
                selectedLandingPage = settings?.default!!.landingPage!!
                selectedTimeZoneId = settings?.default!!.timeZone!!

                // Only the exact string "1" shows the widget list; any other value, including
                // null, takes the else branch.
                if (response.default!!.learnerCustomizeDashboard == "1"){
                    findViewById<TextView>(R.id.lblDashboardWidgets).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvDashboardWidgets).visibility = View.VISIBLE
                    // The cast does not copy. dashboardWidgetList is the same list object as
                    // settings.default.dashboardWidgets, so reordering or toggling it changes what
                    // saveSettings sends.
                    dashboardWidgetList = response.default!!.dashboardWidgets as ArrayList<DashboardWidget>
                    // Plain assignment shares the list object, so dashboardWidgetListCopy reflects
                    // every later reorder or toggle.
                    dashboardWidgetListCopy = dashboardWidgetList

                    findViewById<RecyclerView>(R.id.rvDashboardWidgets).layoutManager = LinearLayoutManager(
                        this,
                        RecyclerView.VERTICAL,
                        false
                    )
                    findViewById<RecyclerView>(R.id.rvDashboardWidgets).layoutManager = LinearLayoutManager(this)
                    widgetsAdapter = DashboardWidgetsAdapter(dashboardWidgetList, this, true,this)
                    // ItemMoveCallback wraps the adapter so that drag gestures reorder it;
                    // requestDrag starts drags on this helper until another one replaces it.
                    val callback: ItemTouchHelper.Callback = ItemMoveCallback(widgetsAdapter)
                    itemTouchHelper = ItemTouchHelper(callback)
                    itemTouchHelper!!.attachToRecyclerView(findViewById<RecyclerView>(R.id.rvDashboardWidgets))
                    findViewById<RecyclerView>(R.id.rvDashboardWidgets).adapter = widgetsAdapter

                    findViewById<TextView>(R.id.lblLandingPageTtl).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.spLanguageLayout).visibility = View.VISIBLE
                }else{
                    findViewById<TextView>(R.id.lblDashboardWidgets).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rvDashboardWidgets).visibility = View.GONE
                    findViewById<TextView>(R.id.lblLandingPageTtl).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.spLandingPageLayout).visibility = View.GONE
                }

                //update UI
                when (settings?.default!!.dateFormat) {
                    "dd-mm-yyyy" -> selectDateFormat("ddmmyy")
                    "mm-dd-yyyy" -> selectDateFormat("mmddyy")
                    "yyyy-mm-dd" -> selectDateFormat("yymmdd")
                    "yyyy-dd-mm" -> selectDateFormat("yyddmm")
                }

                // singleOrNull returns null when no entry, or more than one entry, matches the
                // default. The box is then blank while the selected field still holds the default.
                findViewById<TextInputEditText>(R.id.selectedTimeZoneTextView).setText(settings?.timezones?.singleOrNull(){ it.timezone== settings?.default!!.timeZone}?.timezone)
                findViewById<TextInputEditText>(R.id.selectedLandingPageTextView).setText(settings?.landingPages?.singleOrNull(){it.id == settings?.default!!.landingPage}?.name)
                findViewById<TextInputEditText>(R.id.selectedLanguageTextView).setText(settings?.languages?.singleOrNull { it.id == settings?.default!!.lLang }?.languageName)
                showContent(true)
            }
            else{
                showContent(false)
            }
        })
    }

    /**
     * Asks the server to log this device's activity out. Only a reply with login "0" clears the
     * stored activity id and opens the splash screen; any other reply, including null, just hides
     * the progress bar.
     */
    private fun logoutUser() {
        loadingProgressbar.showProgress()
        val jsonObject = JSONObject()
        jsonObject.put("device_id", SharedPreferenceUtil.readString("device_id"))
        jsonObject.put("user_activity_id",SharedPreferenceUtil.getUserActivityId())
        navigationItemsViewModel.logoutUser(jsonObject).observe(this, { response ->
            loadingProgressbar.hideProgress()
            if (response?.login == "0"){
                SharedPreferenceUtil.saveUserActivityId("")
                val intent = Intent(this, SplashScreenActivity::class.java)
                startActivity(intent)
                finish()
            }

        })
    }

    /**
     * Turns off OneSignal and Firebase auto-init on the calling thread. It then deletes the
     * Firebase instance id on a new thread, because deleteInstanceId blocks on network I/O. An
     * IOException there is printed and otherwise ignored.
     */
    private fun clearPushSubscriptions(){
        OneSignal.setSubscription(false)
        FirebaseMessaging.getInstance().isAutoInitEnabled = false
        Thread {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Shows a non-cancelable message. Online, its OK button dismisses the dialog and runs
     * logoutApp(false); offline, OK only shows a toast and the dialog stays open.
     */
    private fun showLogoutDialog(message: String?) {
        val layoutInflater = layoutInflater
        val view = layoutInflater.inflate(R.layout.simple_informative_dialog, null)
        view.findViewById<TextView>(R.id.messageTextView).text = message
        view.findViewById<TextView>(R.id.okTextView).text = getLabelMap()["ok"]
        view.findViewById<TextView>(R.id.okTextView).setTextColor(getBrandColor())
        view.findViewById<TextView>(R.id.okTextView).setOnClickListener(View.OnClickListener {
            if (isInternetAvailable(this)) {
                if (::logoutDialog.isInitialized) {
                    if (logoutDialog.isShowing) logoutDialog.dismiss()
                }
                logoutApp(false)
            } else {
                Toast.makeText(this, getLabelMap()["functionality_not_available"], Toast.LENGTH_SHORT).show()
            }
        })
        val builder = AlertDialog.Builder(this)
        builder.setTitle("")
        builder.setView(view)
        builder.setCancelable(false)
        logoutDialog = builder.create()
        logoutDialog.show()
    }

    /**
     * Switches between the settings body and the service-unavailable message. When content is
     * hidden, it also fills the offline title and description from labels and tints the offline
     * icon with the brand color.
     */
    private fun showContent(show: Boolean) {
        findViewById<ConstraintLayout>(R.id.clBottomSettings).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.serviceUnavailableTv).visibility = if (!show) View.VISIBLE else View.GONE

        if (!show) {
            // The !! throws if the label map has no content_is_not_available_offline entry.
            findViewById<TextView>(R.id.tvOfflineTitle).setText(HtmlCompat.fromHtml(getLabelMap()["content_is_not_available_offline"]!!, 0))
            findViewById<TextView>(R.id.tvNoDataDescription).setText(getLabelMap()["content_app"])
            findViewById<CircleImageView>(R.id.ivOffline).setColorFilter(getBrandColor(), PorterDuff.Mode.SRC_IN)
            findViewById<View>(R.id.offlineSettingsView).visibility =View.GONE
        } else {
            findViewById<View>(R.id.offlineSettingsView).visibility =View.VISIBLE
        }
        findViewById<View>(R.id.offlineSettingsView).visibility =View.GONE
    }

    /**
     * One builder is created on first use and then reused, so each showDialogForWidgets call sets
     * the view and button on the same builder before create.
     */
    private val alertBuilderLazy = lazy { AlertDialog.Builder(this) }
    private fun getAlertBuilder(): AlertDialog.Builder {
        return alertBuilderLazy.value
    }
    /**
     * Runs when the login history says login is not allowed. Online, it logs out on the server. On
     * login "0" it clears push, databases and all stored preferences, then starts the splash
     * screen as a new task with the old task cleared, so Back cannot return here. A null reply
     * shows a toast. Offline, the server is never called.
     */
    private fun logoutIfOnline() {
        if (isInternetAvailable(this)) {
            loadingProgressbar.showProgress()
            val jsonObject = JSONObject()
            jsonObject.put("device_id", SharedPreferenceUtil.readString("device_id"))
            jsonObject.put("user_activity_id",SharedPreferenceUtil.getUserActivityId())
            navigationItemsViewModel.logoutUser(jsonObject).observe(this, { response ->
                loadingProgressbar.hideProgress()
                if (response != null) {
                    if (response.login == "0") {

                        SharedPreferenceUtil.saveUserActivityId("")
                        clearPushSubscriptions()
                        RealmDb().deleteRealmDatabases()
                        OneSignal.setSubscription(false)
                        SharedPreferenceUtil.remove("courses sort key")
                        SharedPreferenceUtil.remove("catalog sort key")
                        SharedPreferenceUtil.remove("base_url")
                        SharedPreferenceUtil.remove("brand_color")
                        SharedPreferenceUtil.remove("logged_in")
                        SharedPreferenceUtil.clear()
                        Toast.makeText(this,"Please Enter Valid Portal Code",Toast.LENGTH_SHORT).show()
                        val intent = Intent(this, SplashScreenActivity::class.java)
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    }
                } else {
                    Toast.makeText(this, getLabelMap()["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            val toast = Toast.makeText(
                this,
                getString(R.string.internet_connection_required),
                Toast.LENGTH_SHORT
            )
            toast.show()
        }
    }

    /**
     * Posts the chosen values plus each widget's option, is_correct and widget_name in list order.
     * The widget list is the object the screen reorders, so the drag order becomes the saved
     * order.
     */
    private fun saveSettings(){
        val jsonObject = JSONObject()
        jsonObject.put("time_zone",selectedTimeZoneId )
        jsonObject.put("date_format",selectedDateFormat )
        jsonObject.put("landing_page",selectedLandingPage )
        // Sends the language's langCode, not its id: selectedLanguageId "3" finds the language
        // whose id is 3 and sends its code. toInt throws on a non-numeric id. With no match or no
        // settings, put receives null, and org.json's JSONObject then drops the l_lang key.
        jsonObject.put("l_lang",settings?.languages?.firstOrNull { it.id == selectedLanguageId.toInt() }?.langCode )

        val array = JSONArray()
        settings?.default?.dashboardWidgets?.forEach {
            val widgetJson = JSONObject()
            widgetJson.put("option",it.option)
            widgetJson.put("is_correct",it.isCorrect)
            widgetJson.put("widget_name",it.widget_name)
            array.put(widgetJson)
        }
        jsonObject.put("dashboard_widgets",array )

        loadingProgressbar.showProgress()
        settingsViewModel.saveSettings(jsonObject).observe(this, { response ->
            loadingProgressbar.hideProgress()
            // A null reply keeps the screen open so the user can try again.
            if (response == null) {
                Toast.makeText(this, getLabelMap()["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
                return@observe
            }
            Toast.makeText(this,response?.message,Toast.LENGTH_SHORT).show()

            // loadLabels calls onBackPressed itself once the labels are stored, so each branch
            // leaves the screen exactly once.
            if (selectedLanguageId != languageIdOld){
                loadLabels()
            }else{
                onBackPressed()
            }
        })
    }

    /**
     * Takes a radio key (ddmmyy, mmddyy, yymmdd or yyddmm), checks that one button, unchecks the
     * other three and stores the matching dashed format for saving. On API 23 and up it tints the
     * chosen button with the brand color and the rest with colorPrimaryDark, because
     * Context.getColor(int) needs API 23. An unknown key changes nothing.
     */
    private fun selectDateFormat(selectedFormat: String) {
        when (selectedFormat) {

            "ddmmyy" -> {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    findViewById<RadioButton>(R.id.rbDateDDMMYY).buttonTintList = ColorStateList.valueOf(getBrandColor())
                    findViewById<RadioButton>(R.id.rbDateMMDDYY).buttonTintList = ColorStateList.valueOf(getColor(R.color.colorPrimaryDark))
                    findViewById<RadioButton>(R.id.rbDateYYDDMM).buttonTintList = ColorStateList.valueOf(getColor(R.color.colorPrimaryDark))
                    findViewById<RadioButton>(R.id.rbDateYYMMDD).buttonTintList = ColorStateList.valueOf(getColor(R.color.colorPrimaryDark))
                }
                findViewById<RadioButton>(R.id.rbDateDDMMYY).isChecked = true
                findViewById<RadioButton>(R.id.rbDateMMDDYY).isChecked = false
                findViewById<RadioButton>(R.id.rbDateYYDDMM).isChecked = false
                findViewById<RadioButton>(R.id.rbDateYYMMDD).isChecked = false
                selectedDateFormat = "dd-mm-yyyy"
            }
            "mmddyy" -> {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    findViewById<RadioButton>(R.id.rbDateDDMMYY).buttonTintList =ColorStateList.valueOf(getColor(R.color.colorPrimaryDark))
                    findViewById<RadioButton>(R.id.rbDateMMDDYY).buttonTintList =ColorStateList.valueOf(getBrandColor())
                    findViewById<RadioButton>(R.id.rbDateYYDDMM).buttonTintList =ColorStateList.valueOf(getColor(R.color.colorPrimaryDark))
                    findViewById<RadioButton>(R.id.rbDateYYMMDD).buttonTintList =ColorStateList.valueOf(getColor(R.color.colorPrimaryDark))
                }
                findViewById<RadioButton>(R.id.rbDateDDMMYY).isChecked =false
                findViewById<RadioButton>(R.id.rbDateMMDDYY).isChecked =true
                findViewById<RadioButton>(R.id.rbDateYYDDMM).isChecked =false
                findViewById<RadioButton>(R.id.rbDateYYMMDD).isChecked =false
                selectedDateFormat = "mm-dd-yyyy"
            }
            "yymmdd" -> {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    findViewById<RadioButton>(R.id.rbDateDDMMYY).buttonTintList =ColorStateList.valueOf(getColor(R.color.colorPrimaryDark))
                    findViewById<RadioButton>(R.id.rbDateMMDDYY).buttonTintList =ColorStateList.valueOf(getColor(R.color.colorPrimaryDark))
                    findViewById<RadioButton>(R.id.rbDateYYDDMM).buttonTintList =ColorStateList.valueOf(getColor(R.color.colorPrimaryDark))
                    findViewById<RadioButton>(R.id.rbDateYYMMDD).buttonTintList =ColorStateList.valueOf(getBrandColor())
                }
                findViewById<RadioButton>(R.id.rbDateDDMMYY).isChecked =false
                findViewById<RadioButton>(R.id.rbDateMMDDYY).isChecked =false
                findViewById<RadioButton>(R.id.rbDateYYDDMM).isChecked =false
                findViewById<RadioButton>(R.id.rbDateYYMMDD).isChecked =true
                selectedDateFormat = "yyyy-mm-dd"
            }
            "yyddmm" -> {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    findViewById<RadioButton>(R.id.rbDateDDMMYY).buttonTintList = ColorStateList.valueOf(getColor(R.color.colorPrimaryDark))
                    findViewById<RadioButton>(R.id.rbDateMMDDYY).buttonTintList = ColorStateList.valueOf(getColor(R.color.colorPrimaryDark))
                    findViewById<RadioButton>(R.id.rbDateYYMMDD).buttonTintList = ColorStateList.valueOf(getColor(R.color.colorPrimaryDark))
                    findViewById<RadioButton>(R.id.rbDateYYDDMM).buttonTintList = ColorStateList.valueOf(getBrandColor())
                }
                findViewById<RadioButton>(R.id.rbDateDDMMYY).isChecked =false
                findViewById<RadioButton>(R.id.rbDateMMDDYY).isChecked =false
                findViewById<RadioButton>(R.id.rbDateYYDDMM).isChecked =true
                findViewById<RadioButton>(R.id.rbDateYYMMDD).isChecked =false
                selectedDateFormat = "yyyy-dd-mm"
            }
        }
    }

    /**
     * Order matters here. Labels and the header come from stored labels before any network call.
     * languageIdOld is read before loadLabels can overwrite language_id. loadSettings must answer
     * before a dialog or Save can use settings or the selected fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_setting)
        loadingProgressbar = LoadingProgressBar(this)
        settingsViewModel =
            ViewModelProvider.NewInstanceFactory().create(SettingsViewModel::class.java)
        navigationItemsViewModel =
            ViewModelProvider.NewInstanceFactory().create(NavigationItemsViewModel::class.java)

        setupHeader()
        setupLabels()
        languageIdOld = SharedPreferenceUtil.readString("language_id")
        println("old language id is $languageIdOld")

        findViewById<Button>(R.id.btnSave).setOnClickListener {
            println("new language id is $selectedLanguageId")
            if (isInternetAvailable(this)) {
                // If a widget list exists, saving needs at least one widget with isCorrect 1; with
                // a null list the check is skipped. For example, all widgets toggled off gives a
                // toast and no request.
                if (settings?.default?.dashboardWidgets != null) {
                    val widget = settings?.default?.dashboardWidgets?.firstOrNull { it.isCorrect == 1 }
                    if (widget ==null){
                        Toast.makeText(this,getLabelMap()["please_select_at_least_one_widget"],
                            Toast.LENGTH_SHORT
                        ).show()
                        return@setOnClickListener
                    }
                }
                saveSettings()

            }else{
                showMessage(getLabelMap()["functionality_not_available"]!!)
            }
        }
        loadingProgressbar.showProgress()
        // The login-history check and the settings load run side by side, and either reply may
        // arrive first.
        updateLoginHistory()
        loadSettings()

        findViewById<TextInputEditText>(R.id.selectedTimeZoneTextView).setOnClickListener {
            showSettingDialog("timezone")
        }

        findViewById<TextInputEditText>(R.id.selectedLanguageTextView).setOnClickListener {
            showSettingDialog("language")
        }

        findViewById<TextInputEditText>(R.id.selectedLandingPageTextView).setOnClickListener {
            showSettingDialog("landingPage")
        }
    }

    /**
     * Every menu item, including the toolbar's up arrow, closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Rebuilds the widget adapter and drag helper over dashboardWidgetList on each resume. If the
     * settings reply has not arrived yet, the list is still the empty initial one.
     */
    override fun onResume() {
        super.onResume()
        findViewById<RecyclerView>(R.id.rvDashboardWidgets).layoutManager= LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvDashboardWidgets).layoutManager = LinearLayoutManager(this)
        widgetsAdapter = DashboardWidgetsAdapter(dashboardWidgetList, this, true,this)
        val callback: ItemTouchHelper.Callback = ItemMoveCallback(widgetsAdapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper!!.attachToRecyclerView(findViewById<RecyclerView>(R.id.rvDashboardWidgets))
        findViewById<RecyclerView>(R.id.rvDashboardWidgets).adapter=widgetsAdapter
    }

    /**
     * Radio clicks become format keys for selectDateFormat, and imgBack leaves the screen. Any
     * other id returns with nothing changed. A null view throws at the !!.
     */
    override fun onClick(p0: View?) {
        val type:String
        when(p0!!.id){
            R.id.rbDateDDMMYY->{
                type = "ddmmyy"
            }
            R.id.rbDateMMDDYY->{
                type = "mmddyy"
            }
            R.id.rbDateYYMMDD->{
                type = "yymmdd"
            }
            R.id.rbDateYYDDMM->{
                type = "yyddmm"
            }
            R.id.imgBack->{
                onBackPressed()
                return
            }
            else->return
        }
        selectDateFormat(type)
    }

    /**
     * Starts the drag on whichever ItemTouchHelper was assigned last. After showDialogForWidgets,
     * that is the dialog list's helper rather than the main list's.
     */
    override fun requestDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper!!.startDrag(viewHolder)
    }

    /**
     * Titles the header from the label map and routes the back image to onClick.
     */
    private fun setupHeader(){
        findViewById<TextView>(R.id.txtHeaderTitle).text = getLabelMap()["settings"]
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
    }

    /**
     * Applies translated texts and hints from getLabelMap, using the labels stored when the screen
     * opened; a key missing from the map yields null text. It also tints the controls with the
     * brand color and registers this activity as the click handler for the date radios.
     */
    private fun setupLabels(){
        (findViewById<Button>(R.id.btnSave).background as GradientDrawable).setTint(getBrandColor())
        findViewById<Button>(R.id.btnSave).text = getLabelMap()["save"]

        findViewById<RadioButton>(R.id.rbDateDDMMYY).text = getLabelMap()["dd_mm_yyyy"]
        findViewById<RadioButton>(R.id.rbDateMMDDYY).text = getLabelMap()["mm_dd_yyyy"]
        findViewById<RadioButton>(R.id.rbDateYYMMDD).text = getLabelMap()["yyyy_mm_dd"]
        findViewById<RadioButton>(R.id.rbDateYYDDMM).text = getLabelMap()["yyyy_dd_mm"]

        findViewById<RadioButton>(R.id.rbDateDDMMYY).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rbDateMMDDYY).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rbDateYYMMDD).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rbDateYYDDMM).setOnClickListener(this)

        findViewById<TextInputLayout>(R.id.edtTimeZoneInputLayout).hint = getLabelMap()["set_your_time_zone"]
        findViewById<TextInputLayout>(R.id.edtDayWeekInputLayout).hint = getLabelMap()["first_day_of_week"]
        findViewById<TextInputLayout>(R.id.edtLanguageInputLayout).hint =  getLabelMap()["select_language"]
        findViewById<TextInputLayout>(R.id.edtLandingInputLayout).hint = getLabelMap()["landing_page"]
        findViewById<TextInputLayout>(R.id.edtCalendarInputLayout).hint = getLabelMap()["calendar"]

        findViewById<TextView>(R.id.lblDateFormat).text = getLabelMap()["date_format"]
        findViewById<TextView>(R.id.lblTimeZone).text = getLabelMap()["time_zone"]
        findViewById<TextView>(R.id.lblLanguage).text =  getLabelMap()["language"]
        findViewById<TextView>(R.id.lblLandingPageTtl).text = getLabelMap()["landing_page"]
        findViewById<TextView>(R.id.lblDashboardWidgets).text = getLabelMap()["widgets"]

        findViewById<TextInputLayout>(R.id.edtTimeZoneInputLayout).boxStrokeColor = getBrandColor()
        findViewById<TextInputLayout>(R.id.edtTimeZoneInputLayout).setHintTextColor(ColorStateList.valueOf(getBrandColor()))

        findViewById<TextView>(R.id.lblDashboardWidgets).setOnClickListener(this)
    }
    /**
     * Opens a SettingDialog for one setting type over the loaded settings. The inline listener
     * writes the picked item's id to the matching selected field and its name to the text box, in
     * the same way SettingSelectionListener does. settings must already be loaded, or settings!!
     * throws.
     */
    private fun showSettingDialog(type: String) {
        val dialog = SettingDialog(
            this,
            settings!!,
            type,
            object : SettingDialog.SettingDialogListener {
                override fun onSettingSelected(item: Any) {
                    when (type) {
                        "timezone" -> {
                            val timezone = item as Timezone
                            selectedTimeZoneId = timezone.timezone!!
                            findViewById<TextInputEditText>(R.id.selectedTimeZoneTextView).setText(timezone.timezone)
                        }
                        "language" -> {
                            val language = item as Language
                            selectedLanguageId = language.id.toString()
                            findViewById<TextInputEditText>(R.id.selectedLanguageTextView).setText(language.languageName)
                        }
                        "landingPage" -> {
                            val landingPage = item as LandingPage
                            selectedLandingPage = landingPage.id!!
                            findViewById<TextInputEditText>(R.id.selectedLandingPageTextView).setText(landingPage.name)
                        }
                    }
                }
            }
        )

        // copyFrom keeps the dialog's current attributes so only width and height change; they are
        // applied after show(), once the window is on screen.
        val layoutParams = WindowManager.LayoutParams().apply {
            copyFrom(dialog.window?.attributes)
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        val back = ColorDrawable(Color.TRANSPARENT)
        // A transparent background inset 60 px on every side leaves a margin around the full-width
        // dialog; on a 1080 px wide screen the visible part spans 1080 − 120 = 960 px.
        val margin = 60
        val inset = InsetDrawable(back, margin)
        dialog.window!!.setBackgroundDrawable(inset)

        dialog.show()
        dialog.window?.attributes = layoutParams
    }

    /**
     * Shows the widget list in a dialog. This adapter and widgetsAdapter share dashboardWidgetList.
     * Pressing OK calls notifyDataSetChanged on the main list so it redraws with the dialog's
     * edits.
     */
    fun showDialogForWidgets(){
        val inflater = LayoutInflater.from(this)
        val subView = inflater.inflate(R.layout.activity_dashboard_widgets, null, false)

        // The shared builder is configured again on each call, so the latest view and OK handler
        // are the ones create uses.
        getAlertBuilder().setView(subView)
        getAlertBuilder().setCancelable(false)
        getAlertBuilder().setPositiveButton(getLabelMap()["ok"]) { dialog, which ->
            dialog.dismiss()
            widgetsAdapter.notifyDataSetChanged()
        }

        val recyclerView = subView.findViewById<RecyclerView>(R.id.rvDashboardWidgets)

        recyclerView.layoutManager= LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Passes false where the main list passes true. Both adapters wrap the same list, so a
        // change made here is in the main list's data too.
        mAdapter = DashboardWidgetsAdapter(dashboardWidgetList, this, false,this)
        val callback: ItemTouchHelper.Callback = ItemMoveCallback(mAdapter)
        // Replacing itemTouchHelper sends later requestDrag calls to this dialog list. The main
        // list's old helper stays attached to its own view.
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper!!.attachToRecyclerView(recyclerView)
        recyclerView.adapter=mAdapter
        widgetsDialog=getAlertBuilder().create()
        widgetsDialog!!.show()
    }

    /**
     * Checks login history each time the screen opens. A status that is not true shows the logout
     * dialog with the server message. Status true but login not allowed logs out at once when
     * online. Allowed with login "0" shows the dialog; any other allowed reply does nothing. A
     * null reply only shows a service-unavailable message.
     */
    fun updateLoginHistory() {
        navigationItemsViewModel.getLoginHistory().observe(this, { loginHistory: LoginHistory? ->
            if (loginHistory != null) {
                if (loginHistory.status == true) {
                    if (loginHistory.isLoginAllowed) {
                        if (loginHistory.login.equals("0", ignoreCase = false)) {
                            showLogoutDialog(loginHistory.message)
                        }
                    } else {
                        logoutIfOnline()
                    }
                } else {
                    showLogoutDialog(loginHistory.message)
                }
            } else {
                showMessage(getLabelMap()["the_service_is_currently_not_available"]!!)
            }
        })
    }

    /**
     * Logs out while online but keeps what the next login needs: base URL, brand color and
     * logged_in false are written back after preferences are cleared. With isAuthentication true,
     * the SSO-URL flag is set and SSO login is cleared. Offline, it only shows the connection
     * message.
     */
    fun logoutApp(isAuthentication: Boolean) {
        if (isInternetAvailable(this)) {
            clearPushSubscriptions()
            RealmDb().deleteRealmDatabases()
            // These are read before SharedPreferenceUtil.clear so they can be written back
            // afterwards.
            val baseUrl = SharedPreferenceUtil.getBaseUrl()
            val brandColor = SharedPreferenceUtil.getBrandColor()
            val userName = SharedPreferenceUtil.getUsername()
            val ssoLoginStatus = SharedPreferenceUtil.isSSOLoggedIn()
            val ssoURLstatus = SharedPreferenceUtil.isSSOURL()

            // logoutUser builds its request right away, so device_id and the activity id are read
            // before the clear below. Its reply is handled later, after the preferences have been
            // reset.
            logoutUser()
            OneSignal.setSubscription(false)
            SharedPreferenceUtil.clear()

            SharedPreferenceUtil.writeString("base_url", baseUrl)
            SharedPreferenceUtil.writeInt("brand_color", brandColor)
            SharedPreferenceUtil.setBool("logged_in", false)
            // With isAuthentication false, each SSO flag is saved again only if it was set before,
            // and the user name only if it is non-empty. For example, SSO login true and an empty
            // name saves the SSO status and no name.
            if (!isAuthentication) {
                ssoLoginStatus.let {
                    if (it) {
                        SharedPreferenceUtil.saveSSOLoginStatus(true)
                    }
                }
                ssoURLstatus.let {
                if (it) {
                    SharedPreferenceUtil.saveSSOURLStatus(true)
                }
                }
                if (!userName.isNullOrEmpty()) {
                    SharedPreferenceUtil.saveUserName(userName)
                }
            } else {
                SharedPreferenceUtil.saveSSOURLStatus(true)
                SharedPreferenceUtil.saveSSOLoginStatus(false)
            }
        } else {
            val toast = Toast.makeText(
                this,
                getString(R.string.internet_connection_required),
                Toast.LENGTH_SHORT
            )
            toast.show()
        }
    }
}
