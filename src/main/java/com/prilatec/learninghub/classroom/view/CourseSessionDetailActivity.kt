/*
 * Shows one classroom or webinar session of a course and lets the learner act on it: self-assign,
 * request enrollment, re-enroll with or without a subscription code, start a webinar, choose a
 * different session, or opt out. onCreate reads the launch extras into the course, courseDetails
 * and session fields and loads labelMap. initViews then either renders straight from those models
 * or calls fetchSessionDetail, which parses the server JSON into the same fields before rendering.
 * updateActionButtons maps the course type and the enrollment, pending-request and waitlist flags
 * onto the single action button through setActionButton, and onto the opt-out and change-session
 * row. Most server actions go through a view model LiveData observed with this activity as owner:
 * the loading bar is shown until the result arrives, and a successful result usually restarts
 * NavigationActivity in a cleared task.
 */
package com.prilatec.learninghub.classroom.view

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.prilatec.learninghub.R
import com.prilatec.learninghub.catalog.viewmodels.CatalogViewModel
import com.prilatec.learninghub.classroom.viewmodel.ClassroomViewModel
import com.prilatec.learninghub.classroom.viewmodel.SessionDetailViewModel
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.OptOutOfSessionDialog
import com.prilatec.learninghub.models.OptOutPendingSessionsModel
import com.prilatec.learninghub.models.SessionDatesScheduleModel
import com.prilatec.learninghub.models.SessionDetailScheduleDatesUIModel
import com.prilatec.learninghub.models.SessionDetailUIModel
import com.prilatec.learninghub.models.SessionDetailsModel
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.mycourse.Course
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.mycourses.viewmodels.MyLearningViewModel
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_course_classroom_session_detail.*
import org.json.JSONArray
import org.json.JSONObject

/**
 * Screen for one session of a course. The course comes either as a full CourseDetails or as a
 * lighter Course, and the session comes either as a parcelled SessionDetailsModel or as a bare id
 * that is resolved over the network.
 */
@Suppress("PrivatePropertyName", "unused")
class CourseSessionDetailActivity : BaseActivity() {
    /**
     * Created in initViews and used for the detail fetch, for all three opt-out calls and for the
     * webinar status update.
     */
    lateinit var sessionDetailViewModel: SessionDetailViewModel
    /**
     * Comes from the "session_model" extra, or is replaced by the first entry of the fetched
     * "session_details". Its address decides whether the Location and Information tabs are shown,
     * and its id is sent by every enrollment request.
     */
    var sessionDetail: SessionDetailsModel? = null
    /**
     * Set only when the launch intent has no "course_detail_model". readIntentExtras fills at most
     * one of course and courseDetails, and courseDetails wins when both keys are present.
     */
    private var course: Course? = null
    private var courseDetails: CourseDetails? = null
    /**
     * A value of 0 means no session id is known. In the non-type-"2" branch of initViews, a
     * nonzero id without a parcelled sessionDetail triggers fetchSessionDetail before anything is
     * drawn.
     */
    var sessionId = 0
    var courseId = 0


    lateinit var catalogViewModel: CatalogViewModel

    /**
     * Holds the subscription and request dialog so that its close icon and a successful
     * submitChooseSession can dismiss it. It is replaced each time showAdminRequestDialog runs.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Takes the values "Assign", "Pending" or "Waitlist" in updateSessionButtons. It is sent as
     * "optout_from" when a single session is opted out, so it must reflect the state that was
     * rendered last.
     */
    private var buttonState = "Assign"
    /**
     * Filled by fetchSessionDetail from the value under the last key of "seats_available".
     */
    var availableSeatsCount: String? = "";
    private var courseCompletionId: String? = null
    private var isReEnroll: Boolean = false;
    private var chooseDifferentSessionFlag: Boolean = false
    /**
     * Holds the text "0" or "1". It comes from courseDetails at launch (defaulting to "0") or from
     * the fetched response. A value of "1" makes the button and the change-session label read
     * pending approval.
     */
    var checkRequestPending: String = ""
    /**
     * Holds the text form of the waitlist flag. A value of "1" selects the in-waitlist label. The
     * branches test it as a string, while courseDetails.addedWaitlist is compared with the integer
     * 1 elsewhere.
     */
    var addedWaitlist: String = ""
    /**
     * The same instance is swapped back into R.id.container on every tab switch, so each tab
     * reuses one fragment object for the life of the activity.
     */
    var courseClassroomInformationFragment = CourseClassroomInformationFragment()
    var courseClassroomLocationFragment = CourseClassroomLocationFragment()
    var locationList = arrayListOf<String>()
    /**
     * Holds one entry per scheduled date. Each entry carries four label and time rows in a fixed
     * order: start, break from, break to, end. Both initViews and fetchSessionDetail build it this
     * way.
     */
    var sessionDatesList = arrayListOf<SessionDetailUIModel>()
    /**
     * Handed back to NavigationActivity under the "load fragment" key (the key contains a space)
     * whenever this screen routes home.
     */
    private var loadFragment: String = "learning fragment"
    private lateinit var classRoomViewModel: ClassroomViewModel
    private lateinit var courseDetailsViewModel: CourseDetailsViewModel
    private lateinit var myLearningViewModel: MyLearningViewModel
    private var learningPathId: String? = ""
    /**
     * Enrollment code as text, written only by fetchSessionDetail. "0" allows self-assign, "1",
     * "2", "3" and "5" lead to a request, and the empty default matches neither of those branches.
     */
    var enrollment: String = "";
    var courseStatus: String = "";

    /**
     * Lazy and shared across calls. Each showAdminRequestDialog call sets a new view on the same
     * builder before creating a fresh dialog.
     */
    private val dialogBuilder: AlertDialog.Builder by lazy { AlertDialog.Builder(this) }

    lateinit var loadingProgressbar: LoadingProgressBar;

