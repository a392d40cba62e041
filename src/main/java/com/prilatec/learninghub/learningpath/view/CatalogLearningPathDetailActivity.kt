/*
 * Shows one learning path in one of two modes, chosen by the "course state" intent extra. With "un
 * enrolled" it loads catalog details through CatalogDetailsViewModel and offers an enrol-style
 * status button. Any other value loads the learner's course details through
 * CourseDetailsViewModel, with notes, progress and a certificate. onResume calls
 * refreshCourseData, which creates the view models, observes the chosen LiveData and hands a
 * successful response to populateDataOnView. The catalogCourseDetail and courseDetails fields set
 * there are read later by the click, share, note and certificate handlers, so those handlers rely
 * on a completed load. Certificates come either as raw PDF bytes through a lazily created Volley
 * queue that onDestroy stops, or through the view model. Pull-to-refresh also checks login
 * history, and that check can end in a logout that clears preferences, Realm data and push
 * subscriptions.
 */
package com.prilatec.learninghub.learningpath.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.CatalogLearningPathDetailAdapter
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.catalog.viewmodels.CatalogDetailsViewModel
import com.prilatec.learninghub.catalog.viewmodels.CatalogViewModel
import com.prilatec.learninghub.classroom.view.SessionListActivity
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.OfflinePdfViewerActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.CourseDetailsDialog
import com.prilatec.learninghub.dialogs.CourseInforDetailsDialog
import com.prilatec.learninghub.dialogs.ShareDialog
import com.prilatec.learninghub.models.CourseRule
import com.prilatec.learninghub.models.catalogdetails.CatalogDetails
import com.prilatec.learninghub.models.catalogdetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.AddNote
import com.prilatec.learninghub.models.mycourse.Course
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.GlideApp
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.setProgressbarStatus
import com.prilatec.learninghub.utils.showMessage
import com.prilatec.learninghub.volley.InputStreamVolleyRequest
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.onesignal.OneSignal
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import kotlinx.android.synthetic.main.activity_new_theme_learning_path_courses.*
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.apache.commons.io.FilenameUtils
import org.json.JSONObject

/**
 * Implements View.OnClickListener so that the two certificate buttons, btnLPDetail and
 * btnCourseStatus all go through the single onClick dispatcher, which tells them apart by view id.
 */
class CatalogLearningPathDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Shown in the course-type tooltips and passed to CourseInforDetailsDialog. setCourseTypeIcon
     * sets it to a localized label, but in catalog mode onCourseClicked overwrites it with the raw
     * type string of the path's own course details.
     */
    var courseType = ""
    var progressBarPercentage = ""
    private var courseId: String? = null
    /**
     * Starts from the "course_status" extra in readIntentExtras. updateButtonStatus replaces it
     * with the "request" label when enrollment is not "0".
     */
    private var courseStatus: String? = null
    /**
     * Assigned only after a successful catalog-mode load. shareEmail and onClick use its
     * isInitialized check to tell which mode loaded, and enrollInLearningPath dereferences it
     * directly.
     */
    private lateinit var catalogCourseDetail: CourseDetails
    /**
     * Limits openCertificateFile to one extra existence check per click. onCertificateClicked
     * resets it to 0.
     */
    private var retryCount = 0
    /**
     * Built by showNoteDialog. The online observer in saveNote reads it, so saveNote only runs
     * after a dialog has been created.
     */
    private lateinit var noteDialog: AlertDialog
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    private lateinit var logoutDialog: Dialog
    /**
     * Filled by the notes observer in loadCourseNotes and updated on save. The add-note menu item
     * does nothing until it has been initialized.
     */
    lateinit var previousNote: String
    lateinit var catalogViewModel: CatalogViewModel
    /**
     * Enrolled-mode response. The certificate, description and progress code reads its nested
     * fields with !!, so it needs a successful enrolled load with those fields present.
     */
    lateinit var courseDetails: com.prilatec.learninghub.models.coursedetails.CourseDetails
    lateinit var courseDetailsViewModel: CourseDetailsViewModel
    lateinit var loadingProgressBar: LoadingProgressBar
    /**
     * Kept as a separate Lazy so that onDestroy can ask isInitialized() and avoid creating a queue
     * only to stop it.
     */
    private val requestQueueHolder = lazy {
        Volley.newRequestQueue(this)
    }
    private val requestQueue: RequestQueue by requestQueueHolder
    lateinit var catalogDetailsViewModel: CatalogDetailsViewModel
    lateinit var courseRulesList: ArrayList<CourseRule>

    /**
     * FACEBOOK_PACKAGE_NAME and TWITTER_PACKAGE_NAME serve as prefixes that lowercased package
     * names are matched against in shareFacebook and shareTwetter.
     */
    val FACEBOOK_PACKAGE_NAME = "com.facebook.katana"
    val LINEDIN_PACKAGE_NAME = "com.linkedin.android"
    val TWITTER_PACKAGE_NAME = "com.twitter.android"
    /**
     * Set from the deep link in each successful response. The share buttons read it when clicked,
     * not when their listeners are attached.
     */
    var shareLink = ""

    /**
     * setContentView must run before any synthetic view property is touched. Data loading does not
     * start here: onResume calls refreshCourseData after onCreate returns.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_new_theme_learning_path_courses)
        loadingProgressBar = LoadingProgressBar(this)
        setupHeader()
        showOfflineContent()
        readIntentExtras()
        // On phones this also locks the activity to portrait before any content is shown.
        setupFloatingMenus()
        // The cast assumes the progress bar's drawable is a LayerDrawable whose background layer
        // is a GradientDrawable. Any other drawable throws ClassCastException here.
        val layerDrawable = progressbar.progressDrawable as LayerDrawable

        val progressBg = layerDrawable
            .findDrawableByLayerId(android.R.id.background) as GradientDrawable
        // Draws a 2-pixel border in the brand color around the empty track.
        progressBg.setStroke(2, brandColor)

        val progressFg = layerDrawable.findDrawableByLayerId(android.R.id.progress)
        // SRC_IN keeps the shape of the progress layer and replaces its color with the stored
        // brand color.
        progressFg.colorFilter = PorterDuffColorFilter(SharedPreferenceUtil.getBrandColor(), PorterDuff.Mode.SRC_IN)
        tvCourseCertificate.setOnClickListener(this)
        tvCourseCertificateTablet.setOnClickListener(this)
    }

    /**
     * Fills the offline panel once. setOfflineVisible(true) only reveals it. A missing label key
     * makes the !! throw while the activity is being created.
     */
    private fun showOfflineContent() {
        tvOfflineTitle.text =
            HtmlCompat.fromHtml(labelMap["content_is_not_available_offline"]!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
        tvNoDataDescription.text = labelMap["content_app"]
        ivOffline.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Runs on every onResume and on every pull-to-refresh. NewInstanceFactory().create builds new
     * view model instances on each call rather than reusing any from a ViewModelStore. The click
     * listeners set here are overridden for btnCourseStatus by updateButtonStatus in cases 3 and
     * 4.
     */
    private fun refreshCourseData() {
        fabCourseAction.backgroundTintList = ColorStateList.valueOf(brandColor)
        btnLPDetail.background.setTint(brandColor)
        btnLPDetail.setOnClickListener(this)
        btnCourseStatus.setOnClickListener(this)
        navigationItemsViewModel = ViewModelProvider.NewInstanceFactory().create(NavigationItemsViewModel::class.java)
        catalogDetailsViewModel = ViewModelProvider.NewInstanceFactory().create(CatalogDetailsViewModel::class.java)
        courseDetailsViewModel = ViewModelProvider.NewInstanceFactory().create(CourseDetailsViewModel::class.java)
        catalogViewModel = ViewModelProvider.NewInstanceFactory().create(CatalogViewModel::class.java)
        // Hides the content and the button bar and starts the spinner, so stale data from an
        // earlier load is not visible while the new request runs.
        setOfflineVisible(false)
        mainLayout.visibility = View.GONE
        layoutButton.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = true
        // The literal "un enrolled" selects catalog mode. Any other value, including a missing
        // extra, selects enrolled mode.
        if (intent.getStringExtra("course state") == "un enrolled") {
            catalogDetailsViewModel.getCatalogDetails(intent.getStringExtra("courseId") ?: "")
                .observe(this, Observer { response ->
                    swipeRefreshLayout.isRefreshing = false
                    // A null response means the request produced nothing. The offline panel
                    // appears only when there is no connection; otherwise the activity shows a
                    // service error and closes.
                    if (response != null) {
                        setOfflineVisible(false)
                        // A response with status false closes the activity after showing the
                        // server message, or the "error_processing" label when that message is
                        // empty.
                        if (response.status) {
                            mainLayout.visibility = View.VISIBLE
                            layoutButton.visibility = View.VISIBLE
                            catalogCourseDetail = response.courseDetails!!
                            // R.bool.portrait_only separates phone layouts from tablet layouts,
                            // and each uses its own floating button set, so only one of fabShare
                            // or fabShareTablet is configured.
                            if (resources.getBoolean(R.bool.portrait_only)) {
                                fabShare.colorNormal = brandColor
                                fabShare.labelText = "Share"
                                // Sharing is offered only when wantToShareCourse is exactly "1".
                                if (response.wantToShareCourse == "1") {
                                    fabShare.visibility = View.VISIBLE
                                } else {
                                    fabShare.visibility = View.GONE
                                }
                                // A missing shareDeepLinking throws here even when the share
                                // button is hidden.
                                shareLink = response.shareDeepLinking!!
                            } else {
                                fabShareTablet.colorNormal = brandColor
                                fabShareTablet.labelText = "Share"
                                shareLink = response.shareDeepLinking!!
                                if (response.wantToShareCourse == "1") {
                                    fabShareTablet.visibility = View.VISIBLE
                                } else {
                                    fabShareTablet.visibility = View.GONE
                                }
                            }
                            // Catalog mode always labels progress with "0", because the learner
                            // has no progress yet.
                            setProgressbarStatus(
                                this, "0",
                                labelMap, txtCourseStatus
                            )
                            populateDataOnView(response)
                            // Only catalog mode has btnStatus, so the status button is configured
                            // only in this branch.
                            updateButtonStatus(catalogCourseDetail)
                        } else {
                            Toast.makeText(
                                this,
                                if (response.message.isNullOrEmpty()) labelMap["error_processing"] else response.message,
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        }
                    } else {
                        if (!this.isInternetAvailable()) {
                            setOfflineVisible(true)
                        } else {
                            Toast.makeText(
                                this,
                                labelMap["the_service_is_currently_not_available"],
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        }
                    }
                })
        } else {
            setOfflineVisible(false)
            courseDetailsViewModel.getCourseDetails(intent.getStringExtra("courseId") ?: "")
                .observe(this, Observer { response ->
                    swipeRefreshLayout.isRefreshing = false
                    Log.e("msg", "")
                    if (response != null) {

                        setOfflineVisible(false)
                        // Comparing with true handles a nullable Boolean status, where null counts
                        // as failure.
                        if (response.status == true) {
                            mainLayout.visibility = View.VISIBLE
                            layoutButton.visibility = View.VISIBLE
                            courseDetails = response
                            // Notes come from a separate request, so previousNote can still be
                            // uninitialized while the rest of the page is already shown.
                            loadCourseNotes()
                            if (resources.getBoolean(R.bool.portrait_only)) {
                                fabShare.colorNormal = brandColor
                                fabShare.labelText = "Share"
                                if (courseDetails.wantToShareCourse == "1") {
                                    fabShare.visibility = View.VISIBLE
                                } else {
                                    fabShare.visibility = View.GONE
                                }
                                shareLink = courseDetails?.shareDeepLink!!
                            } else {
                                fabShareTablet.colorNormal = brandColor
                                fabShareTablet.labelText = "Share"
                                if (courseDetails.wantToShareCourse == "1") {
                                    fabShareTablet.visibility = View.VISIBLE
                                } else {
                                    fabShareTablet.visibility = View.GONE
                                }
                                shareLink = courseDetails?.shareDeepLink!!
                            }
                            // Throws if the response has no coursePreRulesList.
                            courseRulesList = courseDetails.coursePreRulesList!!
                            populateDataOnView(response)
                        } else {
                            Toast.makeText(
                                this,
                                if (response.message.isNullOrEmpty()) labelMap["error_processing"] else response.message,
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        }
                    } else {
                        if (!this.isInternetAvailable()) {
                            setOfflineVisible(true)
                        } else {
                            Toast.makeText(
                                this,
                                labelMap["the_service_is_currently_not_available"],
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        }
                    }
                })
        }
        // Each refresh attaches a new listener, which replaces the previous one.
        swipeRefreshLayout.setColorSchemeColors(brandColor)
        swipeRefreshLayout.setOnRefreshListener {
            // The listener only acts while the layout reports that it is refreshing. It first
            // checks the login session and then reloads the page.
            if (swipeRefreshLayout.isRefreshing) {
                updateLoginHistory()
                refreshCourseData()
            }
        }
    }

    /**
     * An empty string stands in for a null note, so the dialog then shows the hint instead of
     * text. Any exception while subscribing is swallowed, and previousNote then stays unset.
     */
    private fun loadCourseNotes() {
        try {
            if (intent.hasExtra("courseId")) {
                courseDetailsViewModel.getCourseNotes(intent.getStringExtra("courseId") ?: "")
                    .observe(this, Observer { noteResponse ->
                        if (noteResponse != null) {
                            previousNote = noteResponse.note ?: ""
                        }
                    })
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reloads whenever the activity returns to the foreground, for example after
     * SessionListActivity or the PDF viewer closes, so the page reflects changes made there.
     */
    override fun onResume() {
        super.onResume()
        refreshCourseData()
    }

    /**
     * Stops the queue only if postRequestForPdf ever created it. Stopping halts its dispatch
     * threads.
     */
    override fun onDestroy() {
        if (requestQueueHolder.isInitialized()) requestQueue.stop()
        super.onDestroy()
    }

    /**
     * The offline panel and the swipe layout are mutually exclusive: exactly one of the two is
     * visible.
     */
    private fun setOfflineVisible(value: Boolean) {
        offlineContent.visibility = if (value) View.VISIBLE else View.GONE
        swipeRefreshLayout.visibility = if (value) View.GONE else View.VISIBLE
    }

    private fun setupHeader() {
        txtHeaderTitle.text = labelMap["lear_path"]
        imgBack.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * responseData is a CatalogDetails in catalog mode and a coursedetails.CourseDetails
     * otherwise. The casts below follow the same "course state" check as refreshCourseData, and a
     * mismatch throws ClassCastException.
     */
    @SuppressLint("SetTextI18n")
    private fun populateDataOnView(responseData: Any) {
        if (intent.getStringExtra("course state") == "un enrolled") {
            // The share buttons check connectivity at click time. Offline they show a message
            // instead of the dialog.
            fabShareTablet.setOnClickListener {
                if (!this.isInternetAvailable()) {
                    this.showMessage(labelMap["functionality_not_available"]!!)
                } else
                    showShareDialog(shareLink)
            }

            fabShare.setOnClickListener {
                if (!this.isInternetAvailable()) {
                    this.showMessage(labelMap["functionality_not_available"]!!)
                } else
                    showShareDialog(shareLink)
            }

            recyclerViewLPCourses.layoutManager = LinearLayoutManager(this)
            // This smart cast lets the rest of the branch use CatalogDetails members directly.
            responseData as CatalogDetails
            recyclerViewLPCourses.adapter = CatalogLearningPathDetailAdapter(
                responseData.learningPathCourseList,
                responseData.courseId!!, this,
                courseStatus = intent.getStringExtra("course state") ?: "",
                catalogLearningPathDetailAdapterListener = object : CatalogLearningPathDetailAdapter.CatalogLearningPathDetailAdapterListener {
                    // Only the course click does anything in catalog mode. It stores the raw type
                    // of the path's course details and opens the info dialog for the tapped
                    // course.
                    override fun onCourseClicked(course: Course) {
                        courseType = responseData.courseDetails!!.type!!
                        showCourseInfoDialog(course)
                    }

                    override fun enrollButtonClicked(course: Course) {

                    }

                    override fun showCourseInfo(course: Course) {

                    }

                    override fun showAdminRequestDialog(course: Course) {

                    }

                })
            recyclerViewLPCourses.adapter!!.notifyDataSetChanged()

            // Sets the phone type icon and gives courseType its localized label until a course
            // click replaces it.
            setCourseTypeIcon(catalogCourseDetail.type)
            val typeface = Typeface.createFromAsset(assets, "font/montserrat_regular.ttf")

            // A new tooltip is built on every tap. Its text comes from courseType at that moment.
            fabCourseType.setOnClickListener{
                val tooltip =
                    SimpleTooltip.Builder(this)
                        .anchorView(fabCourseType)
                        .gravity(Gravity.END)
                        .animated(false)
                        .textColor(R.color.white)
                        .transparentOverlay(false)
                        .ignoreOverlay(true)
                        .showArrow(false)
                        .animated(false)
                        .contentView(R.layout.layout_tooltip)
                        .backgroundColor(ContextCompat.getColor(this, R.color.white))
                        .transparentOverlay(false)
                        .build()
                // Looks up tvText inside R.layout.layout_tooltip, the content view given to the
                // builder.
                val tvText = tooltip.findViewById<TextView>(R.id.tvText)

                tvText.text = courseType
                tooltip.show()
            }
            fabCourseTypeTablet.setOnClickListener{
                val tooltip =
                    SimpleTooltip.Builder(this)
                        .anchorView(fabCourseTypeTablet)
                        .gravity(Gravity.END)
                        .animated(false)
                        .textColor(R.color.white)
                        .transparentOverlay(false)
                        .ignoreOverlay(true)
                        .showArrow(false)
                        .animated(false)
                        .contentView(R.layout.layout_tooltip)
                        .backgroundColor(ContextCompat.getColor(this, R.color.white))
                        .transparentOverlay(false)
                        .build()
                val tvText = tooltip.findViewById<TextView>(R.id.tvText)
                tvText.text =  courseType
                tooltip.show()
            }
            // Both listener callbacks return false, so Glide goes on with its default handling and
            // either sets the image or applies its failure behavior.
            GlideApp.with(this)
                .load(responseData.courseDetails!!.courseThum)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean = false

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean = false
                })
                .into(imgLPCourse)

            txtCourseName.text = responseData?.courseDetails!!.name.toString()


        } else {
            fabShareTablet.setOnClickListener {
                if (!this.isInternetAvailable()) {
                    showMessage(labelMap["functionality_not_available"]!!)
                } else
                    showShareDialog(shareLink)
            }
            fabShare.setOnClickListener {
                if (!this.isInternetAvailable()) {
                    showMessage(labelMap["functionality_not_available"]!!)
                } else
                    showShareDialog(shareLink)
            }
            // The certificate button is shown only when certificateId is non-zero and
            // enableCertificateButton equals "yes", ignoring case. Otherwise its visibility stays
            // as the layout defines it, and a null for either field throws.
            if (courseDetails.courseDetails?.certificateId!! != 0)
            {
                if (courseDetails.enableCertificateButton!!.equals("yes",true))
            {
                // Phones show tvCourseCertificate and tablets show tvCourseCertificateTablet. Both
                // lead to the same onClick case.
                if (resources.getBoolean(R.bool.portrait_only)) {
                    tvCourseCertificateTablet.visibility = View.GONE
                    tvCourseCertificate.visibility = View.VISIBLE
                } else {
                    tvCourseCertificateTablet.visibility = View.VISIBLE
                    tvCourseCertificate.visibility = View.GONE
                }
            }
            }
            // The description is HTML from the server, rendered with legacy mode into styled text.
            txtDescriptionDetail.text = HtmlCompat.fromHtml(
                (courseDetails.courseDetails?.description!!),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
            val layerDrawable = progressbar.progressDrawable as LayerDrawable
            progressbar.visibility = View.VISIBLE
            // The cast gives the rest of the branch typed access. Progress comes from
            // lpCourseCompletionPercentage and is assigned again after the foreground layer is
            // tinted.
            progressbar.progress =
                (responseData as com.prilatec.learninghub.models.coursedetails.CourseDetails).lpCourseCompletionPercentage!!.toInt()
            val progressBg = layerDrawable
                .findDrawableByLayerId(android.R.id.background) as GradientDrawable
            progressBg.setStroke(2, brandColor)
            setCourseTypeIcon(courseDetails.courseDetails?.type)
            val typeface = Typeface.createFromAsset(assets, "font/montserrat_regular.ttf")

            fabCourseType.setOnClickListener{

                val tooltip =
                    SimpleTooltip.Builder(this)
                        .anchorView(fabCourseType)
                        .gravity(Gravity.END)
                        .animated(false)
                        .textColor(R.color.white)
                        .transparentOverlay(false)
                        .ignoreOverlay(true)
                        .showArrow(false)
                        .animated(false)
                        .contentView(R.layout.layout_tooltip)
                        .backgroundColor(ContextCompat.getColor(this, R.color.white))
                        .transparentOverlay(false)
                        .build()

                val tvText = tooltip.findViewById<TextView>(R.id.tvText)

                tvText.text =  courseType
                tooltip.show()
            }
            fabCourseTypeTablet.setOnClickListener{

                val tooltip =
                    SimpleTooltip.Builder(this)
                        .anchorView(fabCourseTypeTablet)
                        .gravity(Gravity.END)
                        .animated(false)
                        .textColor(R.color.white)
                        .transparentOverlay(false)
                        .ignoreOverlay(true)
                        .showArrow(false)
                        .animated(false)
                        .contentView(R.layout.layout_tooltip)
                        .backgroundColor(ContextCompat.getColor(this, R.color.white))
                        .transparentOverlay(false)
                        .build()

                val tvText = tooltip.findViewById<TextView>(R.id.tvText)

                tvText.text =  courseType
                tooltip.show()
            }
            // Re-tints the foreground layer here as well, so it stays in the brand color if the
            // layout's drawable was replaced since onCreate.
            val progressFg = layerDrawable.findDrawableByLayerId(android.R.id.progress)
            progressFg.colorFilter =
                PorterDuffColorFilter(SharedPreferenceUtil.getBrandColor(), PorterDuff.Mode.SRC_IN)
            progressbar.progress =
                responseData.lpCourseCompletionPercentage!!.toInt()

            recyclerViewLPCourses.layoutManager = LinearLayoutManager(this)
            // In enrolled mode the path id comes from the nested courseDetails, and the status
            // comes from the intent extras.
            recyclerViewLPCourses.adapter = CatalogLearningPathDetailAdapter(
                responseData.learningPathCourseList,
                responseData.courseDetails!!.courseId!!, this,
                courseStatus = intent.extras?.getString("course state") ?: "",
                catalogLearningPathDetailAdapterListener = object : CatalogLearningPathDetailAdapter.CatalogLearningPathDetailAdapterListener {
                    override fun onCourseClicked(course: Course) {
                    }

                    // Opens the session list with is_re_enroll set to true, so that screen
                    // receives the chosen course as "course_model".
                    private fun openSessionList(course: Course) {
                        var intent: Intent? = null
                        intent = Intent(this@CatalogLearningPathDetailActivity, SessionListActivity::class.java)
                        intent.putExtra("course_model", course)
                        intent.putExtra("is_re_enroll", true)
                        startActivity(intent)

                    }

                    override fun enrollButtonClicked(course: Course) {
                        // Only types "1" and "2" open the session list; setCourseTypeIcon maps
                        // these to classroom and webinar. A type of "0" or "3" does nothing here.
                        if (course.type == "1" || course.type == "2") {
                            openSessionList(course)
                        }
                    }

                    override fun showCourseInfo(course: Course) {

                    }

                    override fun showAdminRequestDialog(course: Course) {

                    }

                })
            GlideApp.with(this)
                .load(responseData.courseDetails!!.courseThum)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean = false

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean = false
                })
                .into(imgLPCourse)

        }
    }

    /**
     * Maps btnStatus 0 to 5 to a label and an icon on the status button. Any other value,
     * including null, leaves the button as the layout or a previous call left it.
     */
    private fun updateButtonStatus(response: CourseDetails) {
        when (response.btnStatus) {
            0 -> {
                btnCourseStatus.visibility = View.VISIBLE
                btnCourseStatus.text = labelMap["closed"]
                btnCourseStatus.background.setTint(brandColor)
                btnCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_renroll,
                    0, 0, 0
                )
            }
            1 -> {
                btnCourseStatus.visibility = View.VISIBLE

                btnCourseStatus.background.setTint(brandColor)
                // toString() lets the comparison with "0" work whether enrollment is held as a
                // number or as a string. A value of "0" shows "self_assign" without changing the
                // icon.
                if (response.enrollment.toString() == "0") {

                    btnCourseStatus.text = labelMap["self_assign"]

                    Log.e("Isenroll : ", "false value")

                } else {
                    // Any other enrollment value, for example 1, switches the button to request
                    // mode and records the request label in courseStatus.
                    courseStatus = labelMap["request"].toString()
                    Log.e("Isenroll : ", "request value")
                    btnCourseStatus.visibility = View.VISIBLE
                    btnCourseStatus.text = labelMap["request"]
                    btnCourseStatus.background.setTint(brandColor)
                    btnCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_request,
                        0, 0, 0
                    )
                }
            }
            2 -> {
                btnCourseStatus.visibility = View.VISIBLE
                btnCourseStatus.text = labelMap["pending_approval"]
                btnCourseStatus.background.setTint(brandColor)
                btnCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_pending,
                    0, 0, 0
                )
            }
            3 -> {
                btnCourseStatus.visibility = View.VISIBLE
                btnCourseStatus.text = labelMap["buy_now"]

                btnCourseStatus.background.setTint(brandColor)
                // Statuses 3 and 4 replace the activity listener that refreshCourseData set, so a
                // tap shows a message instead of calling enrollInLearningPath. The replacement
                // lasts until the next refresh sets the activity listener again.
                btnCourseStatus.setOnClickListener {
                    showMessage(this, labelMap["note_for_app_buy_now"]!!)
                }
                btnCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_buy_now,
                    0, 0, 0
                )
            }
            4 -> {
                btnCourseStatus.visibility = View.VISIBLE
                btnCourseStatus.text = labelMap["buy_now"]

                btnCourseStatus.background.setTint(brandColor)
                btnCourseStatus.setOnClickListener {
                    showMessage(this, labelMap["note_for_app_buy_now"]!!)
                }
                btnCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_buy_now,
                    0, 0, 0
                )
            }
            5 -> {
                btnCourseStatus.visibility = View.VISIBLE
                btnCourseStatus.text = labelMap["in_waitlist"]

                btnCourseStatus.background.setTint(brandColor)
                btnCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_waitlist,
                    0, 0, 0
                )
            }
        }
    }

    /**
     * Maps "0" to "3" to an icon, a tint read from preferences and a localized label. A null or
     * unknown type leaves the icon and courseType unchanged. Only the phone button fabCourseType
     * gets the icon and tint.
     */
    private fun setCourseTypeIcon(type: String?) {
        if (type != null) {
            when (type) {
                "0" -> {
                    fabCourseType.setImageResource(R.drawable.ic_elearning)
                    fabCourseType.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("elearning_color"))
                    courseType=labelMap["elearning"].toString()
                }
                "1" -> {
                    fabCourseType.setImageResource(R.drawable.ic_classroom)
                    fabCourseType.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color"))
                    courseType=labelMap["classroom"].toString()

                }
                "2" -> {
                    fabCourseType.setImageResource(R.drawable.ic_webinar)
                    fabCourseType.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("webinar_color"))
                    courseType=labelMap["webinar"].toString()

                }
                "3" -> {
                    fabCourseType.setImageResource(R.drawable.ic_learningpath)
                    fabCourseType.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("learning path color"))
                    courseType=labelMap["lear_path"].toString()

                }
            }
        }

    }

    /**
     * Chooses the phone or tablet floating menu and the matching type button, so exactly one of
     * each pair is visible.
     */
    private fun setupFloatingMenus() {
        if (resources.getBoolean(R.bool.portrait_only)) {
            fabMenuTablet.visibility = View.GONE
            fabMenu.visibility = View.VISIBLE
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            fabCourseType.visibility = View.VISIBLE
            fabCourseTypeTablet.visibility = View.GONE
        } else {
            fabMenu.visibility = View.GONE
            fabMenuTablet.visibility = View.VISIBLE
            fabCourseType.visibility = View.GONE
            fabCourseTypeTablet.visibility = View.VISIBLE
        }
        if (resources.getBoolean(R.bool.portrait_only)) {
            fabMenu.setIconAnimated(false)
            fabMenu.setMenuButtonColorNormal(brandColor)
            // Icon animation is turned off, so the listener swaps the menu icon between close and
            // more whenever the menu opens or closes, and tints it white.
            fabMenu.setOnMenuToggleListener { opened ->
                fabMenu.menuIconView.setImageResource(if (opened) R.drawable.ic_close_large else R.drawable.ic_more)
                fabMenu.menuIconView.setColorFilter(ContextCompat.getColor(this, R.color.white))
            }
        } else {
            fabMenuTablet.setIconAnimated(false)
            fabMenuTablet.setMenuButtonColorNormal(brandColor)
            fabMenuTablet.setOnMenuToggleListener { opened ->
                fabMenuTablet.menuIconView.setImageResource(if (opened) R.drawable.ic_close_large else R.drawable.ic_more)
                fabMenuTablet.menuIconView.setColorFilter(ContextCompat.getColor(this, R.color.white))
            }
        }
    }

    /**
     * The id is read from "courseId" and the status from "course_status". "course state" is read
     * straight from the intent wherever it is needed.
     */
    private fun readIntentExtras() {
        courseId = intent.getStringExtra("courseId")
        try {
            courseStatus = intent.getStringExtra("course_status")
        } catch (e: Exception) {

        }
    }

    /**
     * Add-note opens the dialog only after loadCourseNotes has delivered at least one response.
     * The method always returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.addNote -> {
                if (this::previousNote.isInitialized) {
                    showNoteDialog(previousNote)
                }
            }
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returning false in catalog mode means no options menu is shown, so notes are only reachable
     * for enrolled courses.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (intent.getStringExtra("course state") == "un enrolled") {
            return false
        } else {
            menuInflater.inflate(R.menu.course_details, menu)
            return super.onCreateOptionsMenu(menu)
        }
    }

    /**
     * The dialog cannot be cancelled from outside, so only the close icon or save dismisses it. An
     * existing note is pre-filled with the cursor at its end; otherwise the hint is shown.
     */
    private fun showNoteDialog(previousNote: String) {
        val layoutInflater = LayoutInflater.from(this)
        val dialogView = layoutInflater.inflate(R.layout.dialog_add_notes, null, false)
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setView(dialogView)
        alertDialogBuilder.setCancelable(false)
        val cancel = dialogView.findViewById<ImageView>(R.id.ivAddNotesClose)
        val tvNotes = dialogView.findViewById<TextView>(R.id.tv_notes)
        val notesEditText = dialogView.findViewById<EditText>(R.id.notestext)
        notesEditText.setMaxLines(Integer.MAX_VALUE)
        val submitBtn = dialogView.findViewById<TextView>(R.id.tvAddNotesSubmit)
        submitBtn.setBackground(Utils.changeColorDrawable(this, SharedPreferenceUtil.getBrandColor()))
        tvNotes.text = labelMap["notes"]
        submitBtn.text = labelMap["save_&_close"]
        if (previousNote.length > 0) {
            notesEditText.setText(previousNote)
            notesEditText.setSelection(previousNote.length)
        } else {
            notesEditText.setHint(labelMap["enternote_here"])
        }

        noteDialog = alertDialogBuilder.create()
        noteDialog.show()
        cancel.setOnClickListener {
            noteDialog.dismiss()
        }
        submitBtn.setOnClickListener {
            // Stores the trimmed text before saving, so reopening the dialog shows the new note
            // even when it was only queued offline.
            this.previousNote = notesEditText.text.toString().trim()
            saveNote(notesEditText.text.toString().trim())
            noteDialog.dismiss()
        }
    }

    /**
     * Copies the dialog's window attributes, widens them to match the parent and applies them
     * after show(). The transparent InsetDrawable leaves a 60-pixel margin on every side.
     */
    private fun showCourseInfoDialog(course: Course) {
        val dialog = CourseInforDetailsDialog(this, course, courseType,"")
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(colorDrawable, 60)
        dialog.getWindow()!!.setBackgroundDrawable(inset)
        dialog.show()
        dialog.window?.attributes = layoutParams
    }

    /**
     * ShareDialog calls back into one of these methods with the share text. Each target builds its
     * own Intent, and the dialog window is sized the same way as the course info dialog.
     */
    private fun showShareDialog(shareLink: String) {
        val dialog = ShareDialog(this,shareLink, object : ShareDialog.ShareAdapterListener {

            override fun shareEmail(shareString: String) {
                try {
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.data = Uri.parse("mailto:")
                    // Sends the message with no recipients. The subject is the name from whichever
                    // mode has loaded, using catalog details when they are initialized.
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>())
                    intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        if (this@CatalogLearningPathDetailActivity::catalogCourseDetail.isInitialized) catalogCourseDetail.name?.toString()
                        else courseDetails.courseDetails?.name?.toString()
                    )
                    intent.putExtra(Intent.EXTRA_TEXT, shareString)
                    startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(
                        this@CatalogLearningPathDetailActivity,
                        "Mail app not Installed in your mobile", Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun shareLink(shareString: String) {
                // Copies the share text as plain text, so pasting elsewhere gives the link.
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("label", shareString)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this@CatalogLearningPathDetailActivity, "Link is copied Successfully", Toast.LENGTH_LONG)
                    .show()
            }

            override fun linkedInLogin(shareString: String) {
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareString)
                var linkedinAppInstalled = false
                // Scans the apps that can receive plain-text ACTION_SEND and pins the intent to
                // the first package starting with "com.linkedin". If none matches, a toast appears
                // instead.
                val resolveInfoList = packageManager.queryIntentActivities(sharingIntent, 0)
                for (info in resolveInfoList) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.linkedin")
                    ) {
                        sharingIntent.setPackage(info.activityInfo.packageName)
                        linkedinAppInstalled = true
                        break
                    }
                }
                if (linkedinAppInstalled) {
                    startActivity(sharingIntent)
                } else {
                    Toast.makeText(
                        this@CatalogLearningPathDetailActivity,
                        "LinkedIn app not Insatlled in your mobile",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun shareFacebook(shareString: String) {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                // The same text goes in both title and body, and the intent is then pinned to the
                // first package matching the Facebook prefix.
                shareIntent.putExtra(Intent.EXTRA_TITLE, shareString)
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareString)


                var facebookAppInstalled = false
                val resolveInfoList = packageManager.queryIntentActivities(shareIntent, 0)
                for (info in resolveInfoList) {

                    if (info.activityInfo.packageName.toLowerCase()
                            .startsWith(FACEBOOK_PACKAGE_NAME)
                    ) {
                        shareIntent.setPackage(info.activityInfo.packageName)
                        facebookAppInstalled = true
                        break
                    }
                }
                if (facebookAppInstalled) {
                    startActivity(shareIntent)
                } else {
                    Toast.makeText(
                        this@CatalogLearningPathDetailActivity,
                        "Facebook app not Insatlled in your mobile",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun shareTwetter(shareString: String) {
                val tweetIntent = Intent(Intent.ACTION_SEND)
                tweetIntent.type = "text/plain"
                tweetIntent.putExtra(Intent.EXTRA_TEXT, shareString)

                // Same pattern as the LinkedIn case, matching on the Twitter package prefix.
                var twitterAppInstalled = false
                val resolveInfoList = packageManager.queryIntentActivities(tweetIntent, 0)
                for (info in resolveInfoList) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith(TWITTER_PACKAGE_NAME)) {
                        tweetIntent.setPackage(info.activityInfo.packageName)
                        twitterAppInstalled = true
                        break
                    }
                }
                if (twitterAppInstalled) {
                    startActivity(tweetIntent)
                } else {
                    Toast.makeText(
                        this@CatalogLearningPathDetailActivity,
                        "Twitter app not Insatlled in your mobile",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

        })
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(colorDrawable, 60)
        dialog.getWindow()!!.setBackgroundDrawable(inset)
        dialog.show()
        dialog.window?.attributes = layoutParams
    }

    /**
     * Builds the request body first, so the offline branch can store exactly what the online API
     * call would have sent.
     */
    private fun saveNote(notes: String) {
        val jsonObject = JSONObject()
        jsonObject.put("course_id", intent.getStringExtra("courseId"))
        jsonObject.put("note", notes)
        if (!this.isInternetAvailable()) {
            // Offline: queue the request and update the cached course details
            val realmObj = RealmDb()
            realmObj.saveApiRequest("/api/my_courses/update_note",
                AddNote::class.java, jsonObject)
            val cachedCourseDetail: com.prilatec.learninghub.models.coursedetails.CourseDetails? =
                realmObj.readRealmCourseDetail(
                    intent.getStringExtra("courseId") ?: "",
                    com.prilatec.learninghub.models.coursedetails.CourseDetails::class.java
                )
            // If nothing is cached for this course, the safe calls skip the patch.
            cachedCourseDetail?.addNote?.success = true
            cachedCourseDetail?.addNote?.note = notes
            cachedCourseDetail?.addNote?.courseId = intent.getStringExtra("courseId")
            if (cachedCourseDetail != null && cachedCourseDetail.addNote != null)
                cachedCourseDetail.addNote = cachedCourseDetail.addNote!!
            // Writes the patched details back only when the course id extra is present and
            // non-empty.
            if ((!intent.getStringExtra("courseId").isNullOrEmpty())) {
                realmObj.saveCourseDetails(
                    intent.getStringExtra("courseId") ?: "",
                    Gson().toJson(cachedCourseDetail),
                    com.prilatec.learninghub.models.coursedetails.CourseDetails::class.java
                )
            }
            // Returns without touching noteDialog, because the submit handler dismisses it right
            // after this call.
            return
        }

        // Online saving needs a non-empty course id. The observer dismisses the dialog only on
        // success, and noteResponse.success must be non-null.
        if ((!intent.getStringExtra("courseId").isNullOrEmpty()))
            courseDetailsViewModel.updateNotes(intent.getStringExtra("courseId") ?: "", notes)
                .observe(this, Observer { noteResponse ->
                    if (noteResponse != null && noteResponse.success!!) {
                        if(noteDialog.isShowing) {
                            noteDialog.dismiss()
                        }
                    }
                })
    }

    /**
     * Dispatches by view id. Ids not listed here are ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvCourseCertificate, R.id.tvCourseCertificateTablet -> {
                onCertificateClicked()
            }
            R.id.btnCourseStatus -> {
                enrollInLearningPath()
            }
            R.id.btnLPDetail -> {
                // Shows the catalog details when catalog mode loaded. Otherwise it falls back to
                // the nested enrolled details, and does nothing if those are null.
                if (this::catalogCourseDetail.isInitialized) {
                    val detailsDialog =
                        CourseDetailsDialog(this, catalogCourseDetail, "0")
                    val layoutParams = WindowManager.LayoutParams()
                    layoutParams.copyFrom(detailsDialog.window?.attributes)
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                    val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                    val inset = InsetDrawable(colorDrawable, 60)
                    detailsDialog.getWindow()!!.setBackgroundDrawable(inset)
                    detailsDialog.show()
                    detailsDialog.window?.attributes = layoutParams
                } else {
                    val courseDetail = courseDetails.courseDetails
                    if (courseDetail != null) {
                        val detailsDialog =
                            CourseDetailsDialog(this, courseDetail, "0")
                        val layoutParams = WindowManager.LayoutParams()
                        layoutParams.copyFrom(detailsDialog.window?.attributes)
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                        val inset = InsetDrawable(colorDrawable, 60)
                        detailsDialog.getWindow()!!.setBackgroundDrawable(inset)
                        detailsDialog.show()
                        detailsDialog.window?.attributes = layoutParams
                    }
                }
            }
        }
    }

    /**
     * Needs catalogCourseDetail, which only catalog mode sets. A non-null reply shows its message,
     * returns RESULT_OK to the caller and closes; a null reply only hides the progress indicator.
     */
    private fun enrollInLearningPath() {
        loadingProgressBar.showProgress()
        catalogViewModel.enrollLearningPathCourse(catalogCourseDetail.id!!).observe(this, Observer {
            loadingProgressBar.hideProgress()
            if (it != null) {
                Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    /**
     * Reads the device id and activity id when the body is built, so this must run before
     * preferences are cleared. Only a reply with login "0" clears the activity id and restarts at
     * the splash screen.
     */
    private fun callLogoutApi() {
        loadingProgressBar.showProgress()
        val jsonObject = JSONObject()
        jsonObject.put("device_id", SharedPreferenceUtil.readString("device_id"))
        jsonObject.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())
        navigationItemsViewModel.logoutUser(jsonObject).observe(this, Observer {
            loadingProgressBar.hideProgress()
            if (it?.login == "0") {
                SharedPreferenceUtil.saveUserActivityId("")
                startActivity(Intent(this, SplashScreenActivity::class.java))
                finish()
            }
        })
    }

    /**
     * OK works only online: it closes this dialog and calls logoutApp(false). Offline it shows a
     * toast and leaves the dialog open, since the dialog cannot be cancelled.
     */
    private fun showLogoutDialog(message: String?) {
        val view = layoutInflater.inflate(R.layout.simple_informative_dialog, null)
        val messageText = view.findViewById<TextView>(R.id.messageTextView)
        messageText.text = message
        val tvOk = view.findViewById<TextView>(R.id.okTextView)
        tvOk.text = labelMap["ok"]
        tvOk.setTextColor(brandColor)
        tvOk.setOnClickListener {
            if (this.isInternetAvailable()) {
                if (this::logoutDialog.isInitialized) {
                    if (logoutDialog.isShowing) {
                        logoutDialog.dismiss()
                    }
                }
                logoutApp(false)

            } else
                Toast.makeText(
                    this,
                    labelMap["functionality_not_available"],
                    Toast.LENGTH_SHORT
                ).show()
        }
        val builder = AlertDialog.Builder(this)
        builder.setTitle("")
        builder.setView(view)
        builder.setCancelable(false)
        logoutDialog = builder.create()
        logoutDialog.show()
    }


    /**
     * Opens an existing file. For example, if a missing ".../42.pdf" has an extension and
     * retryCount is 0, retryCount becomes 1 and the check repeats once; if the file is still
     * missing, the second pass shows "certificate_not_available". A path with no extension shows
     * the message at once.
     */
    private fun openCertificateFile(certificateFile: File) {
        if (certificateFile.exists()) {
            openPdfViewer(certificateFile.absolutePath)
        } else if (!TextUtils.isEmpty(FilenameUtils.getExtension(certificateFile.toString())) && retryCount == 0) {
            ++retryCount
            try {
                openCertificateFile(certificateFile)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            showMessage(labelMap!!["certificate_not_available"]!!)
        }
    }

    /**
     * The viewer reads the file path from the extra named by R.string.link.
     */
    private fun openPdfViewer(path: String) {

        val intent = Intent(this, OfflinePdfViewerActivity::class.java)
        intent.putExtra(getString(R.string.link), path)
        startActivity(intent)
    }


    /**
     * A certificateId of 9999999 selects the limitless branch. Both branches follow the same
     * pattern: online and present means delete and download again, offline and present means open
     * the local file, online and missing means download, and offline and missing shows nothing or
     * a message.
     */
    private fun onCertificateClicked() {
        retryCount = 0
        // The !! throws if the enrolled details have no certificateId, so the certificate button
        // relies on the same fields that made it visible.
        val isLimitless = courseDetails.courseDetails?.certificateId!! == 9999999
        if (!isLimitless) {
            // Non-limitless certificates live at folder/<courseCompletionId>.pdf, the same path
            // that save writes.
            val filePath = AbaraApp.folder + File.separator + courseDetails.courseCompletionId.toString() + ".pdf"
            val file = File(filePath)
            println("is limitless on click ${isLimitless}")
            if (file.exists() && this.isInternetAvailable()) {

                // deleteRecursively on a plain file removes it, so when online a fresh copy is
                // always downloaded instead of reusing the old one.
                file.deleteRecursively()

                if (!isLimitless)
                    requestCertificate(false)
                else
                    requestCertificate(true)
                return

            } else if (file.exists() && !this.isInternetAvailable()) {
                if (isLimitless) {
                    val realmObj = RealmDb()
                    val pdfViewerIntent = Intent(this, OfflinePdfViewerActivity::class.java)
                    pdfViewerIntent.putExtra(getString(R.string.link), realmObj.readLimitlessPath(courseDetails.courseCompletionId.toString()))
                    startActivity(pdfViewerIntent)
                    return

                } else if (!isLimitless) {
                    val intent = Intent(this, OfflinePdfViewerActivity::class.java)
                    intent.putExtra(getString(R.string.link), filePath)
                    startActivity(intent)
                    return
                }
            } else if (!file.exists() && this.isInternetAvailable()) {
                if (isLimitless) {
                    requestCertificate(true)
                } else {
                    requestCertificate(false)
                }
                return
            } else {
                println("certificate not available")
            }
        } else {
            // Limitless certificates have a path stored in Realm. If reading it fails, the path
            // stays empty, so File("") does not exist and the later branches decide what happens.
            var filePath = ""
            val realmObj = RealmDb()
            try {
                filePath = realmObj.readLimitlessPath(courseDetails.courseCompletionId.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val file = File(filePath)
            if (file.exists() && this.isInternetAvailable()) {
                file.deleteRecursively()
                if (!isLimitless)
                    requestCertificate(false)
                else
                    requestCertificate(true)
                return

            } else if (file.exists() && !this.isInternetAvailable()) {
                val intent = Intent(this, OfflinePdfViewerActivity::class.java)
                intent.putExtra(getString(R.string.link), filePath)
                startActivity(intent)
                return
            } else if (!file.exists() && this.isInternetAvailable()) {
                requestCertificate(true)
                return
            } else {
                println("certificate not available")
                // The message appears only for a stored path that is non-empty and has no
                // extension. An empty path, or one with an extension, shows nothing.
                if (filePath.isNotEmpty() && TextUtils.isEmpty(FilenameUtils.getExtension(filePath))) {
                    showMessage(labelMap!!["certificate_not_available"]!!)

                }
            }
        }
    }


    /**
     * The body carries the nested courseDetails.courseCompletionId, while the local file name uses
     * the top-level courseCompletionId. Non-limitless certificates come back as raw bytes;
     * limitless ones come through the view model.
     */
    private fun requestCertificate(isLimitless: Boolean) {

        val headers = HashMap<String, String>()
        headers["Authorization"] =
            SharedPreferenceUtil.readString("token_type") + " " + SharedPreferenceUtil.readString(
                "access_token"
            )
        headers["Content-Type"] = "application/json"
        val jsonObject = JSONObject()
        jsonObject.put("course_completion_id", courseDetails.courseDetails?.courseCompletionId)
        println("islimitless $isLimitless")
        loadingProgressBar.showProgress()

        if (!isLimitless) {
            postRequestForPdf(
                "${SharedPreferenceUtil.getBaseUrl()}/api/my_courses/view_certificate",
                jsonObject
            )
        } else {
            courseDetailsViewModel.viewCertificate(jsonObject).observe(this, Observer {
                loadingProgressBar.hideProgress()
                if (it != null) {
                    // On a true status, hands the certificate value and completion id to
                    // downloadFileandreturnPath and opens whatever path it returns.
                    if (it.status!!) {
                        openCertificateFile(
                            downloadFileandreturnPath(
                                it.certificate!!,
                                courseDetails.courseCompletionId.toString()
                            )
                        )
                    }
                }
            })
        }
    }

    /**
     * Adds lang_id to the caller's JSONObject, changing it in place, and posts with a bearer-style
     * Authorization header. Success saves the bytes and opens them, while errors only hide the
     * progress indicator.
     */
    fun postRequestForPdf(url: String, bodyParams: JSONObject) {
        loadingProgressBar.showProgress()
        bodyParams.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        val headers = HashMap<String, String>()
        headers["Authorization"] =
            SharedPreferenceUtil.readString("token_type") + " " + SharedPreferenceUtil.readString(
                "access_token"
            )
        headers["Content-Type"] = "application/json"
        val request = InputStreamVolleyRequest(Request.Method.POST,
            url,
            Response.Listener<ByteArray?> {
                Log.d("Response ", it.toString())
                println("Response $it")
                loadingProgressBar.hideProgress()
                Log.d("Response ", it.toString())
                println("Response $it")
                val filePath = save(it)
                println("#### Certificate Saved ####")
                openPdfViewer(filePath)
            },
            Response.ErrorListener {
                Log.d("Response ", it.toString())
                println("Error Response $it")
                loadingProgressBar.hideProgress()
            },
            headers,
            bodyParams)
        // With Volley's DefaultRetryPolicy the first attempt waits 15000 ms. The single retry
        // grows the timeout by 15000 × 1, to 30000 ms, so one request can take about 45 s before
        // it fails.
        request.retryPolicy = DefaultRetryPolicy(
            /* initialTimeoutMs = */
            15000,
            /* maxNumRetries = */
            1,
            /* backoffMultiplier = */
            1F
        )
        // Tagging with the URL lets these requests be cancelled together through cancelAll(url).
        request.tag = url
        // Without a connection nothing is queued, and only the progress indicator is hidden.
        if (Utils.isConnected(this))
            requestQueue.add(request)
        else
            loadingProgressBar.hideProgress()
    }


    /**
     * Each call writes the file named by the course completion id, as in
     * AbaraApp.folder/<courseCompletionId>.pdf, which onCertificateClicked looks up. A null
     * response makes write throw.
     */
    fun save(response: ByteArray?): String {
        val path = AbaraApp.folder + File.separator + courseDetails.courseCompletionId.toString() + ".pdf"
        val file = File(path)

        // FileOutputStream creates the file or truncates an existing one, so a new download
        // replaces the previous certificate of the same name.
        val fos = FileOutputStream(file)
        val bos = BufferedOutputStream(fos)

        bos.write(response)
        bos.flush()
        bos.close()
        return file.path
    }

    /**
     * A true status with login allowed and login "0" shows the logout prompt. Any other status, or
     * login not allowed, forces a logout. A null result only shows a service error.
     */
    fun updateLoginHistory() {

        navigationItemsViewModel.getLoginHistory().observe(this,
            { loginHistory ->
                if (loginHistory != null) {

                    if (loginHistory.status == true && loginHistory.isLoginAllowed) {
                        if (loginHistory.login == "0")
                            showLogoutDialog(loginHistory.message)

                    } else forceLogout()
                } else {
                    Toast.makeText(
                        this,
                        labelMap["the_service_is_currently_not_available"],
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    /**
     * Works only online. It clears push subscriptions, Realm and every preference, then opens the
     * splash screen with CLEAR_TASK and NEW_TASK so nothing remains on the back stack.
     */
    private fun forceLogout() {
        if (this.isInternetAvailable()) {
            clearPushSubscriptions()
            RealmDb().deleteRealmDatabases()

            OneSignal.setSubscription(false)
            SharedPreferenceUtil.remove("courses sort key")
            SharedPreferenceUtil.remove("catalog sort key")
            SharedPreferenceUtil.remove("base_url")
            SharedPreferenceUtil.remove("brand_color")
            SharedPreferenceUtil.remove("logged_in")
            SharedPreferenceUtil.clear()
            Toast.makeText(this, "Please enter valid portal code", Toast.LENGTH_SHORT)
                .show()

            val intent = Intent(this, SplashScreenActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        } else
            Toast.makeText(this, getString(R.string.internet_connection_required), Toast.LENGTH_SHORT).show()
    }

    /**
     * deleteInstanceId blocks on the network, so it runs on a new background thread. An
     * IOException there is only printed.
     */
    private fun clearPushSubscriptions() {
        OneSignal.setSubscription(false)
        FirebaseMessaging.getInstance().isAutoInitEnabled = false
        Thread(Runnable {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }).start()
    }

    /**
     * Reads the values to keep before anything is cleared. callLogoutApi also builds its request
     * body before clear(), and its reply arrives later through the observer.
     */
    fun logoutApp(isAuthentication: Boolean) {
        if ((this).isInternetAvailable()) {
            clearPushSubscriptions()
            RealmDb().deleteRealmDatabases()

            val baseUrl = SharedPreferenceUtil.getBaseUrl()
            val brandColor = SharedPreferenceUtil.getBrandColor()
            val userName = SharedPreferenceUtil.getUsername()

            val ssologinStatus = SharedPreferenceUtil.isSSOLoggedIn()
            val isSSOURLStatus = SharedPreferenceUtil.isSSOURL()
            callLogoutApi()

            OneSignal.setSubscription(false)
            SharedPreferenceUtil.clear()

            // Keep the portal settings across logout
            SharedPreferenceUtil.writeString("base_url", baseUrl)
            SharedPreferenceUtil.writeInt("brand_color", brandColor)
            SharedPreferenceUtil.setBool("logged_in", false)
            // A normal logout restores the earlier SSO flags and the username. An authentication
            // logout always marks the SSO URL as set and SSO login as cleared.
            if (!isAuthentication) {
                if (ssologinStatus) {
                    SharedPreferenceUtil.saveSSOLoginStatus(true)
                }
                if (isSSOURLStatus) {
                    SharedPreferenceUtil.saveSSOURLStatus(true)
                }
                if (!userName.isNullOrEmpty())
                    SharedPreferenceUtil.saveUserName(userName)
            } else {
                SharedPreferenceUtil.saveSSOURLStatus(true)
                SharedPreferenceUtil.saveSSOLoginStatus(false)
            }
        } else {
            Toast.makeText(this, getString(R.string.internet_connection_required), Toast.LENGTH_SHORT).show()
        }
    }
}
