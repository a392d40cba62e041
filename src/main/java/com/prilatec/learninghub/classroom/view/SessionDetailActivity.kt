/*
 * Shows the details of one classroom session of a course and lets the user enroll in it. onCreate
 * runs setupToolbar, then readIntentExtras, then setupViews; the toolbar step must come first
 * because it loads labelMap, which every later label lookup reads. readIntentExtras takes course
 * and session data from the launching Intent and wires the tab and action-button listeners. It
 * then either shows session data passed in directly, or fetches session JSON through
 * SessionDetailViewModel and parses it into sessionDetail, sessionDatesList, locationList,
 * courseType and availableSeatsCount. The action button's displayed text picks the next step:
 * direct enrollment, the request dialog (which can carry a subscription code) or a buy-now
 * message. A successful enrollment restarts NavigationActivity with the task cleared.
 */
package com.prilatec.learninghub.classroom.view

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider

import com.prilatec.learninghub.R
import com.prilatec.learninghub.catalog.viewmodels.CatalogViewModel
import com.prilatec.learninghub.classroom.viewmodel.SessionDetailViewModel
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.SessionDatesScheduleModel
import com.prilatec.learninghub.models.SessionDetailScheduleDatesUIModel
import com.prilatec.learninghub.models.SessionDetailUIModel
import com.prilatec.learninghub.models.SessionDetailsModel
import com.prilatec.learninghub.models.catalog.CatalogCourse
import com.prilatec.learninghub.models.catalogdetails.CourseDetails
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.utils.ResultCode
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.common.reflect.TypeToken
import com.google.gson.Gson

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

import org.json.JSONObject

class SessionDetailActivity : BaseActivity() {
    /**
     * Taken from the course model; enrollment calls send isFromAdmin as true only when this is
     * exactly "0".
     */
    private var sellCourse: String?=null
    /**
     * Read from the "from_course" extra; chooses whether course_detail_model is read as
     * CourseDetails or CatalogCourse.
     */
    private var fromCourse=false
    private var courseDetailModel: Any?=null
    /**
     * Read from the "button_status" extra and sent back as btn_status when session details are
     * fetched.
     */
    private var buttonStatus:Int?=null
    /**
     * Set from the value under the last key of the response's seats_available object.
     */
    var availableSeatsCount:String ?= ""
    var sessionDetail: SessionDetailsModel? = null
    /**
     * Parsed from the "course_id" string extra; -1 when the Intent has no extras.
     */
    var courseId = 0
    /**
     * Stays 0 unless a "session_id" extra is present; a value of 0 makes readIntentExtras show
     * local data instead of fetching.
     */
    var sessionId = 0
    lateinit var sessionDetailViewModel: SessionDetailViewModel
    /**
     * The course model's btnStatus; updateButtonState maps it to the action button's text, icon
     * and opacity.
     */
    var status = 0
    lateinit var catalogViewModel: CatalogViewModel
    lateinit var courseType:String
    /**
     * Kept so that a successful enrollWithSubscription, or the dialog's close icon, can dismiss
     * the dialog that showAdminRequestDialog created.
     */
    private var enrollDialog: AlertDialog? = null

    lateinit var loadingProgressbar: LoadingProgressBar
    lateinit var enrollment: String
    var informationFragment = InformationFragment()
    var locationFragment = LocationFragment()
    lateinit var id: String
    /**
     * Filled either from the "session_dates" extra or by appending one entry per session date
     * parsed from the response.
     */
    var sessionDatesList = ArrayList<SessionDetailUIModel>()
    var locationList= ArrayList<String>()
    var courseStatus = ""

    /**
     * Added to the session request only when not empty.
     */
    var lPathId: String = ""