    /**
     * The order is required: setupToolbar loads labelMap, which initViews reads for every label.
     * setLocationInformation then tints the tabs so that Information appears selected, matching
     * the fragment that initViews shows.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_classroom_session_detail)
        readIntentExtras()
        setupToolbar()
        initViews()
        setLocationInformation()
    }

    /**
     * Paints the status bar and toolbar in the brand colour and loads labelMap. The screen title
     * comes from the "session_label" entry.
     */
    private fun setupToolbar() {
        window.statusBarColor = getBrandColor()
        toolbarLayout.setBackgroundColor(getBrandColor())
        setSupportActionBar(toolbarLayout as Toolbar?)
        labelMap = Utils.getLabelMap(this)
        supportActionBar?.title = labelMap["session_label"]
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.back))
    }

    /**
     * Fills the course, session and flag fields from the launch intent. There are two session
     * sources: a parcelled "session_model" together with its "session_locations", or a
     * "session_id" string.
     */
    private fun readIntentExtras() {

        // "l_path_id" is read here with an empty default, then read again below only when the key
        // is present, so a missing key leaves it as "".
        learningPathId = intent?.extras?.getString("l_path_id", "")
        if (intent!!.hasExtra("course_detail_model")) {
            courseDetails = intent!!.extras?.getParcelable("course_detail_model")
            // A missing pending flag counts as "0", so the self-assign and request branches can
            // still match.
            checkRequestPending = courseDetails?.checkRequestPending?.let { it } ?: "0"
            addedWaitlist = courseDetails?.addedWaitlist.toString()
        } else if (intent!!.hasExtra("course_model")) {
            course = intent!!.extras?.getParcelable("course_model")
        }
        courseStatus = courseDetails?.courseDetails?.status ?: course?.status.toString()
        if (intent!!.hasExtra("l_path_id"))
            learningPathId = intent!!.getStringExtra("l_path_id")
        courseCompletionId = intent!!.getStringExtra("course_completion_id")
        isReEnroll = intent!!.getBooleanExtra("is_re_enroll", false)
        chooseDifferentSessionFlag =
            intent!!.getBooleanExtra("CHOOSE_DIFFERENT_SESSION", false)
        // Expects one of the two course extras. The course's id is converted to text before
        // parsing because its declared type is not an Int here; if neither model is present the
        // text is "null" and parsing it fails.
        courseId = courseDetails?.courseDetails?.courseId?.toInt() ?: course?.id.toString().toInt()
        courseStatus = courseDetails?.courseDetails?.status ?: course?.status.toString()

        // When the session arrives parcelled, its locations must come in the same intent, because
        // the cast below requires a non-null list.
        if (intent?.extras?.containsKey("session_model") == true) {
            sessionDetail = intent?.extras?.getParcelable("session_model")
            sessionId = sessionDetail?.sessionId?.toInt() ?: 0
            locationList =
                intent?.extras?.getStringArrayList("session_locations") as ArrayList<String>
        } else
            sessionId =
                intent?.extras?.getString("session_id", "0")?.toInt() ?: 0
        intent?.extras?.getString("load fragment")?.let {
            loadFragment = it
        }
    }

    /**
     * Builds the view models by calling NewInstanceFactory.create directly. This bypasses the
     * activity's ViewModelStore, so every activity instance gets fresh view models that are not
     * kept across recreation.
     */
    private fun initViews() {
        loadingProgressbar = LoadingProgressBar(this)
        sessionDetailViewModel =
            ViewModelProvider.NewInstanceFactory().create(SessionDetailViewModel::class.java)
        myLearningViewModel =
            ViewModelProvider.NewInstanceFactory().create(MyLearningViewModel::class.java)
        classRoomViewModel =
            ViewModelProvider.NewInstanceFactory().create(ClassroomViewModel::class.java)
        catalogViewModel =
            ViewModelProvider.NewInstanceFactory().create(CatalogViewModel::class.java)
        courseDetailsViewModel =
            ViewModelProvider.NewInstanceFactory().create(CourseDetailsViewModel::class.java)
        txtLocation.text = labelMap["location"]
        txtInformation.text = labelMap["information"]
        // Switches to the Information tab: it swaps in the information fragment, tints this tab
        // with the brand colour and resets the Location tab to grey.
        txtInformation.setOnClickListener {
            showInformationFragment()
            (txtInformation.background as GradientDrawable).setTint(getBrandColor())
            (txtLocation.background as GradientDrawable).setTint(
                ContextCompat.getColor(
                    this,
                    R.color.colorGreyDarkerBg
                )
            )
        }
        // The action taken depends on the button's current text. The request and self-assign
        // labels enroll, the start label joins the webinar, and other labels such as pending or in
        // waitlist do nothing on tap.
        submitLayout.setOnClickListener {
            if (isInternetAvailable(this)) {
                if (txtButtonStatus.text == labelMap["request"] || txtButtonStatus.text == labelMap["self_assign"]) {
                    // Re-enrollment goes through enrollCourse, which decides between the
                    // subscription dialog and a direct re-enroll call.
                    if (isReEnroll)
                        enrollCourse()
                    else {
                        // An enrollment value above 0 sends a request that needs approval; 0 or
                        // below assigns the session directly. This requires courseDetails to be
                        // present, because the value is forced non-null.
                        if (((courseDetails?.courseDetails?.enrollment)!! > 0)) {
                            requestEnrollment()
                        } else
                            chooseSessionRequest()
                    }
                } else if (txtButtonStatus.text.toString() == labelMap["start"]) {
                    joinWebinar()
                }
            } else {
                labelMap["functionality_not_available"]?.let { message -> showMessage(message) }
            }
        }
        chooseDifferentSessionTextView.setOnClickListener { openSessionList() }
        optOutFromSessionTextView.setOnClickListener {
            showOptOutDialog()

        }


        // Switches to the Location tab, mirroring the Information click with the tint colours
        // swapped. showLocationFragment also shows the loading bar.
        txtLocation.setOnClickListener {
            showLocationFragment()
            (txtLocation.background as GradientDrawable).setTint(getBrandColor())
            (txtInformation.background as GradientDrawable).setTint(
                ContextCompat.getColor(
                    this,
                    R.color.colorGreyDarkerBg
                )
            )
        }
        // Type "2" courses skip session choice and opt-out and use the single start action, which
        // opens the webinar link in joinWebinar.
        if ((course != null && course!!.type == "2") || courseDetails?.courseDetails?.type == "2") {
            chooseDifferentSessionTextView.visibility = View.GONE
            optOutFromSessionTextView.visibility = View.GONE
            // The module with id "0" gates the start button. If it exists with access 0, the
            // button is hidden, which also reveals the opt-out row through setActionButton. If it
            // is missing, the button stays enabled.
            val isWebinarLockedForLearner = courseDetails?.modulesDetails?.find {
                it.moduleId == "0"
            }?.let {
                it.access==0
            } ?: false
            labelMap["start"]?.let { start ->
                if (isWebinarLockedForLearner)
                    setActionButton(
                        label = start,
                        enableButton = false,
                        getBrandColor(),
                        false,
                        drawable = R.drawable.ic_renroll
                    )
                else
                    setActionButton(
                        label = start,
                        enableButton = true,
                        getBrandColor(),
                        false,
                        drawable = R.drawable.ic_renroll
                    )
            }
            // A type "2" course renders immediately when a session model was passed or no session
            // id exists. Otherwise it waits for fetchSessionDetail, which renders and then calls
            // updateActionButtons.
            if (sessionDetail != null || sessionId == 0) {
                setLocationVisibility()
                txtSessionName.text = sessionDetail?.classroomName
                showInformationFragment()
                markDetailsLoaded(true)
            } else fetchSessionDetail()
        } else {
            // The early return skips all rendering below. fetchSessionDetail repeats the name,
            // fragment, visibility and button steps once the response arrives.
            if (sessionDetail == null && sessionId != 0) {
                fetchSessionDetail()
                return
            }
            setLocationVisibility()
            // The session name prefers the classroom name. If there is none, it falls back to the
            // date only when exactly one scheduled date exists; with several dates the name is
            // left unset.
            if (courseDetails?.sessionDetails != null && !courseDetails?.sessionDetails?.classroomName.isNullOrEmpty())
                txtSessionName.text = courseDetails?.sessionDetails?.classroomName
            else
                if (!courseDetails?.sessionDatesScheduleModel.isNullOrEmpty() && courseDetails?.sessionDatesScheduleModel?.size == 1) {
                    txtSessionName.text =
                        courseDetails?.sessionDatesScheduleModel?.get(0)?.sessionDate
                }
            showInformationFragment()
            markDetailsLoaded(true)
            // Rows are appended to sessionDatesList without clearing it first. For a schedule of
            // two dates this adds two entries with four rows each.
            if (courseDetails != null && !courseDetails?.sessionDatesScheduleModel.isNullOrEmpty()) {
                courseDetails?.sessionDatesScheduleModel?.forEach {
                    val sessionDetailScheduleDatesList = arrayListOf<SessionDetailScheduleDatesUIModel>()
                    sessionDetailScheduleDatesList.add(
                        SessionDetailScheduleDatesUIModel(
                            labelMap["start_time"].toString(),
                            it.startDate
                        )
                    )
                    sessionDetailScheduleDatesList.add(
                        SessionDetailScheduleDatesUIModel(
                            labelMap["break_from"].toString(),
                            it.startBreakTime
                        )
                    )
                    sessionDetailScheduleDatesList.add(
                        SessionDetailScheduleDatesUIModel(
                            labelMap["break_to"].toString(),
                            it.endBreakTime
                        )
                    )
                    sessionDetailScheduleDatesList.add(
                        SessionDetailScheduleDatesUIModel(
                            labelMap["end_time"].toString(),
                            it.endDate
                        )
                    )
                    sessionDatesList.add(
                        SessionDetailUIModel(
                            "Session Date : " + it.sessionDate,
                            sessionDetailScheduleDatesList
                        )
                    )
                }

                // On this path the buttons are computed only when the schedule list is non-empty;
                // with no dates, the action row keeps its layout state.
                updateActionButtons()
            }
        }    }

    /**
     * Dialog with two ways to enroll: a plain request, or a subscription code. Both paths either
     * re-enroll (when isReEnroll) or fall through to submitChooseSession with the courseId passed
     * here.
     */
    private fun showAdminRequestDialog(courseId: String) {
        val view =
            LayoutInflater.from(this)
                .inflate(R.layout.dialog_admin_request, null, false)
        dialogBuilder.setView(view)
        dialogBuilder.setCancelable(false)
        val etSubScription: TextView = view.findViewById(R.id.etSubScription)
        val txtOr: TextView = view.findViewById(R.id.txtOr)
        val btnSubmit: TextView = view.findViewById(R.id.btnSubmit)
        val txtSubmit: TextView = view.findViewById(R.id.txtSubmit)
        (btnSubmit.background as GradientDrawable).setTint(getBrandColor())

        txtOr.text = labelMap["request"]
        btnSubmit.text = labelMap["request"]
        // Plain request. On re-enroll it shows the server message when there is one, then goes
        // home without checking the returned status.
        btnSubmit.setOnClickListener {
            if (isInternetAvailable(this)) {
                if (isReEnroll) {
                    loadingProgressbar.showProgress()
                    myLearningViewModel.reEnrollCourseRequest(
                        this.courseId.toString(),
                        sessionId = sessionId.toString()
                    )
                        .observe(this) {
                            loadingProgressbar.hideProgress()
                            if (it.message != "" && it.message != null) {
                                Toast.makeText(
                                    this,
                                    it.message,
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                            // The NEW_TASK and CLEAR_TASK flags replace the whole back stack with
                            // NavigationActivity, so this screen cannot be returned to.
                            val intent = Intent(this, NavigationActivity::class.java)
                            intent.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            intent.putExtra("load fragment", loadFragment)
                            startActivity(intent)
                        }
                } else submitChooseSession(courseId, "")
            } else {
                showMessage(labelMap["functionality_not_available"]!!)
            }
        }
        val tvOr: TextView = view.findViewById(R.id.tvOr)
        tvOr.text = labelMap["or"]
        val imgClose: ImageView = view.findViewById(R.id.imgClose)
        // The close icon is tinted with the primary dark colour through an SRC_IN filter, so only
        // its shape keeps the drawable's own pixels.
        val cross = ContextCompat.getDrawable(this, R.drawable.close_ic)!!
        cross.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(this, R.color.colorPrimaryDark),
            PorterDuff.Mode.SRC_IN
        )
        imgClose.setImageDrawable(cross)
        // Only dismisses the dialog. No request is sent and the screen state is unchanged.
        imgClose.setOnClickListener {
            alertDialog!!.dismiss()
        }
        etSubScription.hint = labelMap["subscription_code"]
        etSubScription.setCompoundDrawablesWithIntrinsicBounds(
            Utils.createIcon(this, R.drawable.subscription_ic, SharedPreferenceUtil.getBrandColor()),
            null,
            null,
            null,
        )
        etSubScription.background =
            Utils.changeColorDrawable(this, ContextCompat.getColor(this, R.color.colorGrayBg))
        txtSubmit.background = Utils.changeColorDrawable(this, SharedPreferenceUtil.getBrandColor())
        txtSubmit.text = labelMap["submit"]

        // The code is trimmed before it is checked. A blank code sets an error on the field
        // instead of calling the server; for example, "  " becomes "" and is rejected.
        txtSubmit.setOnClickListener {
            val subScriptionKey = etSubScription.text.trim().toString()
            if (isInternetAvailable(this)) {
                if (subScriptionKey.isNotBlank()) {
                    etSubScription.error = null
                    if (isReEnroll) {
                        loadingProgressbar.showProgress()
                        myLearningViewModel.reEnrollCourseRequest(
                            this.courseId.toString(),
                            subScriptionKey,
                            sessionId.toString()
                        ).observe(this) {
                            loadingProgressbar.hideProgress()
                            // Unlike the plain request, this path leaves the screen only when
                            // status is true. A null message, including a null result, shows the
                            // service-unavailable toast instead.
                            if (it?.message != null) {
                                Toast.makeText(
                                    this,
                                    it?.message,
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                                if (it?.status == true) {
                                    val intent =
                                        Intent(this, NavigationActivity::class.java)
                                    intent.flags =
                                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    intent.putExtra("load fragment", loadFragment)
                                    startActivity(intent)
                                }
                            } else {
                                Toast.makeText(
                                    this,
                                    labelMap["the_service_is_currently_not_available"],
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    } else
                        submitChooseSession(courseId, subScriptionKey)
                } else
                    etSubScription.error = labelMap["please_enter_valid_subscription_code"]
            } else {
                labelMap["functionality_not_available"]?.let { message -> showMessage(message) }
            }
        }
        // A new dialog is created and kept in alertDialog each time this runs, so only the latest
        // one can be dismissed through the field.
        alertDialog = dialogBuilder.create()
        alertDialog?.show()
    }

    /**
     * Sets up the single action button. enableButton chooses which bottom row is visible: true
     * shows submitLayout and hides the opt-out and change-session row, false does the reverse.
     * foreground dims the button to alpha 0.5; this method does not set alpha back to 1.
     */
    private fun setActionButton(
        label: String,
        enableButton: Boolean,
        color: Int,
        foreground: Boolean = false,
        drawable: Int = R.drawable.ic_renroll
    ) {
        txtButtonStatus.text = label
        // An empty label with enableButton false is how callers hide the action entirely.
        submitLayout.visibility = if (enableButton) View.VISIBLE else View.GONE
        OptOutChangeSessionLayout.visibility = if (enableButton) View.GONE else View.VISIBLE
        (submitLayout.background as GradientDrawable).setTint(color)
        imgEnroll.setImageResource(drawable)
        if (foreground) {
            submitLayout.alpha = 0.5f
        } else {
            (submitLayout.background as GradientDrawable).setTint(color)
        }
    }

    /**
     * Shows the loading bar before the location fragment replaces the container contents.
     */
    private fun showLocationFragment() {
        loadingProgressbar.showProgress()
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, courseClassroomLocationFragment).commit()
    }

    /**
     * The transaction is committed asynchronously, so the fragment appears after the current
     * main-thread work finishes.
     */
    private fun showInformationFragment() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, courseClassroomInformationFragment).commit()
    }

    /**
     * Initial tab colours: Information is brand-tinted and Location is grey, matching the
     * information fragment shown first.
     */
    private fun setLocationInformation() {
        (txtInformation.background as GradientDrawable).setTint(getBrandColor())
        (txtLocation.background as GradientDrawable).setTint(
            ContextCompat.getColor(
                this,
                R.color.colorGreyDarkerBg
            )
        )
    }

    /**
     * Both tabs are hidden together when the session has no address, because a single tab would
     * have nothing to switch between.
     */
    private fun setLocationVisibility() {
        if (sessionDetail?.address.isNullOrEmpty()) {
            txtLocation.visibility = View.GONE
            txtInformation.visibility = View.GONE
        } else {
            txtLocation.visibility = View.VISIBLE
            txtInformation.visibility = View.VISIBLE
        }
    }


    private fun markDetailsLoaded(loaded: Boolean) {
    }

    /**
     * Loads the full session from the server. It fills sessionDetail, sessionId, the enrollment,
     * pending and waitlist flags, locationList and sessionDatesList, then renders. A null or
     * unparsable response shows a toast and closes the screen.
     */
    private fun fetchSessionDetail() {
        val requestDataSessionDetailModel = JSONObject().apply {
            put("course_id", courseId)
            put(
                "session_id",
                if (sessionDetail == null) sessionId else sessionDetail!!.sessionId
            )
            put("request_from", "course_details")
            if (!learningPathId.isNullOrEmpty()) {
                put("lp_id ", learningPathId)
            }
        }
        loadingProgressbar.showProgress()
        // Observed with this activity as owner, so the callback runs on the main thread only while
        // the activity is started.
        sessionDetailViewModel.getSessionDetail(requestDataSessionDetailModel).observe(this) {
            loadingProgressbar.hideProgress()
            if (it != null) {
                markDetailsLoaded(true)
                try {
                    val jsonObject =
                        JSONObject(it).get("single_session_details") as JSONObject
                    // getString followed by reparsing accepts the nested value either as an object
                    // or as JSON text, because org.json on Android turns a nested object into its
                    // JSON string.
                    val seatsObject = JSONObject(jsonObject.getString("seats_available"))
                    val courseDetailsObject = JSONObject(jsonObject.getString("course_details"))
                    enrollment = courseDetailsObject.getString("enrollment")
                    addedWaitlist = jsonObject.getString("added_waitlist").toString()
                    checkRequestPending = jsonObject.getString("check_request_pending").toString()
                    val locationListType = object : TypeToken<ArrayList<String>>() {}.type
                    // The location pictures are read from the top level of the response, not from
                    // "single_session_details".
                    locationList =
                        Gson().fromJson(
                            JSONObject(it).get("location_pic").toString(),
                            locationListType
                        )
                    // This local variable hides the sessionId field. The loop keeps the last key
                    // of "seats_available", so {"12":"5"} gives availableSeatsCount "5".
                    var sessionId = ""
                    seatsObject.keys().forEach {
                        sessionId = it
                    }
                    availableSeatsCount = seatsObject[sessionId].toString()
                    val sessionDetailsType = object : TypeToken<ArrayList<SessionDetailsModel>>() {}.type
                    val sessionDatesType =
                        object : TypeToken<ArrayList<SessionDatesScheduleModel>>() {}.type
                    val sessionDetailsData =
                        Gson().fromJson<ArrayList<SessionDetailsModel>>(
                            JSONObject(jsonObject.toString()).get("session_details").toString(),
                            sessionDetailsType
                        )
                    // This local list hides the sessionDatesList field. The this. prefix below
                    // refers to the field, and the bare name refers to the parsed dates.
                    val sessionDatesList =
                        Gson().fromJson<ArrayList<SessionDatesScheduleModel>>(
                            JSONObject(jsonObject.toString()).get("session_dates").toString(),
                            sessionDatesType
                        )
                    // Only the first session of "session_details" is used. An empty array throws
                    // here and ends in the catch, which closes the screen.
                    sessionDetail = sessionDetailsData[0]
                    // sessionId is re-derived from the loaded model, so later enrollment requests
                    // send the server's id.
                    this.sessionId = sessionDetail?.sessionId?.toInt() ?: 0
                    // Clearing the field first keeps a second fetch from duplicating the date
                    // rows.
                    this.sessionDatesList.clear()
                    sessionDatesList.forEach {
                        val sessionDetailScheduleDatesList =
                            arrayListOf<SessionDetailScheduleDatesUIModel>()
                        sessionDetailScheduleDatesList.add(
                            SessionDetailScheduleDatesUIModel(
                                labelMap["start_time"].toString(),
                                it.startDate
                            )
                        )
                        sessionDetailScheduleDatesList.add(
                            SessionDetailScheduleDatesUIModel(
                                labelMap["break_from"].toString(),
                                it.startBreakTime
                            )
                        )
                        sessionDetailScheduleDatesList.add(
                            SessionDetailScheduleDatesUIModel(
                                labelMap["break_to"].toString(),
                                it.endBreakTime
                            )
                        )
                        sessionDetailScheduleDatesList.add(
                            SessionDetailScheduleDatesUIModel(
                                labelMap["end_time"].toString(),
                                it.endDate
                            )
                        )
                        this.sessionDatesList.add(
                            SessionDetailUIModel(
                                "Session Date : " + it.sessionDate,
                                sessionDetailScheduleDatesList
                            )
                        )
                    }
                    // Same naming rule as initViews: the classroom name first, else the single
                    // date when there is exactly one.
                    if (sessionDetail?.classroomName != null && !sessionDetail?.classroomName.isNullOrEmpty())
                        txtSessionName.text = sessionDetail?.classroomName
                    else if (!sessionDatesList.isNullOrEmpty() && sessionDatesList.size == 1) {
                        txtSessionName.text = sessionDatesList[0].sessionDate
                    }
                    showInformationFragment()
                    setLocationVisibility()
                    updateActionButtons()
                } catch (e: Exception) {
                    Toast.makeText(
                        this, labelMap["the_service_is_currently_not_available"],
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    finish()
                }
            } else {
                Toast.makeText(
                    this, labelMap["the_service_is_currently_not_available"],
                    Toast.LENGTH_SHORT
                )
                    .show()
                finish()
            }
        }
    }

    /**
     * Assigns the learner to the shown session. choose_session is 1 for type "1" courses and 0
     * otherwise. Success routes home, and a failure shows the server message if there is one.
     */
    private fun chooseSessionRequest() {
        loadingProgressbar.showProgress()
        val requestParam = JSONObject().apply {
            put("course_id", courseId)
            put("session_id", sessionDetail?.sessionId)
            put("assign_id", courseDetails?.courseDetails?.assignId)
            if (!learningPathId.isNullOrEmpty())
                put("l_path_id", learningPathId)
            if (courseDetails?.courseDetails?.type == "1")
                put("choose_session", 1)
            else
                put("choose_session", 0)
        }
        // A null result means the call itself failed and is reported as service unavailable. A
        // non-null result with status false shows only its own message.
        classRoomViewModel.chooseDifferentSession(requestParam).observe(this) { condition ->
            loadingProgressbar.hideProgress()
            if (condition != null) {
                if (condition.status == true) {
                    try {
                        if (condition.message != null && condition.message?.isNotEmpty() == true) {
                            Toast.makeText(
                                this, condition.message,
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                        navigateToHome()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    condition.message?.let { showToastShort(it) }
                }
            } else {
                Toast.makeText(
                    this, labelMap["the_service_is_currently_not_available"],
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }

    /**
     * Restarts NavigationActivity in a fresh task with the saved "load fragment" value, sliding
     * this screen out to the right.
     */
    private fun navigateToHome() {
        val intent = Intent(this, NavigationActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("load fragment", loadFragment)
        startActivity(intent)
        overridePendingTransition(0, R.anim.fab_slide_out_to_right)
    }

    /**
     * Opens the session list. It forwards the course model and path and sets
     * CHOOSE_DIFFERENT_SESSION to true under the same key that readIntentExtras reads into
     * chooseDifferentSessionFlag.
     */
    private fun openSessionList() {
        val intent = Intent(this, CourseSessionListActivity::class.java)
        intent.putExtra("session_id", sessionDetail?.sessionId.toString())
        intent.putExtra("course_completion_id", courseCompletionId)
        intent.putExtra("course_detail_model", courseDetails)
        intent.putExtra("l_path_id", learningPathId)
        intent.putExtra("CHOOSE_DIFFERENT_SESSION", true)
        intent.putExtra("load fragment", loadFragment)
        startActivity(intent)
        overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }


    /**
     * Type "1" gets session buttons and a container bottom anchored to the visible bottom row.
     * Type "2" gets the simpler course buttons. Any other type leaves the buttons as they are.
     */
    private fun updateActionButtons() {
        if (course?.type == "1" || courseDetails?.courseDetails?.type == "1") {
            updateSessionButtons()
            adjustContainerConstraints()
        } else if (course?.type == "2" || courseDetails?.courseDetails?.type == "2") {
            updateCourseButtons()
        }
    }

    /**
     * Decides the action button and bottom row for type "1" courses in three modes: re-enrollment,
     * the normal detail view, and the choose-different-session mode entered from the session list.
     */
    private fun updateSessionButtons() {
        if (isReEnroll) {
            // The elvis operator binds tighter than the comparison, so this reads as (value ?: 0)
            // > 0. For example, course enrollment "2" gives 2 > 0, which leads to request or
            // in-waitlist.
            if (course?.enrollment?.toInt() ?: 0 > 0 || (courseDetails?.courseDetails?.enrollment ?: 0) > 0) {
                if (courseDetails?.addedWaitlist==1) {
                    setActionButton(
                        labelMap["in_waitlist"]!!,
                        true,
                        getBrandColor(),
                        true,
                        R.drawable.ic_waitlist
                    )
                } else {
                    setActionButton(
                        labelMap["request"]!!,
                        true,
                        getBrandColor(),
                        false,
                        R.drawable.ic_request
                    )
                }
            } else {
                // With no enrollment requirement, a waitlisted learner gets enableButton false, so
                // the button is hidden and the opt-out row is shown instead.
                if (courseDetails?.addedWaitlist==1) {
                    setActionButton(
                        labelMap["in_waitlist"]!!,
                        false,
                        getBrandColor(),
                        true,
                        R.drawable.ic_waitlist
                    )
                } else {
                    setActionButton(
                        labelMap["self_assign"]!!,
                        true,
                        getBrandColor(),
                        false,
                        R.drawable.ic_renroll
                    )
                }
            }
            return
        }
        if (!chooseDifferentSessionFlag) {
            // The first matching branch wins. For example, enrollment "2" with both flags "0"
            // skips the first two branches and shows request. Enrollment "4" with both flags "0"
            // matches nothing and hides the button.
            if (enrollment == "0" && checkRequestPending == "0" && addedWaitlist == "0") {
                setActionButton(
                    labelMap["self_assign"]!!,
                    true,
                    getBrandColor(),
                    false,
                    R.drawable.ic_renroll
                )
            } else if (checkRequestPending == "1") {
                setActionButton(
                    labelMap["pending_approval"]!!,
                    true,
                    getBrandColor(),
                    true,
                    R.drawable.ic_pending
                )
            } else if (enrollment in listOf("1", "2", "3", "5") && checkRequestPending == "0" && addedWaitlist == "0") {
                setActionButton(
                    labelMap["request"]!!,
                    true,
                    getBrandColor(),
                    false,
                    R.drawable.ic_request
                )
            } else if (addedWaitlist == "1") {
                setActionButton(
                    labelMap["in_waitlist"]!!,
                    true,
                    getBrandColor(),
                    true,
                    R.drawable.ic_waitlist
                )
            } else {
                setActionButton("", false, getBrandColor(), false, R.drawable.ic_renroll)
            }

            when {
                courseDetails?.chooseDifferentSessionButtonDisplay == "chooes_diff_session" -> {
                    buttonState = "Assign"
                    // !(status != 1) is true only when the status is exactly 1, so a null or any
                    // other status disables and deselects the control.
                    chooseDifferentSessionTextView.isEnabled = !(courseDetails?.chooseDifferentSessionButtonStatus != 1)
                    chooseDifferentSessionTextView.isSelected = !(courseDetails?.chooseDifferentSessionButtonStatus != 1)
                    chooseDifferentSessionTextView.visibility = View.VISIBLE
                    chooseDifferentSessionTextView.text = labelMap["chooes_diff_session"]
                    if (courseDetails?.chooseDifferentSessionButtonStatus == 1) {
                        val drawable: Drawable =
                            chooseDifferentSessionTextView.background as GradientDrawable
                        drawable.setTint(getBrandColor())
                    } else {
                        // A disabled change-session control reuses its text for the pending or
                        // waitlist state and records it in buttonState for a later opt-out.
                        if (courseDetails?.checkRequestPending == "1") {
                            chooseDifferentSessionTextView.text = labelMap["pending_approval"]
                            buttonState = "Pending"
                        } else if (addedWaitlist == "1") {
                            chooseDifferentSessionTextView.text = labelMap["in_waitlist"]
                            buttonState = "Waitlist"
                        } else {

                            val drawable: Drawable =
                                chooseDifferentSessionTextView.background as GradientDrawable
                            drawable.setTint(getBrandColor())
                            chooseDifferentSessionTextView.alpha = 0.5f
                        }
                    }
                    showOptOutLayout()
                }
                // This case is reached even when the display value is something else, if the
                // pending flag or the waitlist flag is "1". The control is then dimmed and
                // labelled with the matching state.
                courseDetails?.chooseDifferentSessionButtonDisplay == "pending_approval" ||
                        courseDetails?.checkRequestPending == "1" || addedWaitlist == "1" -> {
                    chooseDifferentSessionTextView.isEnabled = !(courseDetails?.chooseDifferentSessionButtonStatus != 1)
                    chooseDifferentSessionTextView.isSelected = !(courseDetails?.chooseDifferentSessionButtonStatus != 1)
                    if (courseDetails?.checkRequestPending == "1") {
                        chooseDifferentSessionTextView.text = labelMap["pending_approval"]
                        buttonState = "Pending"
                    } else if (addedWaitlist == "1") {
                        chooseDifferentSessionTextView.text = labelMap["in_waitlist"]
                        buttonState = "Waitlist"
                    }
                    val drawable: Drawable =
                        chooseDifferentSessionTextView.background as GradientDrawable
                    drawable.setTint(getBrandColor())
                    chooseDifferentSessionTextView.visibility = View.VISIBLE
                    chooseDifferentSessionTextView.alpha = 0.5f
                    showOptOutLayout()
                }
                courseDetails?.chooseDifferentSessionButtonDisplay == "in_waitlist" -> {
                    chooseDifferentSessionTextView.isEnabled = !(courseDetails?.chooseDifferentSessionButtonStatus != 1)
                    chooseDifferentSessionTextView.isSelected = !(courseDetails?.chooseDifferentSessionButtonStatus != 1)
                    chooseDifferentSessionTextView.text = labelMap["in_waitlist"]
                    val drawable: Drawable =
                        chooseDifferentSessionTextView.background as GradientDrawable
                    drawable.setTint(getBrandColor())
                    chooseDifferentSessionTextView.visibility = View.VISIBLE
                    showOptOutLayout()
                    buttonState = "Waitlist"
                }
                else -> {
                    chooseDifferentSessionTextView.visibility = View.GONE
                }
            }

            // The opt-out control is visible only for the "opt_out_from_session" display value.
            // Its status must be exactly 1 to enable it; otherwise it is disabled and dimmed.
            when (courseDetails?.optOutButtonDisplay) {
                "opt_out_from_session" -> {
                    optOutFromSessionTextView.isEnabled =
                        !(courseDetails?.optOutButtonStatus != 1)
                    val drawable: Drawable =
                        optOutFromSessionTextView.background as GradientDrawable
                    drawable.setTint(getBrandColor())
                    if (courseDetails?.optOutButtonStatus == 1) {
                        optOutFromSessionTextView.isEnabled = true
                    } else {
                        optOutFromSessionTextView.isEnabled = false
                        optOutFromSessionTextView.alpha = 0.5f
                    }
                    optOutFromSessionTextView.visibility = View.VISIBLE
                    showOptOutLayout()
                }
                else -> {
                    optOutFromSessionTextView.visibility = View.GONE
                }
            }

            // When both controls are "hidden", the action button is decided again here and
            // overrides the result above. An already assigned classroom session (id above 0 with
            // session details present) hides the button entirely.
            if (courseDetails?.optOutButtonDisplay == "hidden" &&
                courseDetails?.chooseDifferentSessionButtonDisplay == "hidden" &&
                (courseDetails?.courseDetails?.classroomSessionId?.toInt() ?: 0) > 0 && courseDetails?.sessionDetails?.sessionId != null
            ) {
                setActionButton("", false, getBrandColor(), false, R.drawable.ic_renroll)
            } else if (courseDetails?.optOutButtonDisplay == "hidden" &&
                courseDetails?.chooseDifferentSessionButtonDisplay == "hidden" &&
                (enrollment == "0" && checkRequestPending == "0" && addedWaitlist == "0")
            ) {
                setActionButton(
                    labelMap["self_assign"]!!,
                    true,
                    getBrandColor(),
                    false,
                    R.drawable.ic_renroll
                )
            } else if (courseDetails?.optOutButtonDisplay == "hidden" &&
                courseDetails?.chooseDifferentSessionButtonDisplay == "hidden" &&
                (checkRequestPending == "1")
            ) {
                setActionButton(
                    labelMap["pending_approval"]!!,
                    true,
                    getBrandColor(),
                    true,
                    R.drawable.ic_pending
                )
            } else if (courseDetails?.optOutButtonDisplay == "hidden" &&
                courseDetails?.chooseDifferentSessionButtonDisplay == "hidden" &&
                (enrollment in listOf("1", "2", "3", "5") && checkRequestPending == "0" && addedWaitlist == "0")
            ) {
                setActionButton(
                    labelMap["request"]!!,
                    true,
                    getBrandColor(),
                    false,
                    R.drawable.ic_request
                )
            } else if (courseDetails?.optOutButtonDisplay == "hidden" &&
                courseDetails?.chooseDifferentSessionButtonDisplay == "hidden" &&
                (addedWaitlist == "1")
            ) {
                setActionButton(
                    labelMap["in_waitlist"]!!,
                    true,
                    getBrandColor(),
                    true,
                    R.drawable.ic_waitlist
                )
            } else if (courseDetails?.optOutButtonDisplay == "hidden" &&
                courseDetails?.chooseDifferentSessionButtonDisplay == "hidden"
            ) {
                setActionButton("", false, getBrandColor(), false, R.drawable.ic_renroll)
            }
        } else {
            // Choose-different-session mode. A pending request shows an undimmed "pending" label
            // and stops, so the enrollment check below is not reached.
            if (courseDetails?.checkRequestPending == "1") {
                setActionButton(
                    labelMap["pending"]!!,
                    true,
                    getBrandColor(),
                    false,
                    R.drawable.ic_pending
                )
                return
            }
            // Requires courseDetails to be present. An enrollment of 0 or below means direct
            // assignment: self-assign, or a hidden button with the opt-out row when the learner is
            // waitlisted.
            if ((courseDetails?.courseDetails?.enrollment)!! <= 0) {
                if (courseDetails?.addedWaitlist == 1) {
                    setActionButton(
                        labelMap["in_waitlist"]!!,
                        false,
                        getBrandColor(),
                        true,
                        R.drawable.ic_waitlist
                    )
                } else {
                    setActionButton(
                        labelMap["self_assign"]!!,
                        true,
                        getBrandColor(),
                        false,
                        R.drawable.ic_renroll
                    )
                }
                return
            }
            if (courseDetails?.addedWaitlist == 1) {
                setActionButton(
                    labelMap["in_waitlist"]!!,
                    true,
                    getBrandColor(),
                    true,
                    R.drawable.ic_waitlist
                )
                return
            }
            // Sessions that need approval and are neither pending nor waitlisted end on the
            // request button.
            setActionButton(
                labelMap["request"]!!,
                true,
                getBrandColor(),
                false,
                R.drawable.ic_request
            )
        }
    }

    /**
     * The courseId field is passed as text, so submitChooseSession gets the same id that was read
     * at launch.
     */
    private fun requestEnrollment() {

        if (isInternetAvailable(this)) {
            submitChooseSession(courseId.toString(), "")
        } else {
            labelMap["functionality_not_available"]?.let { message -> showMessage(message) }
        }
    }


    /**
     * choose_session is 1 only for a type "1" course opened in choose-different mode. The
     * subscription code is sent only when it is non-empty, so a plain request omits the key.
     */
    private fun submitChooseSession(courseId: String, subscriptionCode: String) {
        if (isInternetAvailable(this)) {
            loadingProgressbar.showProgress()
            var canChooseSession = false
            if (courseDetails?.courseDetails?.type == "1" && chooseDifferentSessionFlag)
                canChooseSession = true
            val requestParam = JSONObject().apply {
                put("course_id", courseId)
                put("session_id", sessionDetail?.sessionId)
                put("assign_id", courseDetails?.courseDetails?.assignId)
                if (!learningPathId.isNullOrEmpty())
                    put("l_path_id", learningPathId)
                put("choose_session", if (canChooseSession) 1 else 0)
                if (subscriptionCode.isNotEmpty())
                    put("course_subscription_code", subscriptionCode)
            }
            classRoomViewModel.chooseDifferentSession(requestParam)
                .observe(this) { condition ->
                    loadingProgressbar.hideProgress()
                    if (condition != null) {
                        if (condition.status == true) {
                            try {
                                Toast.makeText(
                                    this, condition.message,
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                                // Closes the subscription dialog, if it is open, before the home
                                // screen replaces the task.
                                if (alertDialog != null && alertDialog!!.isShowing) {
                                    alertDialog!!.dismiss()
                                }

                                navigateToHome()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            if (!condition.message.isNullOrEmpty()) {
                                showToastShort(condition.message!!)
                            }
                        }
                    } else {
                        Toast.makeText(
                            this, labelMap["the_service_is_currently_not_available"],
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
        } else {
            showMessage(labelMap["functionality_not_available"]!!)
        }

    }

    /**
     * Opts out of the selected sessions. More than one selection builds a batch of the enabled
     * items and sends it to the waitlist or session endpoint. Exactly one selection sends a single
     * request using buttonState as "optout_from". The list must not be empty.
     */
    private fun optOutSessions(selectedPendingOptoutSessionList: ArrayList<OptOutPendingSessionsModel>) {
        var isRemoveFromWaitListSession = false
        if (selectedPendingOptoutSessionList.size > 1) {
            val jsonArray = JSONArray()
            selectedPendingOptoutSessionList.forEach {
                if (it.isEnabled) {
                    val jsonObject = JSONObject()
                    jsonObject.put("classroom_session_id", it.classroomSessionId)
                    // Requires courseDetails with a course id, which is forced non-null here.
                    jsonObject.put("course_id", courseDetails?.courseDetails?.courseId!!.toInt())
                    jsonObject.put("data_id", it.id)
                    jsonArray.put(jsonObject)
                }
                // The flag is overwritten on each item, so only the last item decides the
                // endpoint. For [Pending, Waitlist] it is true and the waitlist call is used.
                isRemoveFromWaitListSession = it.status == "Waitlist"
            }
            if (isInternetAvailable(this)) {
                loadingProgressbar.showProgress()
                if (isRemoveFromWaitListSession) {
                    sessionDetailViewModel.optOutFromWaitListSession(jsonArray = jsonArray)
                        .observe(this) {
                            loadingProgressbar.hideProgress()
                            if (it != null && it.status == true) {
                                Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
                                navigateToHome()
                            } else {
                                Toast.makeText(
                                    this,
                                    if (it != null) labelMap["error_processing_request"]
                                    else labelMap["the_service_is_currently_not_available"],
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                } else {
                    sessionDetailViewModel.optOutFromSessions(jsonArray = jsonArray).observe(this) {
                        loadingProgressbar.hideProgress()
                        if (it != null && it.status == true) {
                            Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
                            navigateToHome()
                        } else {
                            Toast.makeText(
                                this,
                                if (it != null) labelMap["error_processing_request"]
                                else labelMap["the_service_is_currently_not_available"],
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            } else
                showMessage(labelMap["functionality_not_available"]!!)
        } else {
            val optOutJsonObject = JSONObject().apply {
                put("course_id", courseDetails?.courseDetails?.courseId)
                // Uses the first selection's classroom session id as text, whatever its enabled
                // state.
                put("optout_session_id", selectedPendingOptoutSessionList[0].classroomSessionId.toString())
                put("course_completion_id", courseCompletionId)
                put("optout_from", buttonState)
                // The language id comes from shared preferences under "language_id", not from the
                // course models.
                put("lang_id", SharedPreferenceUtil.readString("language_id"))
            }
            if (isInternetAvailable(this)) {
                loadingProgressbar.showProgress()
                sessionDetailViewModel.optOutFromSession(optOutJsonObject).observe(this) {
                    loadingProgressbar.hideProgress()
                    if (it != null && it.status == true) {
                        Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
                        navigateToHome()
                    } else {
                        Toast.makeText(
                            this,
                            if (it != null) labelMap["error_processing_request"]
                            else labelMap["the_service_is_currently_not_available"],
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } else
                showMessage(labelMap["functionality_not_available"]!!)
        }
    }

    /**
     * The dialog content is chosen in order: pending-request sessions first, then waiting-request
     * sessions, and otherwise the current session with an empty list. Every variant sends a
     * confirmed selection to optOutSessions.
     */
    private fun showOptOutDialog() {
        if (!courseDetails?.optOutPendingRequestSessions.isNullOrEmpty() && courseDetails?.optOutPendingRequestSessions!!.size > 0)
            OptOutOfSessionDialog(this, null,
                courseDetails?.optOutPendingRequestSessions!!, object:
                    OptOutOfSessionDialog.OptOutSessionDialogListener {
                    override fun onOptOutButtonClicked(
                        isOptOut: Boolean,
                        selectedPendingOptoutSessionList: ArrayList<OptOutPendingSessionsModel>
                    ) {
                        if (isOptOut)
                            optOutSessions(selectedPendingOptoutSessionList)
                    }
                }).show()
        else if (!courseDetails?.optOutWaitingRequestSessions.isNullOrEmpty() && courseDetails?.optOutWaitingRequestSessions!!.size > 0)
            OptOutOfSessionDialog(this, null, courseDetails?.optOutWaitingRequestSessions!!, object:
                OptOutOfSessionDialog.OptOutSessionDialogListener {
                override fun onOptOutButtonClicked(
                    isOptOut: Boolean,
                    selectedPendingOptoutSessionList: ArrayList<OptOutPendingSessionsModel>
                ) {
                    if (isOptOut)
                        optOutSessions(selectedPendingOptoutSessionList)
                }
            }).show()
        else {
            val optOutList = arrayListOf<OptOutPendingSessionsModel>()
            OptOutOfSessionDialog(this, sessionDetail, optOutList, object:
                OptOutOfSessionDialog.OptOutSessionDialogListener {
                override fun onOptOutButtonClicked(
                    isOptOut: Boolean,
                    selectedPendingOptoutSessionList: ArrayList<OptOutPendingSessionsModel>
                ) {
                    if (isOptOut)
                        optOutSessions(selectedPendingOptoutSessionList)
                }
            }).show()
        }
    }


    /**
     * Button rules for type "2" courses, built the same way as the session rules. The pending and
     * waitlist branches return after their own dimmed setActionButton call. Before any fetch,
     * enrollment is "", so with both flags "0" nothing matches and the disabled start label is
     * set.
     */
    private fun updateCourseButtons() {
        var btnStatus = ""
        var enableBtn = true
        var icon = R.drawable.ic_renroll
        if (enrollment == "0" && checkRequestPending == "0" && addedWaitlist == "0") {
            btnStatus = labelMap["self_assign"]!!
            enableBtn = true
            icon = R.drawable.ic_renroll
        } else if (checkRequestPending == "1") {
            setActionButton(
                labelMap["pending_approval"]!!,
                true,
                getBrandColor(),
                true,
                R.drawable.ic_pending
            )
            return
        } else if (enrollment in listOf(
                "1",
                "2",
                "3",
                "5"
            ) && checkRequestPending == "0" && addedWaitlist == "0"
        ) {
            btnStatus = labelMap["request"]!!
            enableBtn = true
            icon = R.drawable.ic_request
        } else if (addedWaitlist == "1") {
            setActionButton(
                labelMap["in_waitlist"]!!,
                true,
                getBrandColor(),
                true,
                R.drawable.ic_waitlist
            )
            return
        } else {
            // Disabling here hides the start button and shows the opt-out row, because
            // setActionButton ties enableButton to the row visibility.
            btnStatus = labelMap["start"]!!
            enableBtn = false
            icon = R.drawable.ic_renroll
        }
        setActionButton(btnStatus, enableBtn, getBrandColor(), false, icon)
    }

    /**
     * Reports module "0" as started, then opens the first module's join URL in whatever app
     * handles it. A missing module list or URL throws inside the try and shows the
     * error_processing toast.
     */
    private fun joinWebinar() {
        val jsonObjectCourse = JSONObject().apply {
            put("module_id", "0")
            put("course_id", courseDetails?.courseDetails?.courseId)
            put("course_completion_id", courseDetails?.courseDetails?.courseCompletionId)
        }
        // This status update is not awaited. The browser intent starts whatever its result, and
        // only a false status shows a toast later.
        updateSessionStatus(jsonObjectCourse)
        try {
            val url =
                courseDetails?.modulesDetails!![0].webinarResponseData?.joinUrl
            Log.e("url=", url.toString())
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Toast.makeText(
                this,
                labelMap["error_processing"].toString(),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Shows an error toast only when a non-null result has status false. A null result is silent,
     * and no loading bar is used.
     */
    private fun updateSessionStatus(jsonObject: JSONObject) {
        sessionDetailViewModel.updateSessionStatusAPI(jsonObject).observe(this) {
            if (it != null) {
                if (!it.status) {
                    val toast = Toast.makeText(
                        this,
                        labelMap["error_processing"].toString(),
                        Toast.LENGTH_SHORT
                    )
                    toast.show()
                }
            }
        }
    }

    /**
     * Anchors the container's bottom to whichever bottom row is visible, with submitLayout checked
     * first. If neither is visible, the cloned constraints are applied back unchanged.
     */
    private fun adjustContainerConstraints() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(rootView)
        if(submitLayout.isVisible)
            constraintSet.connect(
                container.id,
                ConstraintSet.BOTTOM,
                submitLayout.id,
                ConstraintSet.TOP,
                0
            )
        else if(OptOutChangeSessionLayout.isVisible)
            constraintSet.connect(
                container.id,
                ConstraintSet.BOTTOM,
                OptOutChangeSessionLayout.id,
                ConstraintSet.TOP,
                0
            )

        constraintSet.applyTo(rootView)
    }

    /**
     * Hides the action button and shows the opt-out and change-session row, brand-tinting the
     * opt-out control. It fetches submitLayout through findViewById, which is the same view as the
     * synthetic reference.
     */
    private fun showOptOutLayout() {
        findViewById<ConstraintLayout>(R.id.submitLayout).visibility = android.view.View.GONE
        OptOutChangeSessionLayout.visibility = View.VISIBLE
        val drawable: Drawable = optOutFromSessionTextView.background as GradientDrawable
        drawable.setTint(getBrandColor())
    }

    /**
     * An enrollment above 0 on either model opens the request and subscription dialog. Otherwise
     * the learner is re-enrolled directly and sent home on any non-null result, whatever its
     * status.
     */
    private fun enrollCourse() {
        if ((course?.enrollment)?.toInt() ?: 0 > 0 || (courseDetails?.courseDetails?.enrollment ?: 0) > 0) {
            showAdminRequestDialog(courseId.toString())
        } else {
            loadingProgressbar.showProgress()
            myLearningViewModel.reEnrollCourseRequest(
                courseId.toString(), sessionId = sessionId.toString()
            ).observe(this) {
                loadingProgressbar.hideProgress()
                if (it != null) {
                    if (it.message != "" && it.message != null) {
                        Toast.makeText(
                            this,
                            it.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    val intent = Intent(this, NavigationActivity::class.java)
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    intent.putExtra("load fragment", loadFragment)
                    startActivity(intent)
                    overridePendingTransition(0, R.anim.fab_slide_out_to_right)
                } else {
                    Toast.makeText(
                        this, labelMap["the_service_is_currently_not_available"],
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }
    }


    /**
     * The home arrow triggers onBackPressed, and the event still reaches the superclass, whose
     * return value is passed through.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
