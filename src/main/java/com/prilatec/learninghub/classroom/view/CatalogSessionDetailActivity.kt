/*
 * Shows one classroom session of a catalog course and lets the user self-assign it, request it
 * from an admin (optionally with a subscription code), or see a buy-now note. onCreate sets the
 * header, then initializeFromIntent reads the launching extras. That is either a session id, which
 * triggers a fetch through SessionDetailViewModel whose JSON reply fills sessionDetail,
 * sessionDatesList and locationList, or a ready session model with its dates and locations.
 * updateTabStyles turns the course's btnStatus and enrollment into the submit button's label, icon
 * and dimming, and the submit click compares that label with the label map to choose enrollCourse,
 * showRequestDialog or the buy-now note. Both enroll paths call
 * CatalogViewModel.enrollCatalogCourse and, on success, restart NavigationActivity on its catalog
 * screen in a cleared task.
 */
package com.prilatec.learninghub.classroom.view

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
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
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.utils.ResultCode
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.common.reflect.TypeToken
import com.google.gson.Gson

import de.hdodenhof.circleimageview.CircleImageView

import java.lang.reflect.Type

import org.json.JSONObject

class CatalogSessionDetailActivity : BaseActivity() {

    /**
     * Built once and reused by every showRequestDialog call, so each call's setView and
     * setCancelable overwrite the settings left on this same builder.
     */
    private val alertDialogBuilder: AlertDialog.Builder by lazy {
        AlertDialog.Builder(this)
    }

    /**
     * Copied from the course model; enrollWithSubscriptionCode sends isFree true only when it is
     * "0".
     */
    private var sellCourse: String? = null
    /**
     * Chooses whether the course_detail_model extra is cast to CourseDetails (true) or
     * CatalogCourse (false); a missing from_course extra gives false.
     */
    private var fromCourse = false
    /**
     * Set in initializeFromIntent before either enroll call can run, so both calls always read an
     * initialized value.
     */
    lateinit var courseType: String
    /**
     * Holds the course parcelable; it is cast by the fromCourse flag and never read again after
     * the cast.
     */
    private var courseDetailModel: Any? = null
    /**
     * Comes straight from the session_model extra, or is the first entry of the fetched
     * session_details list; enrollWithSubscriptionCode sends its sessionId.
     */
    var sessionDetail: SessionDetailsModel? = null

    /**
     * The admin-request dialog last built; dismissed by its close icon or by a successful
     * subscription enrollment.
     */
    private var requestDialog: AlertDialog? = null

    /**
     * Parsed from the course_id string extra, -1 when absent; enrollCourse sends it.
     */
    var courseId = 0
    /**
     * Parsed from session_id; it stays 0 when a session model is passed instead, and that 0 skips
     * the fetch in initializeFromIntent.
     */
    var sessionId = 0
    /**
     * The course model's btnStatus; updateTabStyles maps it to the submit button's label and look.
     * The fetch callback's local status shadows it and leaves it unchanged.
     */
    var status = 0
    /**
     * The button_status int extra, sent as btn_status in the session request.
     */
    private var buttonStatus: Int? = null

    lateinit var catalogViewModel: CatalogViewModel
    /**
     * The course model's id, handed to showRequestDialog and so to enrollWithSubscriptionCode.
     */
    lateinit var id: String
    /**
     * "0" makes status 1 show the self-assign label; any other value shows the request label.
     */
    lateinit var enrollment: String
    lateinit var sessionDetailViewModel: SessionDetailViewModel
    lateinit var loadingProgressbar: LoadingProgressBar
    /**
     * Holds the value under the last key of the fetched seats_available object.
     */
    var availableSeatsCount: String? = ""
    /**
     * Both tab fragments are created once and swapped into R.id.container, so switching tabs
     * reuses the same instances.
     */
    var informationFragment = InformationSessionDetailFragment()
    var locationFragment = LocationSessionDetailFragment()
    /**
     * One entry per session date; fetched dates are appended to whatever the extras already put
     * here.
     */
    var sessionDatesList = ArrayList<SessionDetailUIModel>()
    /**
     * Filled either from the session_locations extra or from the fetched location_pic array.
     */
    var locationList = ArrayList<String>()
    /**
     * The course_status extra as text; a missing extra gives the string "null". enrollCourse only
     * proceeds when this equals the self_assign label.
     */
    var courseStatus = ""
    /**
     * The l_path_id extra; when non-empty it is added to the session request.
     */
    var lPathId = ""
    /**
     * Set only from CourseDetails; enrollCourse sends true as its last flag only when this is "1".
     */
    var isWaitListAdmin = "0"
    /**
     * "1" keeps the submit button hidden in showOfflineState, updateTabStyles and the fetch
     * callback; set from course_details.all_sessions_allowed, else "0".
     */
    var isMultipleSessionAllowed = "0"