    /**
     * The offline panel and the submit bar with the session title are never visible at the same
     * time.
     */
    private fun setOfflineMode(isOffline: Boolean) {
        findViewById<RelativeLayout>(R.id.offlineContent).visibility =
            if (isOffline) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.submitLayout).visibility = if (isOffline) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.txtSessionName).visibility = if (isOffline) View.GONE else View.VISIBLE
    }

    /**
     * Online, this enrolls only when courseStatus (from the "course_status" extra, not the button
     * text) equals the self_assign label; with any other value it does nothing. It passes the
     * sessionId field, and on success opens the catalog.
     */
    private fun enrollCourse() {
        if (isInternetAvailable(this)) {
            if (courseStatus == labelMap["self_assign"]) {
                loadingProgressbar.showProgress()
                // True only for the exact string "0"; null or any other value gives false.
                val isFree:Boolean = sellCourse == "0"
                catalogViewModel.enrollCatalogCourse(
                    courseId.toString(),
                    sessionId = sessionId.toString(),
                    courseType = courseType,
                    isFromAdmin = isFree
                ).observe(this) { condition: Condition? ->
                    loadingProgressbar.hideProgress()
                    // A null condition or a false or null status both fall to the generic
                    // not-available toast.
                    if (condition != null && condition.status == true) {
                        Toast.makeText(this, condition.message, Toast.LENGTH_SHORT).show()
                        openCatalog()
                    } else {
                        Toast.makeText(
                            this, labelMap["the_service_is_currently_not_available"].toString(),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        } else {
            showMessage(labelMap["functionality_not_available"] ?: "")
        }
    }

    /**
     * One builder is reused for every request dialog; each showing sets a fresh view and creates a
     * new dialog from it.
     */
    private val alertBuilder by lazy { AlertDialog.Builder(this) }

    /**
     * Fills the offline panel: the title label is rendered as HTML, and the icon is tinted with
     * the brand color.
     */
    private fun showOfflineContent() {
        findViewById<TextView>(R.id.tvOfflineTitle).text =
            HtmlCompat.fromHtml(labelMap["content_is_not_available_offline"]!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<TextView>(R.id.tvNoDataDescription).text = labelMap["content_app"]
        findViewById<CircleImageView>(R.id.ivOffline).setColorFilter(
            getBrandColor(),
            PorterDuff.Mode.SRC_IN
        )
    }

    /**
     * Besides reading extras, this creates the loader and both view models, so it must run before
     * any enrollment or fetch call.
     */
    private fun readIntentExtras() {
        loadingProgressbar = LoadingProgressBar(this)
        sessionDetailViewModel = ViewModelProvider.NewInstanceFactory().create(SessionDetailViewModel::class.java)
        catalogViewModel = ViewModelProvider.NewInstanceFactory().create(CatalogViewModel::class.java)
        // The "-1" default covers a missing key, so courseId is -1 only when extras are absent;
        // otherwise the string is converted with toInt.
        courseId = if (intent != null && intent.extras != null && intent.extras!!
                .getString("course_id", "-1") != null
        ) {
            (intent.extras!!
                .getString("course_id", "-1"))!!.toInt()
        } else
            -1
        // When the extra is missing, Kotlin's toString on null gives the text "null", which
        // matches no label.
        courseStatus = intent?.extras?.getString("course_status").toString()
        // Bundle.getInt returns 0 when the key is absent.
        buttonStatus = intent?.extras?.getInt("button_status")!!
        fromCourse = intent?.extras?.getBoolean("from_course",false)!!
        // A "session_id" extra means the session must be fetched; without it, the session model,
        // dates and locations are expected as extras.
        if (getIntent().getStringExtra("session_id") != null) {
            sessionId =
                if (intent != null && intent.extras != null && intent.extras
                    ?.getString("session_id", "-1") != null
                ) {
                    // For example, "42" becomes 42; the -1 fallback applies only when the extras
                    // yield null.
                    intent.extras?.getString("session_id", "-1")?.toInt() ?: -1
                } else {
                    -1
                }
        } else {
            sessionDetail =
                if (intent != null && intent.extras != null) {
                    intent.extras?.getParcelable("session_model")
                } else {
                    null
                }
            sessionDatesList =
                if (intent != null && intent.extras != null) {
                    intent.extras?.getParcelableArrayList("session_dates") ?: ArrayList()
                } else {
                    ArrayList()
                }
            locationList =
                if (intent != null && intent.extras != null) {
                    intent.extras?.getStringArrayList("session_locations") ?: ArrayList()
                } else {
                    ArrayList()
                }

        }
        // This text is temporary: setupViews runs updateButtonState afterwards and replaces it
        // from status.
        findViewById<TextView>(R.id.txtButtonStatus).text = courseStatus
        findViewById<TextView>(R.id.txtLocation).text = labelMap["location"]
        findViewById<TextView>(R.id.txtInformation).text = labelMap["information"]

        // lPathId keeps its empty default when the key is absent.
        if (intent.extras!!.containsKey("l_path_id")) {
            lPathId = intent.getStringExtra("l_path_id") ?: ""
        }
        // Information tab: swaps in the information fragment and gives this tab the brand tint and
        // the location tab the grey tint.
        findViewById<TextView>(R.id.txtInformation).setOnClickListener {
            showInformationFragment()
            findViewById<TextView>(R.id.txtInformation).background.let {
                (it as GradientDrawable).setTint(getBrandColor())
            }
            findViewById<TextView>(R.id.txtLocation).background.let {
                (it as GradientDrawable).setTint(ContextCompat.getColor(this, R.color.colorGreyDarkerBg))
            }
        }
        // Both model types provide the same five values; with CourseDetails, enrollment is
        // converted to a string so that the "0" comparisons below work the same way for both.
        if (fromCourse ) {
            courseDetailModel= intent?.extras?.getParcelable("course_detail_model")
            status=(courseDetailModel as CourseDetails).btnStatus!!
            enrollment=(courseDetailModel as CourseDetails).enrollment!!.toString()
            id=(courseDetailModel as CourseDetails).id!!
            sellCourse=(courseDetailModel as CourseDetails).sellCourse
            courseType=(courseDetailModel as CourseDetails).type ?: ""
        } else{
            courseDetailModel= intent?.extras?.getParcelable("course_detail_model")
            status=(courseDetailModel as CatalogCourse).btnStatus!!
            enrollment=(courseDetailModel as CatalogCourse).enrollment!!
            id=(courseDetailModel as CatalogCourse).id!!
            sellCourse=(courseDetailModel as CatalogCourse).sellCourse
            courseType=(courseDetailModel as CatalogCourse).type ?: ""
        }
        // The click is dispatched on the displayed text, which updateButtonState sets. For
        // example, status 1 with enrollment "0" shows self_assign and enrolls directly; other
        // enrollment values show request and open the dialog. The close, pending and waitlist
        // texts match no branch, so taps on those do nothing.
        findViewById<ConstraintLayout>(R.id.submitLayout).setOnClickListener {
            if (findViewById<TextView>(R.id.txtButtonStatus).text.toString()
                    .equals(labelMap["self_assign"])
            ) {

                enrollCourse()
            } else if (findViewById<TextView>(R.id.txtButtonStatus).text.toString()
                    .equals(labelMap["request"])
            ) {
                // The request branch recolors the bar with setColor before choosing the dialog or
                // direct enrollment.
                findViewById<ConstraintLayout>(R.id.submitLayout).background.let {
                    (it as GradientDrawable).setColor(getBrandColor())
                }

                // Any enrollment value other than "0" needs the request dialog; "0" falls back to
                // direct enrollment.
                if (enrollment != "0") {
                    showAdminRequestDialog(id)
                } else {
                    enrollCourse()
                }

            } else if (findViewById<TextView>(R.id.txtButtonStatus).text.toString()
                    .equals(labelMap["buy_now"])
            ) {
                showMessage(labelMap["note_for_app_buy_now"]!!)
            }
        }

        // Location tab: the mirror image of the information tab listener, with the tints swapped.
        findViewById<TextView>(R.id.txtLocation).setOnClickListener {
            showLocationFragment()
            findViewById<TextView>(R.id.txtLocation).background.let {
                (it as GradientDrawable).setTint(getBrandColor())
            }
            findViewById<TextView>(R.id.txtInformation).background.let {
                (it as GradientDrawable).setTint(ContextCompat.getColor(this, R.color.colorGreyDarkerBg))
            }
        }

        // Session data passed as extras, or no session id, means the passed model's classroom name
        // is shown without a network call.
        if (sessionDetail != null || sessionId == 0) {
            findViewById<TextView>(R.id.txtSessionName).text = sessionDetail?.classroomName
            showInformationFragment()
        } else {
            // Request body for the session fetch: course and session ids, the button status from
            // the Intent, a fixed request_from value, and the learning path id when there is one.
            val jsonObject = JSONObject()
            jsonObject.put("course_id", courseId)
            jsonObject.put("session_id", sessionId)
            jsonObject.put("btn_status", buttonStatus!!)
            jsonObject.put("request_from", "catelog")
            if (lPathId.isNotEmpty())jsonObject.put("lp_id ", lPathId)
            loadingProgressbar.showProgress()
            // The observer hides the loader first, then handles the response; any exception thrown
            // anywhere in parsing ends in a toast and finish.
            sessionDetailViewModel.getSessionDetail(jsonObject).observe(this) { jsonResponse ->
                loadingProgressbar.hideProgress()
                try {
                    val responseObject = JSONObject(jsonResponse)
                    val status = responseObject.getString("status")
                    // Boolean.parseBoolean is true only for "true", in any letter case; any other
                    // status opens the error dialog.
                    if (status != null && status.isNotEmpty() && java.lang.Boolean.parseBoolean(status)) {
                        if (jsonResponse != null) {
                            setOfflineMode(false)
                            try {
                                val singleSessionObject =
                                    JSONObject(jsonResponse).get("single_session_details") as JSONObject
                                // seats_available arrives as a string that holds JSON, so it is
                                // parsed a second time.
                                val seatsAvailiable =
                                    JSONObject(singleSessionObject.getString("seats_available"))
                                val locationListType =
                                    object : TypeToken<ArrayList<String?>?>() {}.type
                                val locationPicStr= JSONObject(jsonResponse).get("location_pic")
                                // location_pic is decoded with Gson into the list of location
                                // strings, replacing any earlier list.
                                locationList=Gson().fromJson(locationPicStr.toString(),locationListType)

                                // the last key of seats_available holds the seat count
                                var key : String =""
                                seatsAvailiable.keys().forEach {
                                    key = it
                                }
                                // getJSONObject throws when course_details is missing, which leads
                                // to the toast-and-finish path.
                                val courseDetailsJson = singleSessionObject.getJSONObject("course_details")
                                // The session's course type replaces the one the course model
                                // gave; both enroll calls read it.
                                courseType = courseDetailsJson.getString("type")
                                // If seats_available has no keys, key stays empty, the lookup
                                // throws, and the catch below closes the screen.
                                availableSeatsCount = seatsAvailiable[key].toString()
                                val sessionDetailListType =
                                    object : TypeToken<ArrayList<SessionDetailsModel?>?>() {}.type
                                // Only the first entry is used; an empty session_details array
                                // throws at the indexing below and is handled by the same catch.
                                val listOfSessionDetail:ArrayList<SessionDetailsModel?> = Gson().fromJson(
                                    JSONObject(singleSessionObject.toString()).get("session_details")
                                        .toString(),
                                    sessionDetailListType
                                )
                                val sessionDateListType =
                                    object : TypeToken<ArrayList<SessionDatesScheduleModel?>?>() {}.type
                                // This local list of schedule models shadows the field; the loop
                                // writes UI rows into the field through this.
                                val sessionDatesList:ArrayList<SessionDatesScheduleModel> = Gson().fromJson(
                                    JSONObject(singleSessionObject.toString()).get("session_dates")
                                        .toString(),
                                    sessionDateListType
                                )
                                sessionDetail = listOfSessionDetail[0]
                                // Each date becomes one SessionDetailUIModel titled "Session Date
                                // : " plus its date, with four rows in a fixed order: start, break
                                // from, break to, end. For example, two dates append two entries
                                // of four rows each to the existing field list.
                                for (singleSession in sessionDatesList) {
                                    val sessionDetailList = ArrayList<SessionDetailScheduleDatesUIModel>()
                                    sessionDetailList.add(
                                        SessionDetailScheduleDatesUIModel(
                                            labelMap["start_time"].toString(),
                                            singleSession.startDate
                                        )
                                    )
                                    sessionDetailList.add(
                                        SessionDetailScheduleDatesUIModel(
                                            labelMap["break_from"].toString(),
                                            singleSession.startBreakTime
                                        )
                                    )
                                    sessionDetailList.add(
                                        SessionDetailScheduleDatesUIModel(
                                            labelMap["break_to"].toString(),
                                            singleSession.endBreakTime
                                        )
                                    )
                                    sessionDetailList.add(
                                        SessionDetailScheduleDatesUIModel(
                                            labelMap["end_time"].toString(),
                                            singleSession.endDate
                                        )
                                    )
                                    this.sessionDatesList.add(
                                        SessionDetailUIModel(
                                            "Session Date : " + singleSession.sessionDate,
                                            sessionDetailList
                                        )
                                    )
                                }
                                // The title is the classroom name when it is non-empty. Otherwise,
                                // with exactly one date, that date is used; with more dates the
                                // title is left unchanged. Every branch shows the information tab
                                // and updates the tabs' visibility.
                                if (sessionDetail?.classroomName != null && !sessionDetail?.classroomName.isNullOrEmpty()) {
                                    findViewById<TextView>(R.id.txtSessionName).text =
                                        sessionDetail?.classroomName
                                    showInformationFragment()
                                    updateAddressVisibility()
                                } else if (!sessionDatesList.isNullOrEmpty() && sessionDatesList.size == 1) {
                                    findViewById<TextView>(R.id.txtSessionName).text =
                                        sessionDatesList[0].sessionDate
                                    showInformationFragment()
                                    updateAddressVisibility()
                                } else {
                                    showInformationFragment()
                                    updateAddressVisibility()
                                }
                            } catch (e: Exception) {
                                Toast.makeText(
                                    this, labelMap["the_service_is_currently_not_available"].toString(),
                                    Toast.LENGTH_SHORT
                                ).show()
                                finish()
                            }
                        } else {
                            showOfflineContent()
                            setOfflineMode(true)
                        }
                    } else {
                        // A false status shows a dialog that cannot be cancelled; its OK button
                        // returns REFRESH_SESSION_LIST_PAGE to the caller and finishes.
                        val builder = AlertDialog.Builder(ContextThemeWrapper(this,R.style.AlertDialogTheme))
                        builder.setMessage(
                            labelMap["oops"] + "\n" +
                                    labelMap["we_are_sorry_but_something_went_wrong"]
                        )
                            .setCancelable(false)
                            .setPositiveButton("ok") { dialog, _ ->
                                dialog.dismiss()
                                setResult(ResultCode.REFRESH_SESSION_LIST_PAGE)
                                finish()
                            }
                        val alert = builder.create()
                        // The button is tinted in the show listener because AlertDialog.getButton
                        // returns the button only after the dialog is shown.
                        alert.setOnShowListener {
                            alert.getButton(AlertDialog.BUTTON_POSITIVE)
                                .setTextColor(getBrandColor())
                        }
                        if (!alert.isShowing) alert.show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(
                        this, labelMap["the_service_is_currently_not_available"].toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            }
        }

    }

    private fun showInformationFragment() {
        // The same fragment instance is reused on every switch, so the tabs swap fragments rather
        // than create new ones.
        supportFragmentManager.beginTransaction().replace(R.id.container,informationFragment).commit()
    }

    private fun showLocationFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.container,locationFragment).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before the three steps below, because each of them calls
        // findViewById.
        setContentView(R.layout.activity_session_detail)
        setupToolbar()
        readIntentExtras()
        setupViews()
    }

    private fun setupViews() {
        // On first display, the information tab has the brand tint and the location tab the grey
        // one.
        findViewById<TextView>(R.id.txtInformation).background.let {
            (it as GradientDrawable).setTint(getBrandColor())
        }
        findViewById<TextView>(R.id.txtLocation).background.let {
            (it as GradientDrawable).setTint(ContextCompat.getColor(this, R.color.colorGreyDarkerBg))
        }
        updateButtonState()
    }

    private fun updateButtonState() {
        // Update button UI based on current button status
        when (status) {
            // Statuses 0, 2 and 5 dim the bar to 0.2 alpha and show texts that the click handler
            // ignores. Status 3 shows buy now, and any unlisted value such as 4 shows self_assign
            // without changing the icon.
            0 -> {
                findViewById<TextView>(R.id.txtButtonStatus).text = labelMap["close"]
                findViewById<ConstraintLayout>(R.id.submitLayout).background.let {
                    (it as GradientDrawable).setTint(getBrandColor())
                }
                findViewById<ImageView>(R.id.imgEnroll).setImageResource(R.drawable.ic_close)
                findViewById<ConstraintLayout>(R.id.submitLayout).alpha = 0.2f
            }
            1 -> {
                findViewById<ConstraintLayout>(R.id.submitLayout).background.let {
                    (it as GradientDrawable).setTint(getBrandColor())
                }
                // The enrollment value chosen in readIntentExtras decides between direct
                // enrollment and a request.
                if(enrollment=="0") {
                    findViewById<TextView>(R.id.txtButtonStatus).text = labelMap["self_assign"]
                    findViewById<ImageView>(R.id.imgEnroll).setImageResource(R.drawable.ic_renroll)
                }
                else {
                    findViewById<TextView>(R.id.txtButtonStatus).text = labelMap["request"]
                    findViewById<ImageView>(R.id.imgEnroll).setImageResource(R.drawable.ic_request)

                }
            }
            2 -> {
                findViewById<TextView>(R.id.txtButtonStatus).text = labelMap["pending_approval"]
                findViewById<ConstraintLayout>(R.id.submitLayout).background.let {
                    (it as GradientDrawable).setTint(getBrandColor())
                }
                findViewById<ConstraintLayout>(R.id.submitLayout).alpha = 0.2f
                findViewById<ImageView>(R.id.imgEnroll).setImageResource(R.drawable.ic_pending)
            }
            3 -> {
                findViewById<ConstraintLayout>(R.id.submitLayout).background.let {
                    (it as GradientDrawable).setTint(getBrandColor())
                }
                findViewById<TextView>(R.id.txtButtonStatus).text = labelMap["buy_now"]
                findViewById<ImageView>(R.id.imgEnroll).setImageResource(R.drawable.ic_buy_now)
            }
            5 -> {
                findViewById<TextView>(R.id.txtButtonStatus).text = labelMap["in_waitlist"]
                findViewById<ConstraintLayout>(R.id.submitLayout).background.let {
                    (it as GradientDrawable).setTint(getBrandColor())
                }
                findViewById<ImageView>(R.id.imgEnroll).setImageResource(R.drawable.ic_waitlist)
                findViewById<ConstraintLayout>(R.id.submitLayout).alpha = 0.2f
            }
            else -> {
                findViewById<ConstraintLayout>(R.id.submitLayout).background.let {
                    (it as GradientDrawable).setTint(getBrandColor())
                }
                findViewById<TextView>(R.id.txtButtonStatus).text = labelMap["self_assign"]
            }
        }
    }


    private fun setupToolbar() {
//        for Changing status bar color on top, and toolbar color
        window.statusBarColor = getBrandColor()
        findViewById<Toolbar>(R.id.toolbarLayout).setBackgroundColor(getBrandColor())
        setSupportActionBar(findViewById(R.id.toolbarLayout))
        // labelMap is assigned here; everything that reads labels later depends on this running
        // first.
        labelMap = Utils.getLabelMap(this)
        supportActionBar?.title = labelMap["session_label"]
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.back))
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The up arrow acts as back, and the superclass result is still returned.
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Both tabs are hidden together when the parsed session has a null or empty address. This runs
     * only after a fetch, so with locally passed data the tabs stay visible.
     */
    private fun updateAddressVisibility(){
         if (sessionDetail?.address.isNullOrEmpty())
        {
            findViewById<TextView>(R.id.txtLocation).visibility = View.GONE
            findViewById<TextView>(R.id.txtInformation).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.txtLocation).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtInformation).visibility = View.VISIBLE
        }
    }
    private fun openCatalog() {
        val intent = Intent(this, NavigationActivity::class.java)
        intent.apply {
            // Clearing the task removes this screen and the screens beneath it, so back does not
            // return here after enrolling.
            flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        intent.putExtra("load fragment", "catalog fragment")
        startActivity(intent)
        overridePendingTransition(0, R.anim.fab_slide_out_to_right)

    }

    /**
     * The session id here comes from sessionDetail, not from the sessionId field; an empty or null
     * code is sent as "". On success the dialog is closed and the catalog opened. A refused call
     * with a message keeps the dialog open and shows the message. A null result closes the screen.
     */
    private fun enrollWithSubscription(courseId:String,subscriptionCode:String?) {
        loadingProgressbar.showProgress()
        val isFree :Boolean = sellCourse == "0"
        catalogViewModel.enrollCatalogCourse(
            courseId, subscriptionCode ?: "",
            sessionId = sessionDetail?.sessionId.toString(),
            courseType = courseType,
            isFromAdmin = isFree
        ).observe(this) { condition: Condition? ->
            loadingProgressbar.hideProgress()
            if (condition != null) {
                if (condition.status == true) {
                    try {
                        Toast.makeText(this, condition.message, Toast.LENGTH_SHORT).show()
                        if (enrollDialog != null) {
                            if (enrollDialog!!.isShowing)
                                enrollDialog!!.dismiss()
                        }
                        openCatalog()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (condition.message != null && condition.message!!.isNotEmpty()) {
                    showToastShort(condition.message.orEmpty())
                }
            } else {
                Toast.makeText(
                    this,
                    labelMap["the_service_is_currently_not_available"],
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }
        }
    }
    /**
     * Offers two ways to send the request: a plain request with an empty code, or a submit with a
     * typed subscription code. Both go through enrollWithSubscription using the id passed in.
     */
    private fun showAdminRequestDialog(courseId: String) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_admin_request, null, false)
        alertBuilder.setView(view)
        alertBuilder.setCancelable(false)
        val requestTextView = view.findViewById<TextView>(R.id.tvContinueCancel)
        requestTextView.text = labelMap["request"]
        val buttonContinue = view.findViewById<TextView>(R.id.tvContinue)
        buttonContinue.text = labelMap["request"]
        buttonContinue.background.let {
            (it as GradientDrawable).setTint(getBrandColor())
        }

        // Plain request: an empty subscription code is sent, and only when online.
        buttonContinue.setOnClickListener {
            if (isInternetAvailable(this)) {
                enrollWithSubscription(courseId.toString(),"")
            } else {
                showMessage(labelMap["functionality_not_available"]!!)
            }
        }

        view.findViewById<TextView>(R.id.tvTitle).text = labelMap["or"]
        // For color icon to the drawable
        val icon: Drawable = ContextCompat.getDrawable(this, R.drawable.close_ic)!!

        // The close icon is tinted with colorPrimaryDark through an SRC_IN filter.
        icon.colorFilter =
            (PorterDuffColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.colorPrimaryDark
                ), PorterDuff.Mode.SRC_IN
            ))
        val dismissDialog = view.findViewById<ImageView>(R.id.imvDismissDialog)
        dismissDialog.setImageDrawable(icon)
        // enrollDialog is assigned before the dialog is shown, so it is set whenever this listener
        // can fire.
        dismissDialog.setOnClickListener {
            enrollDialog!!.dismiss()
        }

        val etSubScription = view.findViewById<TextView>(R.id.etSubScription)
        etSubScription.hint = labelMap["subscription_code"]

        (etSubScription).setCompoundDrawablesWithIntrinsicBounds(
            Utils.createIcon(this, R.drawable.subscription_ic, SharedPreferenceUtil.brandColor),
            null, null, null
        )
        // The field and the submit button get their backgrounds from Utils.changeColorDrawable,
        // grey for the field and the stored brand color for the button.
        etSubScription.background = Utils.changeColorDrawable(
            this,
            ContextCompat.getColor(this, R.color.colorGrayBg)
        )

        val buttonSubmit = view.findViewById<TextView>(R.id.tvSubscriptionSubmit)
        buttonSubmit.background = Utils.changeColorDrawable(this, SharedPreferenceUtil.brandColor)
        buttonSubmit.text = labelMap["submit"]
        buttonSubmit.setOnClickListener {
            // The code is trimmed first, so input of only spaces is treated as empty and shows the
            // validation error instead of a request.
            val subscriptionCode = etSubScription.text.toString().trim()
            if (isInternetAvailable(this)) {
                if (subscriptionCode.isNotBlank() && subscriptionCode.isNotEmpty()) {
                    etSubScription.error = null
                        enrollWithSubscription(courseId.toString(),subscriptionCode)

                } else {
                    etSubScription.error = labelMap["please_enter_valid_subscription_code"]
                }

            } else {
                showMessage(labelMap["functionality_not_available"]!!)
            }

        }
        // Each call creates a new dialog from the shared builder and stores it, so a later dismiss
        // closes the latest one.
        enrollDialog = alertBuilder.create()
        enrollDialog!!.show()

    }

}