    /**
     * Toggles the offline panel and hides the submit button and session name while it shows; when
     * multiple sessions are allowed, the submit button stays hidden either way.
     */
    private fun showOfflineState(show: Boolean) {
        findViewById<RelativeLayout>(R.id.offlineContent).visibility =
            if (show) View.VISIBLE else View.GONE

        if (isMultipleSessionAllowed.toString() == "1"){
            findViewById<ConstraintLayout>(R.id.submitLayout).visibility = View.GONE
        }else{  findViewById<ConstraintLayout>(R.id.submitLayout).visibility =
            if (show) View.GONE else View.VISIBLE
        }

        findViewById<TextView>(R.id.txtSessionName).visibility =
            if (show) View.GONE else View.VISIBLE
    }

    /**
     * initializeFromIntent must run before updateTabStyles, because it sets status and enrollment,
     * which updateTabStyles reads to style the submit button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_session_detail)

        setupHeader()
        initializeFromIntent()
        updateTabStyles()
    }


    /**
     * Gives the shared header its title and a back arrow that acts like the system back button,
     * with the close icon hidden.
     */
    private fun setupHeader() {
        // Hide close button
        findViewById<ImageView>(R.id.imgClose).visibility = View.GONE

        // Set title
        findViewById<TextView>(R.id.txtHeaderTitle).text = "Session Details"

        // Set back arrow
        findViewById<ImageView>(R.id.imgBack).apply {
            tag = "Open"
            setOnClickListener {
                onBackPressed()
            }

        }
    }

    /**
     * Reads every extra into fields, wires the two tab clicks and the submit click, and then
     * either fetches the session by id or shows the session model that was passed in.
     */
    private fun initializeFromIntent() {
        // Created here, before any fetch or enroll call uses it.
        loadingProgressbar = LoadingProgressBar(this)

        // Calling the factory's create directly builds a fresh view model that no ViewModelStore
        // keeps, so it is not retained across configuration changes.
        sessionDetailViewModel = ViewModelProvider.NewInstanceFactory()
            .create(SessionDetailViewModel::class.java)
        catalogViewModel = ViewModelProvider.NewInstanceFactory()
            .create(CatalogViewModel::class.java)
        // "42" gives 42; a missing extra falls back to "-1" and gives -1; a non-numeric string
        // throws NumberFormatException.
        courseId = intent?.extras?.getString("course_id", "-1")?.toInt() ?: -1
        courseStatus = intent?.extras?.getString("course_status").toString()

        // Bundle.getInt returns 0 for a missing key; the !! throws only when the intent has no
        // extras.
        buttonStatus = intent?.extras?.getInt("button_status")!!
        fromCourse = intent?.extras?.getBoolean("from_course", false)!!
        // A session_id extra means the session will be fetched; without one, the passed model,
        // dates and locations are used as-is.
        if (intent.getStringExtra("session_id") != null) {
            sessionId = intent?.extras?.getString("session_id", "-1")?.toInt() ?: -1
        } else {
            sessionDetail = intent?.extras?.getParcelable("session_model")
            sessionDatesList =
                intent?.extras?.getParcelableArrayList("session_dates") ?: ArrayList()
            locationList = intent?.extras?.getStringArrayList("session_locations") ?: ArrayList()
        }
        // updateTabStyles, called right after this in onCreate, overwrites this label from status
        // unless multiple sessions are allowed, and the submit click compares against the label
        // that ends up here.
        findViewById<TextView>(R.id.txtButtonStatus).text = courseStatus
        findViewById<TextView>(R.id.txtLocation).text = getLabelMap()["location"]
        findViewById<TextView>(R.id.txtInformation).text =
            getLabelMap()["information"]

        // The !! throws when the intent has no extras at all.
        if (intent.extras!!.containsKey("l_path_id")) {
            lPathId = intent.getStringExtra("l_path_id") ?: ""
        }

        // Shows the Information fragment and marks it selected: brand tint and white text on
        // Information, white tint and dark gray text on Location. The casts need both tab
        // backgrounds to be GradientDrawables.
        findViewById<TextView>(R.id.txtInformation).setOnClickListener {
            showInformationFragment()

            // Update button states
            findViewById<TextView>(R.id.txtInformation).apply {
                (background as GradientDrawable).setTint(brandColor)
                setTextColor(ContextCompat.getColor(this@CatalogSessionDetailActivity, R.color.white))
            }

            findViewById<TextView>(R.id.txtLocation).apply {
                (background as GradientDrawable).setTint(ContextCompat.getColor(this@CatalogSessionDetailActivity, R.color.white))
                setTextColor(ContextCompat.getColor(this@CatalogSessionDetailActivity, R.color.amdp_dark_gray))
            }
        }

        // Both branches read the same fields from the two model types; the cast throws
        // ClassCastException when the extra's type does not match from_course, and each !! throws
        // on a null field.
        if (fromCourse) {
            courseDetailModel = intent?.extras?.getParcelable("course_detail_model")
            val model = (courseDetailModel as CourseDetails)
            status = model.btnStatus!!
            enrollment = model.enrollment!!.toString()
            id = model.id!!
            sellCourse = model.sellCourse
            isWaitListAdmin = model.waitlistAllowed.toString()
            courseType = model.type ?: ""

        } else {
            courseDetailModel = intent?.extras?.getParcelable("course_detail_model")
            val model = (courseDetailModel as CatalogCourse)
            status = model.btnStatus!!
            enrollment = model.enrollment!!
            id = model.id!!
            sellCourse = model.sellCourse
            courseType = model.type ?: ""
        }

        // Chooses the action by the label currently shown: self_assign goes to enrollCourse,
        // request to the request dialog or enrollCourse, and buy_now to a note. Labels such as
        // pending_approval, in_waitlist or close match no branch, so a tap does nothing.
        findViewById<ConstraintLayout>(R.id.submitLayout).setOnClickListener {

            if (findViewById<TextView>(R.id.txtButtonStatus).text
                    .toString() == getLabelMap()["self_assign"]
            ) {

                enrollCourse()

            } else if (findViewById<TextView>(R.id.txtButtonStatus).text
                    .toString() == getLabelMap()["request"]
            ) {

                (findViewById<ConstraintLayout>(R.id.submitLayout).background
                        as GradientDrawable).setColor(brandColor);

                // For example, status 1 with enrollment "3" shows the request label and opens the
                // request dialog for the course id.
                if (enrollment != "0") {
                    showRequestDialog(id)
                } else {
                    enrollCourse()
                }
            } else  if(findViewById<TextView>(R.id.txtButtonStatus).text
                    .toString() == getLabelMap()["buy_now"]
                ) {
                // The buy-now case only shows a note; no purchase starts here.
                showMessage( getLabelMap()["note_for_app_buy_now"] as String)
            }
        }

        // The fetch runs only when no session model came in and a session id did.
        if (sessionDetail == null && sessionId != 0) {
            val sessionDetailRequestObject = JSONObject()
            sessionDetailRequestObject.put("course_id", courseId)
            sessionDetailRequestObject.put("session_id", sessionId)
            sessionDetailRequestObject.put("btn_status", buttonStatus!!)
            sessionDetailRequestObject.put("request_from", "catelog")
            if (lPathId.isNotEmpty()) {
                sessionDetailRequestObject.put("lp_id ", lPathId)
            }
            loadingProgressbar.showProgress()
            // The observer runs on each emission while the activity is at least started; the
            // progress bar shows until the first reply arrives.
            sessionDetailViewModel.getSessionDetail(sessionDetailRequestObject).observe(this) { jsonResponse ->
                loadingProgressbar.hideProgress()

                try {
                    val jsonObject = JSONObject(jsonResponse)

                    // This local status shadows the field. getString throws when the key is
                    // missing, which the outer catch turns into a toast and finish().
                    val status = jsonObject.getString("status")

                    // String.toBoolean is true only for "true", ignoring case; anything else goes
                    // to the error dialog.
                    if (!status.isNullOrEmpty() && status.toBoolean()) {

                        if (jsonResponse != null) {
                            showOfflineState(false)
                            try {
                                // A missing or non-object single_session_details throws, and the
                                // inner catch toasts and closes the screen.
                                val detailObject = JSONObject(jsonResponse).get("single_session_details") as JSONObject

                                // getString also returns an object value as JSON text, so this
                                // parse works whether seats_available is a nested object or a JSON
                                // string.
                                val seatsObject = JSONObject(detailObject.getString("seats_available"))
                                val locationsListType: Type = object : TypeToken<ArrayList<String>>() {}.type
                                val locationPicData = JSONObject(jsonResponse).get("location_pic")
                                locationList = Gson().fromJson(locationPicData.toString(), locationsListType)
                                val seatKeys: MutableIterator<String> = seatsObject.keys()
                                var key = ""
                                // The session's course type replaces the one the course model
                                // gave; both enroll calls read it.
                                courseType = detailObject.getJSONObject("course_details").getString("type")
                                // Leaves key at the last key the iterator yields, for example "b"
                                // for {"a":3,"b":5}, giving a count of "5". An empty object leaves
                                // key "", and the lookup below throws into the inner catch.
                                while (seatKeys.hasNext()) {
                                    key = seatKeys.next()
                                }
                                availableSeatsCount = seatsObject[key].toString()
                                val sessionDetailListType: Type =
                                    object : TypeToken<ArrayList<SessionDetailsModel?>?>() {}.type
                                val sessionDetailsData = JSONObject(detailObject.toString()).get("session_details")
                                val sessionDetails = Gson().fromJson(
                                    sessionDetailsData.toString(),
                                    sessionDetailListType
                                ) as ArrayList<SessionDetailsModel>

                                val sessionScheduleDateListType: Type =
                                    object : TypeToken<ArrayList<SessionDatesScheduleModel?>?>() {}.type
                                val sessionDetailsDatesData = JSONObject(detailObject.toString()).get("session_dates")
                                val sessionDates = Gson().fromJson(
                                    sessionDetailsDatesData.toString(),
                                    sessionScheduleDateListType
                                ) as ArrayList<SessionDatesScheduleModel>

                                // An empty session_details list throws here, and the inner catch
                                // closes the screen.
                                sessionDetail = sessionDetails[0]
                                // Each date becomes one UI entry holding a single row whose four
                                // labels and four values are joined by commas in the same order:
                                // start, end, break from and break to.
                                for (itSessionDate in sessionDates) {
                                    val scheduleDateDetailList = ArrayList<SessionDetailScheduleDatesUIModel>()
                                    scheduleDateDetailList.add(
                                        SessionDetailScheduleDatesUIModel(
                                            getLabelMap()["start_time"] + "," + getLabelMap()["end_time"] + "," +
                                                    getLabelMap()["break_from"] + "," + getLabelMap()["break_to"], itSessionDate.startDate + "," + itSessionDate.endDate +
                                                    "," + itSessionDate.startBreakTime + "," + itSessionDate.endBreakTime
                                        )
                                    )
                                    sessionDatesList.add(
                                        SessionDetailUIModel(
                                            "Session Date : " + itSessionDate.sessionDate,
                                            scheduleDateDetailList
                                        )
                                    )
                                }

                                // The heading prefers the classroom name; otherwise it uses the
                                // one session date when there is exactly one, and otherwise it is
                                // left unchanged.
                                if (sessionDetail != null && !sessionDetail?.classroomName.isNullOrEmpty()) {
                                    findViewById<TextView>(R.id.txtSessionName).text = sessionDetail?.classroomName
                                } else {
                                    if (sessionDates.isNotEmpty() && sessionDates.size == 1) {
                                        findViewById<TextView>(R.id.txtSessionName).text = sessionDates[0].sessionDate
                                    }
                                }


                                // A missing course_details or all_sessions_allowed key falls back
                                // to "0" instead of failing the whole parse.
                                try {
                                    isMultipleSessionAllowed = detailObject.getJSONObject("course_details").getString("all_sessions_allowed")

                                }catch (e:Exception){
                                    isMultipleSessionAllowed = "0"
                                }
                                Log.e("multi session allowed",isMultipleSessionAllowed)
                                if (isMultipleSessionAllowed.toString() == "1") {
                                    findViewById<ConstraintLayout>(R.id.submitLayout).visibility = View.GONE
                                } else {
                                    findViewById<ConstraintLayout>(R.id.submitLayout).visibility = View.VISIBLE                                }

                                // Update UI
                                updateTabStyles()
                                // updateTabStyles, just above, reruns with the fetched
                                // multi-session flag and marks Information as selected, so showing
                                // its fragment keeps tab style and content in step.
                                showInformationFragment()
                                showLocationDetails()
                            } catch (e: Exception) {
                                // Any parse or cast failure in the detail object ends here: a
                                // toast, then the screen closes.
                                Toast.makeText(
                                    this,
                                    getLabelMap()["the_service_is_currently_not_available"].toString(),
                                    Toast.LENGTH_SHORT
                                ).show()
                                finish()
                            }
                        } else {
                            // Fills the offline panel's text before showing it.
                            showOfflineContent()
                            showOfflineState(true)
                        }

                    } else {
                        // Show alert dialog for errors

                        val dialogBuilder = AlertDialog.Builder(
                            ContextThemeWrapper(this, R.style.AlertDialogTheme)
                        )
                        // A false status shows a dialog that cannot be cancelled; its OK returns
                        // REFRESH_SESSION_LIST_PAGE to the caller and closes the screen.
                        dialogBuilder.setMessage("${getLabelMap()["oops"]}\n" + "${getLabelMap()["we_are_sorry_but_something_went_wrong"]}")

                            .setCancelable(false)
                            .setPositiveButton("ok") { dialog, _ ->
                                dialog.dismiss()
                                setResult(ResultCode.REFRESH_SESSION_LIST_PAGE)
                                finish()
                            }
                        val alert = dialogBuilder.create()
                        // The button color is set in the show listener because
                        // AlertDialog.getButton returns null until the dialog has been shown.
                        alert.setOnShowListener {
                            val positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE)
                            positiveButton.setTextColor(brandColor) // Set the desired color for the "OK" button
                        }
                        if (!alert.isShowing) {
                            alert.show()
                        }
                    }
                } catch (e: Exception) {
                    // Reached when the reply is not valid JSON or has no status key.
                    Toast.makeText(
                        this,
                        getLabelMap()["the_service_is_currently_not_available"].toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            }
        } else {
           // Passed-model path: the heading comes from the model and the Information fragment is
           // shown; showLocationDetails is not called on this path.
           findViewById<TextView>(R.id.txtSessionName).text = sessionDetail?.classroomName
            showInformationFragment()
        }
        // Mirrors the Information tab's click handler with the two tabs' colors swapped.
        findViewById<TextView>(R.id.txtLocation).setOnClickListener {
            showLocationFragment()
            // Update button states
            findViewById<TextView>(R.id.txtLocation).apply {
                (background as GradientDrawable).setTint(brandColor)
            }

            findViewById<TextView>(R.id.txtInformation).apply {
                (background as GradientDrawable).setTint(ContextCompat.getColor(this@CatalogSessionDetailActivity, R.color.white))
                setTextColor(ContextCompat.getColor(this@CatalogSessionDetailActivity, R.color.amdp_dark_gray))
            }

            findViewById<TextView>(R.id.txtLocation).apply {
                setTextColor(ContextCompat.getColor(this@CatalogSessionDetailActivity, R.color.white))

            }
        }
    }

    /**
     * replace swaps out whichever fragment is in the container; commit is applied asynchronously.
     */
    private fun showInformationFragment() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, informationFragment)
            .commit()
    }

    private fun showLocationFragment() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, locationFragment)
            .commit()
    }


    /**
     * Fills the offline panel: the title label is parsed as legacy-mode HTML and the icon is
     * tinted with the brand color. The cast throws if the label is missing.
     */
    private fun showOfflineContent() {
        findViewById<TextView>(R.id.tvOfflineTitle).text =
            HtmlCompat.fromHtml(getLabelMap()["content_is_not_available_offline"] as String,HtmlCompat.FROM_HTML_MODE_LEGACY)

        findViewById<TextView>(R.id.tvNoDataDescription).text =
            getLabelMap()["content_app"]

        findViewById<CircleImageView>(R.id.ivOffline).setColorFilter(brandColor, PorterDuff.Mode.SRC_IN)
    }

    /**
     * NEW_TASK with CLEAR_TASK removes every activity in the task, this one included, so
     * NavigationActivity starts as the new root and opens its catalog fragment from the extra.
     */
    private fun navigateBackToCatalog() {
        val upIntent = Intent(this, NavigationActivity::class.java)
        upIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        upIntent.putExtra("load fragment", "catalog fragment")
        startActivity(upIntent)
        overridePendingTransition(0, R.anim.fab_slide_out_to_right)
    }

    /**
     * Called from the request dialog with an empty code for a plain request, or with the code the
     * user entered. A null sessionDetail sends the text "null" as the session id.
     */
    private fun enrollWithSubscriptionCode(id: String, subScriptionCode: String) {
        loadingProgressbar.showProgress()
        // isFree is true only when sellCourse is exactly "0"; a null sellCourse gives
        // false.
        val isFree: Boolean = sellCourse == "0"

        // On success it toasts, dismisses the dialog and leaves for the catalog. A failure with a
        // message toasts it and keeps the dialog open for another try. A null reply toasts a
        // generic error and closes the screen.
        catalogViewModel.enrollCatalogCourse(
            id,
            subScriptionCode,
            sessionDetail?.sessionId.toString(),
            courseType,
            isFree
        ).observe(this) {
            loadingProgressbar.hideProgress()

            if (it != null) {
                if (it.status == true) {
                    try {
                        Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()

                        if (requestDialog != null && requestDialog!!.isShowing)
                            requestDialog!!.dismiss()

                        navigateBackToCatalog()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    if (!it.message.isNullOrEmpty()) {
                        showToastShort(it.message?:"")
                    }
                }
            } else {
                Toast.makeText(
                    this,
                    getLabelMap()["the_service_is_currently_not_available"],
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }
        }
    }

    /**
     * Resets the tabs to Information selected and styles the submit button from status: 1 gives
     * self_assign or request depending on enrollment, 2 pending_approval, 3 buy_now, 5
     * in_waitlist, 0 close, and any other value self_assign. Statuses 2, 5 and 0 are dimmed.
     */
    private fun updateTabStyles() {
        // Update container background
        findViewById<ConstraintLayout>(R.id.infoInnerLocationSessionDetailLayout)
            .background.let { background ->
                (background as GradientDrawable).setTint(ContextCompat.getColor(this, R.color.white))
            }

        // Update selected tab (Information)
        findViewById<TextView>(R.id.txtInformation).apply {
            (background as GradientDrawable).setTint(brandColor)
            setTextColor(ContextCompat.getColor(this@CatalogSessionDetailActivity, R.color.white))
        }

        // Update unselected tab (Location)
        findViewById<TextView>(R.id.txtLocation).apply {
            (background as GradientDrawable).setTint(ContextCompat.getColor(this@CatalogSessionDetailActivity, R.color.white))
            setTextColor(ContextCompat.getColor(this@CatalogSessionDetailActivity, R.color.amdp_dark_gray))
        }

        // Update submit button
        try {

            // When multiple sessions are allowed, the button is hidden and left unstyled.
            if (isMultipleSessionAllowed.toString() == "1"){
                findViewById<ConstraintLayout>(R.id.submitLayout).visibility = View.GONE
            }else{
                findViewById<ConstraintLayout>(R.id.submitLayout).visibility = View.VISIBLE
                when (status) {
                    1 -> {
                        (findViewById<ConstraintLayout>(R.id.submitLayout).background as GradientDrawable)
                            .setTint(brandColor)
                        if (enrollment == "0") {
                            findViewById<TextView>(R.id.txtButtonStatus).text = getLabelMap()["self_assign"]
                            findViewById<ImageView>(R.id.imgEnroll).setImageResource(R.drawable.ic_renroll)

                        } else {
                            findViewById<TextView>(R.id.txtButtonStatus).text = getLabelMap()["request"]
                            findViewById<ImageView>(R.id.imgEnroll).setImageResource(R.drawable.ic_request)

                        }

                    }

                    2 -> {

                        findViewById<TextView>(R.id.txtButtonStatus).text = getLabelMap()["pending_approval"]
                        (findViewById<ConstraintLayout>(R.id.submitLayout).background as GradientDrawable)
                            .setTint(brandColor)
                        // Dimmed to 20% opacity; the click listener stays attached, but this label
                        // matches none of the handler's branches.
                        findViewById<ConstraintLayout>(R.id.submitLayout).alpha = 0.2f

                        findViewById<ImageView>(R.id.imgEnroll).setImageResource(R.drawable.ic_pending)

                    }

                    3 -> {
                        (findViewById<ConstraintLayout>(R.id.submitLayout).background as GradientDrawable)
                            .setTint(brandColor)
                        findViewById<TextView>(R.id.txtButtonStatus).text = getLabelMap()["buy_now"]

                        findViewById<ImageView>(R.id.imgEnroll).setImageResource(R.drawable.ic_buy_now)

                    }

                    5 -> {
                        findViewById<TextView>(R.id.txtButtonStatus).text = getLabelMap()["in_waitlist"]
                        (findViewById<ConstraintLayout>(R.id.submitLayout).background as GradientDrawable)
                            .setTint(brandColor)
                        findViewById<ImageView>(R.id.imgEnroll).setImageResource(R.drawable.ic_waitlist)

                        findViewById<ConstraintLayout>(R.id.submitLayout).alpha = 0.2f
                    }

                    0 -> {
                        findViewById<TextView>(R.id.txtButtonStatus).text = getLabelMap()["close"]

                        (findViewById<ConstraintLayout>(R.id.submitLayout).background as GradientDrawable)
                            .setTint(brandColor)
                        findViewById<ImageView>(R.id.imgEnroll).setImageResource(R.drawable.ic_close)

                        findViewById<ConstraintLayout>(R.id.submitLayout).alpha = 0.2f
                    }

                    else -> {

                        (findViewById<ConstraintLayout>(R.id.submitLayout).background as GradientDrawable)
                            .setTint(brandColor)
                        findViewById<TextView>(R.id.txtButtonStatus).text = getLabelMap()["self_assign"]
                    }
                }

            }

        }catch (e:Exception){}
    }

    /**
     * The toolbar's home item acts like back; the call still passes on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home)
            onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Makes both tab labels visible; it is called only after a successful fetch.
     */
    private fun showLocationDetails() {
        if (sessionDetail?.address.isNullOrEmpty()) {
        } else {
        }

        findViewById<TextView>(R.id.txtLocation).visibility = View.VISIBLE

        findViewById<TextView>(R.id.txtInformation).visibility = View.VISIBLE
    }


    /**
     * Builds the admin-request dialog. Request enrolls with an empty code, Submit enrolls with a
     * trimmed non-blank subscription code, and the close icon dismisses the dialog.
     */
    private fun showRequestDialog(id: String) {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_admin_request, null, false)

        alertDialogBuilder.setView(view)
        alertDialogBuilder.setCancelable(false)
        view.findViewById<TextView>(R.id.txtAdminRequest).text = getLabelMap()["request"]
        val btnRequest = view.findViewById<TextView>(R.id.btnRequest)
        btnRequest.text = getLabelMap()["request"]

        (btnRequest.background as GradientDrawable).setTint(brandColor)
        btnRequest.setOnClickListener {
            // Without a connection it shows a message and makes no call.
            if (isInternetAvailable(this))
                enrollWithSubscriptionCode(id, "")
            else
                showMessage(getLabelMap()["functionality_not_available"] as String)
        }

        val orWithLinesTextView = view.findViewById<TextView>(R.id.orWithLines)
        orWithLinesTextView.text = getLabelMap()["or"]

        val closeImageView = view.findViewById<ImageView>(R.id.imgClose)
        val closeDrawable = ContextCompat.getDrawable(this, R.drawable.close_ic)
        // The close icon is tinted with colorPrimaryDark; the !! throws if the drawable resource
        // cannot be loaded.
        closeDrawable!!.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(this, R.color.colorPrimaryDark),
            PorterDuff.Mode.SRC_IN
        )
        closeImageView.setImageDrawable(closeDrawable)

        closeImageView.setOnClickListener {
            // requestDialog is assigned below before show(), so it is set by the time this can be tapped.
            requestDialog!!.dismiss()
        }

        val etSubScription = view.findViewById<TextView>(R.id.etSubScription)
        etSubScription.hint = getLabelMap()["subscription_code"]
        // Puts a brand-colored subscription icon at the start of the field.
        etSubScription.setCompoundDrawablesWithIntrinsicBounds(
            Utils.createIcon(this, R.drawable.subscription_ic, SharedPreferenceUtil.brandColor),
            null,
            null,
            null
        )
        etSubScription.background = Utils.changeColorDrawable(
            this,
            ContextCompat.getColor(this, R.color.colorGrayBg)
        )

        val btnSubmit = view.findViewById<TextView>(R.id.btnSubmit)
        btnSubmit.background = Utils.changeColorDrawable(this, SharedPreferenceUtil.brandColor)
        btnSubmit.text = getLabelMap()["submit"]
        btnSubmit.setOnClickListener {
            // The input is trimmed first, so "  " becomes empty and shows the validation error
            // without any call.
            val subCode = etSubScription.text.trim().toString()
            if (isInternetAvailable(this)) {
                if (subCode.isBlank() || subCode.isEmpty()) {
                    etSubScription.error = getLabelMap()["please_enter_valid_subscription_code"]
                } else {
                    etSubScription.error = null
                    enrollWithSubscriptionCode(id, subCode)
                }
            } else
                showMessage(getLabelMap()["functionality_not_available"] as String)
        }
        // Each call builds a new dialog from the shared builder and keeps it in requestDialog, so success
        // handling can dismiss it.
        requestDialog = alertDialogBuilder.create()
        requestDialog!!.show()
    }

    /**
     * Self-assigns with the course and session ids from the extras. It acts only when the
     * course_status extra equals the self_assign label; otherwise a tap does nothing. Success
     * toasts and leaves for the catalog, while failure toasts a generic error and stays.
     */
    private fun enrollCourse() {
        if (isInternetAvailable(this)) {
            if (courseStatus == getLabelMap()["self_assign"]) {
                loadingProgressbar.showProgress()

                val isFree = sellCourse == "0"

                catalogViewModel.enrollCatalogCourse(
                    courseId.toString(),
                    "",
                    sessionId.toString(),
                    courseType,
                    isWaitListAdmin == "1"
                )
                    .observe(this, Observer {
                        loadingProgressbar.hideProgress()

                        if (it != null && it.status == true) {
                            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                            navigateBackToCatalog()
                        } else {

                            Toast.makeText(this,   getLabelMap()["the_service_is_currently_not_available"].toString(), Toast.LENGTH_SHORT).show()
                        }
                    })
            }

        } else {
            // Offline, it shows a message, or an empty one when the label is missing.
            showMessage(getLabelMap()["functionality_not_available"] ?: "")
        }
    }
}
