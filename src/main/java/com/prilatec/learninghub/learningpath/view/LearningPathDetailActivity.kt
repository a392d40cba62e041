/*
 * Shows one learning path and the courses in it, in one of two modes chosen by the "course state"
 * intent extra: "un enrolled" loads catalog details through CatalogDetailsViewModel, and any other
 * value loads the user's own course details through CourseDetailsViewModel. onResume calls
 * loadCourseDetails, which creates the view models, wires the buttons and observes the chosen
 * LiveData. Its observer stores the reply in catalogCourseDetail or courseDetails and then calls
 * bindCourseDetails to fill the header, the progress bar and the course list. The click handlers,
 * dialogs, note saving and certificate download all read those two lateinit fields, so they need
 * the matching load to have finished first. Certificates arrive either as raw PDF bytes through a
 * Volley queue, which save writes to disk, or through the view model, and are then opened in
 * OfflinePdfViewerActivity.
 */
package com.prilatec.learninghub.learningpath.view

import android.annotation.SuppressLint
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
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.LearningPathDetailAdapter
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.catalog.viewmodels.CatalogDetailsViewModel
import com.prilatec.learninghub.catalog.viewmodels.CatalogViewModel
import com.prilatec.learninghub.classroom.view.CourseSessionListActivity
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.OfflinePdfViewerActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.AddNotesDialog
import com.prilatec.learninghub.dialogs.CourseDetailsDialog
import com.prilatec.learninghub.dialogs.CourseInforDetailsDialog
import com.prilatec.learninghub.dialogs.CourseRulesDialog
import com.prilatec.learninghub.dialogs.ShareDialog
import com.prilatec.learninghub.dialogs.UnEnrollDialog
import com.prilatec.learninghub.models.CourseRule
import com.prilatec.learninghub.models.catalogdetails.CatalogDetails
import com.prilatec.learninghub.models.catalogdetails.CourseDetails
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.coursedetails.AddNote
import com.prilatec.learninghub.models.mycourse.Course
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.setProgressbarStatus
import com.prilatec.learninghub.volley.InputStreamVolleyRequest
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.github.xizzhu.simpletooltip.ToolTip
import com.github.xizzhu.simpletooltip.ToolTipView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.onesignal.OneSignal
import de.hdodenhof.circleimageview.CircleImageView
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap
import java.util.Locale
import kotlin.io.deleteRecursively
import org.apache.commons.io.FilenameUtils
import org.json.JSONObject

/**
 * onClick dispatches by view id. loadCourseDetails registers it for btnLPDetail and
 * btnCourseStatus, and bindCourseDetails can later give btnCourseStatus a different listener.
 */
class LearningPathDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Filled from the "courseId" extra by loadCourseId. The note and detail loaders read that
     * extra again straight from the intent, so they don't depend on this field.
     */
    private var courseId: String? = null
    /**
     * Assigned only on the unenrolled load path, before bindCourseDetails runs. onClick and the
     * email share handler call isInitialized on it to tell which mode loaded.
     */
    private lateinit var catalogCourseDetail: CourseDetails
    private lateinit var catalogDetailsViewModel: CatalogDetailsViewModel
    private lateinit var catalogViewModel: CatalogViewModel
    private lateinit var coursePreRules: ArrayList<CourseRule>
    /**
     * openCertificate resets it to 0 on every attempt. openCertificateFile raises it to 1 on its
     * first miss, so each certificate attempt makes at most one extra check.
     */
    private var downloadRetryCount = 0
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    private lateinit var logoutDialog: Dialog
    /**
     * Null until getCourseNotes answers. loadNote turns a null note into "", so after the first
     * reply the notes dialog can open even when no note exists. While it is still null, both
     * add-note entry points do nothing.
     */
    private var previousNote: String? = null
    /**
     * Assigned only on the enrolled load path. bindCourseDetails, the rules dialog, certificate
     * handling and save read it with no isInitialized check, so they need that load to have
     * finished. Before then they throw UninitializedPropertyAccessException.
     */
    lateinit var courseDetails: com.prilatec.learninghub.models.coursedetails.CourseDetails
    lateinit var courseDetailsViewModel: CourseDetailsViewModel
    /**
     * Created in onCreate, before any load. Requests show it when they start, and their reply or
     * error callbacks hide it.
     */
    lateinit var loadingProgressBar: LoadingProgressBar

    /**
     * showShareDialog compares the Facebook and Twitter names as prefixes of the lowercased
     * package names of installed apps.
     */
    val FACEBOOK_PACKAGE_NAME = "com.facebook.katana"
    val LINEDIN_PACKAGE_NAME = "com.linkedin.android"
    val TWITTER_PACKAGE_NAME = "com.twitter.android"

    /**
     * applyCourseTypeStyle sets this to a localized label. The list click handlers then replace it
     * with a raw type value before opening the info dialog. Both tooltips show whatever it holds
     * at the moment of the click.
     */
    var courseType: String = ""
    /**
     * A percent held as a string, such as "50". The list row handlers set it from the row status.
     * The enrolled load sets it from the course or path completion percentage.
     * showCourseInfoDialog passes it on.
     */
    var progressBarPercentage: String = ""
    /**
     * Set only on the enrolled load path, to the learning path completion percentage, and passed
     * to CourseDetailsDialog. In unenrolled mode it stays "".
     */
    var dialogPercentage: String = ""
    /**
     * The deep link from whichever details reply loaded. The share handlers pass it to
     * ShareDialog, so before a load they share "".
     */
    var shareLink: String = ""

    /**
     * The Lazy object itself is kept so that onDestroy can call isInitialized on it. The property
     * delegated to it below can't report whether the queue exists.
     */
    private val requestQueueHolder = lazy {
        Volley.newRequestQueue(this@LearningPathDetailActivity)
    }
    private val requestQueue: RequestQueue by requestQueueHolder

    /**
     * Both rules handlers ignore the view and open the same dialog. They differ only in which FAB,
     * phone or tablet, registers them.
     */
    private fun onCourseRulesClicked(v: View) {
        showCourseRulesDialog()
    }

    private fun onCourseRulesTabletClicked(v: View) {
        showCourseRulesDialog()
    }

    /**
     * Opens the certificate for the enrolled course, preferring a fresh download while online and
     * falling back to a stored copy while offline. Limitless and ordinary certificates are found
     * differently: the ordinary ones by a fixed file name, the limitless ones by a path stored in
     * RealmDb.
     */
    private fun openCertificate() {
        downloadRetryCount = 0
        // isLimitless is true only when certificateId equals 9999999. If
        // courseDetails.courseDetails or its certificateId is null, the !! throws
        // NullPointerException before any file is checked.
        val isLimitless =
            courseDetails.courseDetails?.certificateId?.equals(9999999)!!
        if (!isLimitless) {
            // The file name is the course completion id plus ".pdf" inside AbaraApp.folder. save()
            // writes the same name, so a certificate downloaded once is found here later. For
            // example, completion id 42 gives <folder>/42.pdf.
            val pdfPath = AbaraApp.folder + File.separator + courseDetails.courseCompletionId + ".pdf"
            val file = File(pdfPath)
            println("is limitless on click $isLimitless")
            // Online with a stored copy, the copy is deleted and fetched again, so the viewer
            // shows the current certificate. Offline with a copy, that copy opens. Online without
            // a copy, it is fetched. Offline without one, only a log line is printed.
            if (file.exists() && isInternetAvailable(this)) {
                file.deleteRecursively()
                if (!isLimitless) {
                    requestCertificate(false)
                } else {
                    requestCertificate(true)
                }
            } else if (file.exists() && !isInternetAvailable(this)) {
                if (isLimitless) {
                    val realmDb = RealmDb()
                    val pdfViewerIntent =
                        Intent(this@LearningPathDetailActivity, OfflinePdfViewerActivity::class.java)
                    pdfViewerIntent.putExtra(
                        getString(R.string.link),
                        realmDb.readLimitlessPath(courseDetails.courseCompletionId.toString())
                    )
                    startActivity(pdfViewerIntent)
                } else {
                    val pdfViewerIntent =
                        Intent(this@LearningPathDetailActivity, OfflinePdfViewerActivity::class.java)
                    pdfViewerIntent.putExtra(getString(R.string.link), pdfPath)
                    startActivity(pdfViewerIntent)
                }
            } else if (!file.exists() && isInternetAvailable(this)) {
                if (!isLimitless) {
                    requestCertificate(false)
                } else {
                    requestCertificate(true)
                }
            } else {
                println("certificate not available")
            }
        } else {
            // For limitless certificates the local path is looked up in RealmDb by completion id.
            // A read error is printed and leaves link empty, and the empty link then counts as a
            // missing file below.
            var link = ""
            val realmDb = RealmDb()
            try {
                realmDb.readLimitlessPath(courseDetails.courseCompletionId.toString())
                    ?.let { link = it }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val fileToCheckLimitlessInternal = File(link)
            // Same four-way choice as for ordinary certificates. Here a stored copy opens from the
            // RealmDb path, and a fetch goes through the view model branch of requestCertificate.
            if (fileToCheckLimitlessInternal.exists() && isInternetAvailable(this)) {
                fileToCheckLimitlessInternal.deleteRecursively()
                if (!isLimitless) {
                    requestCertificate(false)
                } else {
                    requestCertificate(true)
                }
            } else if (fileToCheckLimitlessInternal.exists() && !isInternetAvailable(this)) {
                val pdfViewerIntent =
                    Intent(this, OfflinePdfViewerActivity::class.java)
                pdfViewerIntent.putExtra(getString(R.string.link), link)
                startActivity(pdfViewerIntent)
            } else if (!fileToCheckLimitlessInternal.exists() && isInternetAvailable(this)) {
                requestCertificate(true)
            } else {
                println("certificate not available")
                // Offline with no file, the not-available message appears only when a stored link
                // exists and has no file extension. For example, ".../cert" shows the message,
                // while ".../cert.pdf" or an empty link shows nothing.
                if (!TextUtils.isEmpty(link)) {
                    if (TextUtils.isEmpty(FilenameUtils.getExtension(link))) {
                        showMessage(getLabelMap()["certificate_not_available"]!!)
                    }
                }
            }
        }
    }

    /**
     * deleteInstanceId blocks on a network call, so unregisterPushNotifications runs this on a
     * separate thread. An IOException is only printed.
     */
    private fun deleteFirebaseInstanceId() {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Called by updateLoginHistory when the server refuses the session. Online, it stops push
     * delivery, deletes the Realm databases, wipes the stored preferences and restarts at the
     * splash screen. Offline, it only shows a toast and leaves the session in place.
     */
    private fun logoutAndRedirect() {
        if (isInternetAvailable(this)) {
            unregisterPushNotifications()
            val realmDb = RealmDb()
            realmDb.deleteRealmDatabases()
            OneSignal.setSubscription(false)
            SharedPreferenceUtil.remove("courses sort key")
            SharedPreferenceUtil.remove("catalog sort key")
            SharedPreferenceUtil.remove("base_url")
            SharedPreferenceUtil.remove("brand_color")
            SharedPreferenceUtil.remove("logged_in")
            SharedPreferenceUtil.clear()
            Toast.makeText(this, "Please enter valid portal code", Toast.LENGTH_SHORT).show()
            val splashScreen =
                Intent(this, SplashScreenActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back can't
            // return to this screen after logout.
            splashScreen.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(splashScreen)
            finish()
        } else {
            Toast.makeText(
                this,
                getString(R.string.internet_connection_required),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Every PDF launch in this class passes the file path under the R.string.link extra key. The
     * path is passed as given, null included.
     */
    private fun openOfflinePdf(path: String?) {
        val pdfViewerIntent =
            Intent(this, OfflinePdfViewerActivity::class.java)
        pdfViewerIntent.putExtra(getString(R.string.link), path)
        startActivity(pdfViewerIntent)
    }

    @SuppressLint("SetTextI18n")
    private fun bindCourseDetails(courseDetailsMain: Any) {
        if (intent.getStringExtra("course state") == "un enrolled") {
            findViewById<FloatingActionButton>(R.id.fabShareTablet)
                .setOnClickListener { v -> onUnenrolledShareTabletClicked(this, v) }
            findViewById<FloatingActionButton>(R.id.fabShare)
                .setOnClickListener { v -> onUnenrolledShareClicked(this, v) }
            val llm = LinearLayoutManager(this)

            // The unenrolled list only reacts to a row tap, which opens the info dialog. Its
            // enroll, info and admin-request callbacks do nothing.
            findViewById<RecyclerView>(R.id.recyclerViewLPCourses).apply {
                layoutManager = llm
                adapter = LearningPathDetailAdapter(
                    (courseDetailsMain as CatalogDetails).learningPathCourseList,
                    courseDetailsMain.courseId!!,
                    this@LearningPathDetailActivity,
                    labelMap,
                    intent.getStringExtra("course state") ?: "",
                    object :
                        LearningPathDetailAdapter.LearningPathDetailAdapterListener {
                        override fun enrollButtonClicked(course: Course) {

                        }

                        override fun onCourseClicked(course: Course) {
                            // Maps the row status through its string form: "2.0" and "3.0" give
                            // "100", "1.0" gives "50", and any other value gives "0". For example,
                            // status 1.0 becomes "1.0", which gives "50", and showCourseInfoDialog
                            // then passes that to the dialog.
                            progressBarPercentage = when (course.status.toString()) {
                                "3.0",
                                "2.0" -> {
                                    "100"
                                }
                                "1.0" -> {
                                    "50"
                                }
                                else -> {
                                    "0"
                                }
                            }
                            // course.type!! throws when the row has no type. courseType has to be
                            // set before showCourseInfoDialog, because that method reads the field
                            // rather than taking it as an argument.
                            courseType = course.type!!.toString()
                            showCourseInfoDialog(course)
                        }

                        override fun showCourseInfo(course: Course) {

                        }

                        override fun showAdminRequestDialog(course: Course) {

                        }
                    })
            }
            // Reads catalogCourseDetail.type, so loadCourseDetails has to assign
            // catalogCourseDetail before calling bindCourseDetails.
            applyCourseTypeStyle(catalogCourseDetail.type)
            // The font is loaded from assets again on every bind. The phone tooltip's click
            // listener captures it.
            val myCoustomFont =
                Typeface.createFromAsset(assets, "font/montserrat_regular.ttf");

            findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseType)
                .setOnClickListener {
                    showCourseTypeTooltip(this, myCoustomFont, it)
                }

            findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseTypeTablet)
                .setOnClickListener {
                    showCourseTypeTooltipTablet(this, it)
                }
            // The thumbnail loads into imgLPCourse with a gray placeholder and a cross-fade. The
            // !! throws when the catalog reply has no courseDetails.
            Glide.with(this)
                .applyDefaultRequestOptions(
                    GlideImageHelper.getInstance().getDefaultRequestOptions(
                        R.color.colorGrayBg,
                        R.color.colorGrayBg
                    )
                )
                .load(
                    (courseDetailsMain as CatalogDetails).courseDetails!!.courseThum
                )
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(findViewById<ImageView>(R.id.imgLPCourse))

            findViewById<TextView>(R.id.txtCourseName).text =
                (courseDetailsMain as CatalogDetails).courseDetails!!.name.toString()
        } else {
            findViewById<FloatingActionButton>(R.id.fabShareTablet)
                .setOnClickListener { v -> onShareTabletClicked(this@LearningPathDetailActivity, v) }
            findViewById<FloatingActionButton>(R.id.fabShare)
                .setOnClickListener { v -> onShareClicked(this@LearningPathDetailActivity, v) }

            // The certificate flags are only read here; nothing is shown for them
            val hasNoCertificate =
                courseDetails.courseDetails?.certificateId?.equals(0)!!
            if (!hasNoCertificate) {
                courseDetails.enableCertificateButton?.equals("yes", ignoreCase = true)!!
            }

            // description!! throws when the description is null. Legacy mode puts a blank line
            // between block elements of the HTML.
            findViewById<TextView>(R.id.txtDescriptionDetail).text =
                HtmlCompat.fromHtml(
                    courseDetails.courseDetails?.description!!,
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            val progressbar = findViewById<ProgressBar>(R.id.progressbar)
            progressbar.visibility = View.VISIBLE
            // The same object as courseDetails, cast from the argument.
            // lpCourseCompletionPercentage must be an integer string such as "40", or toInt throws
            // NumberFormatException.
            val details = courseDetailsMain as com.prilatec.learninghub.models.coursedetails.CourseDetails
            progressbar.progress =
                details.lpCourseCompletionPercentage!!.toInt()
            // Gives the progress bar's background layer a 2-pixel brand-color stroke.
            // loadCourseDetails runs its status coloring after this bind, so a known status color
            // replaces it.
            val layerDrawable = progressbar.progressDrawable as LayerDrawable
            val gradientDrawable: GradientDrawable =
                layerDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
            gradientDrawable.setStroke(2, brandColor)
            applyCourseTypeStyle(courseDetails.courseDetails?.type)
            val myCoustomFont =
                Typeface.createFromAsset(assets, "font/montserrat_regular.ttf");
            findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseType)
                .setOnClickListener {
                    showCourseTypeTooltip(this, myCoustomFont, it)
                }

            findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseTypeTablet)
                .setOnClickListener {
                    showCourseTypeTooltipTablet(this, it)
                }

            val progressLayer =
                layerDrawable.findDrawableByLayerId(android.R.id.progress)
            // SRC_IN keeps the shape of the progress layer and fills it with the brand color.
            progressLayer.colorFilter =
                PorterDuffColorFilter(SharedPreferenceUtil.brandColor, PorterDuff.Mode.SRC_IN)


            val llm = LinearLayoutManager(this)

            findViewById<RecyclerView>(R.id.recyclerViewLPCourses).apply {
                layoutManager = llm
                adapter = LearningPathDetailAdapter(
                    details.learningPathCourseList,
                    details.courseDetails!!.courseId!!,
                    this@LearningPathDetailActivity,
                    labelMap,
                    intent.extras?.getString("course state") ?: "",
                    object :
                        LearningPathDetailAdapter.LearningPathDetailAdapterListener {
                        override fun enrollButtonClicked(course: Course) {
                            // Only types "1" and "2" open CourseSessionListActivity, with the
                            // course model and is_re_enroll set to true. For any other type the
                            // enroll callback does nothing.
                            if(course.type=="1" || course.type=="2") {
                                val intent = Intent(this@LearningPathDetailActivity,CourseSessionListActivity::class.java)
                                intent.putExtra("course_model", course)
                                intent.putExtra("is_re_enroll", true)
                                startActivity(intent)
                            }
                        }

                        override fun onCourseClicked(course: Course) {
                            // In this list, courseType comes from the learning path itself, not
                            // from the row that was tapped.
                            courseType =
                                details.courseDetails!!.type!!.toString()
                            // As in the unenrolled list, 2.0 and 3.0 (completed) map to "100".
                            progressBarPercentage =
                                when (course.status.toString()) {
                                    "3.0",
                                    "2.0" -> {
                                        "100"
                                    }
                                    "1.0" -> {
                                        "50"
                                    }
                                    else -> {
                                        "0"
                                    }
                                }
                            showCourseInfoDialog(course)
                        }

                        override fun showCourseInfo(course: Course) {

                        }

                        override fun showAdminRequestDialog(course: Course) {

                        }
                    })
            }

            Glide.with(this)
                .applyDefaultRequestOptions(
                    GlideImageHelper.getInstance().getDefaultRequestOptions(
                        R.color.colorGrayBg,
                        R.color.colorGrayBg
                    )
                )
                .load(
                    details.courseDetails!!.courseThum
                )
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(findViewById<ImageView>(R.id.imgLPCourse))

            findViewById<TextView>(R.id.txtCourseName).text =
                details.courseDetails!!.name.toString()

            //Unenroll Button
            when (details.courseDetails?.unenrollBtn) {
                1 -> {
                    findViewById<Button>(R.id.btnCourseStatus).visibility = View.VISIBLE
                    findViewById<Button>(R.id.btnCourseStatus).text =
                        getLabelMap()["unenroll"]
                    findViewById<Button>(R.id.btnCourseStatus).background.setTint(brandColor)
                    findViewById<Button>(R.id.btnCourseStatus)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_renroll,
                            0,
                            0,
                            0
                        )
                    // This replaces the onClick listener that loadCourseDetails registered, so in
                    // enrolled mode the button unenrolls rather than calling enrollCourse.
                    findViewById<Button>(R.id.btnCourseStatus).setOnClickListener { view ->
                        onUnenrollClicked(
                            this@LearningPathDetailActivity,
                            courseDetailsMain,
                            view
                        )
                    }
                }
                0, 2 -> {
                    findViewById<Button>(R.id.btnCourseStatus).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sharing needs a network. Offline, the localized not-available label is shown, and the !!
     * throws if the label map lacks that key. Online, ShareDialog opens with the current
     * shareLink.
     */
    private fun onShareTabletClicked(activity: LearningPathDetailActivity, view: View) {
        if (!isInternetAvailable(activity)) {
            activity.showMessage(activity.getLabelMap()["functionality_not_available"]!!)
        } else {
            activity.showShareDialog(activity.shareLink)
        }
    }

    private fun onShareClicked(activity: LearningPathDetailActivity, view: View) {
        if (!isInternetAvailable(activity)) {
            activity.showMessage(activity.getLabelMap()["functionality_not_available"]!!)
        } else {
            activity.showShareDialog(activity.shareLink)
        }
    }

    /**
     * The unenrolled share entry points just forward to the enrolled ones. Both paths read
     * shareLink, which either load fills.
     */
    private fun onUnenrolledShareTabletClicked(activity: LearningPathDetailActivity, view: View) {
        onShareTabletClicked(activity, view)
    }

    private fun onUnenrolledShareClicked(activity: LearningPathDetailActivity, view: View) {
        onShareClicked(activity, view)
    }

    /**
     * Phone tooltip anchored to fabCourseType, whichever view was clicked. It uses 35-unit text,
     * 8-pixel padding and corners, and shows courseType as it stands at the moment of the click.
     */
    private fun showCourseTypeTooltip(activity: LearningPathDetailActivity, myCoustomFont: Typeface, view: View) {
        val toolTip = ToolTip.Builder()
            .withTextSize(35F)
            .withText(activity.courseType)
            .withBackgroundColor(ContextCompat.getColor(activity,R.color.chartGray))
            .withTextColor(ContextCompat.getColor(activity,R.color.white))
            .withPadding(8, 8, 8, 8)
            .withTypeface(myCoustomFont)
            .withCornerRadius(8F)
            .build()
        val contentView: ToolTipView =ToolTipView.Builder(activity)
            .withAnchor(activity.findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseType))
            .withToolTip(toolTip)
            .withGravity(Gravity.END)
            .build()
        contentView.show()
    }

    /**
     * Tablet tooltip built from layout_tooltip. Its simpletooltip_text view is looked up after
     * build() and given courseType before show(), so the text is current when it appears.
     */
    private fun showCourseTypeTooltipTablet(activity: LearningPathDetailActivity, view: View) {
        val tooltip = SimpleTooltip.Builder(activity)
            .anchorView(activity.findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseTypeTablet))
            .gravity(Gravity.END)
            .animated(false)
            .textColor(R.color.white)
            .transparentOverlay(false)
            .ignoreOverlay(true)
            .showArrow(false)
            .animated(false)
            .contentView(R.layout.layout_tooltip)
            .backgroundColor(ContextCompat.getColor(activity, R.color.white))
            .transparentOverlay(false)
            .build()
        val textView = tooltip.findViewById<TextView>(R.id.simpletooltip_text)

        textView.text = activity.courseType

        tooltip.show()
    }

    /**
     * courseDetailsMain must be the enrolled CourseDetails. The id handed to the dialog is the
     * path's courseId from the reply, not the intent extra.
     */
    private fun onUnenrollClicked(activity: LearningPathDetailActivity, courseDetailsMain: Any, view: View) {
        if (isInternetAvailable(activity)) {
            activity.showUnEnrollDialog((courseDetailsMain as com.prilatec.learninghub.models.coursedetails.CourseDetails).courseDetails!!.courseId)
        } else {
            activity.showMessage(activity.getLabelMap()["functionality_not_available"]!!)
        }
    }

    /**
     * Error listener for the PDF download. It logs the error and hides the spinner that
     * postRequestForPdf showed, and the user sees no message.
     */
    private fun logVolleyError(activity: LearningPathDetailActivity, e: VolleyError) {
        Log.d("Response ", e.toString())
        println("Error Response $e")
        activity.loadingProgressBar.hideProgress()
    }

    /**
     * Type codes "0" to "3" set the icon, background tint and courseType label for both the phone
     * and the tablet course-type FAB. setupFabMenus decides which of the two is visible. The phone
     * FAB tint comes from a per-type preference key, and the tablet FAB tint comes from
     * "classroom_color" in every branch. Any other type, null included, changes nothing.
     */
    private fun applyCourseTypeStyle(type: String?) {
        when (type) {
            "0" -> {
                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseType)
                    .setImageResource(R.drawable.ic_elearning)
                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseType)
                    .backgroundTintList = ColorStateList.valueOf(SharedPreferenceUtil.getInt("elearning_color"))

                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseTypeTablet)
                    .setImageResource(R.drawable.ic_elearning)
                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseTypeTablet)
                    .backgroundTintList =
                    ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color"))
                courseType = getLabelMap()["elearning"].toString()
            }
            "1" -> {
                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseType)
                    .setImageResource(R.drawable.ic_classroom)
                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseType)
                    .backgroundTintList =
                    ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color"))

                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseTypeTablet)
                    .setImageResource(R.drawable.ic_classroom)
                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseTypeTablet)
                    .backgroundTintList =
                    ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color"))
                courseType = getLabelMap()["classroom"].toString()
            }
            "2" -> {
                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseType)
                    .setImageResource(R.drawable.ic_webinar)
                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseType)
                    .backgroundTintList =
                    ColorStateList.valueOf(SharedPreferenceUtil.getInt("webinar_color"))

                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseTypeTablet)
                    .setImageResource(R.drawable.ic_webinar)
                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseTypeTablet)
                    .backgroundTintList =
                    ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color"))
                courseType = getLabelMap()["webinar"].toString()
            }
            "3" -> {


                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseType)
                    .setImageResource(R.drawable.ic_learningpath)
                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseType)
                    .backgroundTintList =
                    ColorStateList.valueOf(SharedPreferenceUtil.getInt("learning path color"))

                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseTypeTablet)
                    .setImageResource(R.drawable.ic_learningpath)
                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseTypeTablet)
                    .backgroundTintList =
                    ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color"))
                courseType = getLabelMap()["lear_path"].toString()
            }
        }
    }

    /**
     * R.bool.portrait_only separates phone layouts from tablet layouts. When it is true, the phone
     * FAB menu and course-type FAB show and the screen is locked to portrait. When it is false,
     * the tablet versions show. Every other phone and tablet pair of controls in this class
     * follows the same flag.
     */
    private fun setupFabMenus() {
        if (resources.getBoolean(R.bool.portrait_only)) {
            findViewById<FloatingActionMenu>(R.id.fabMenuTablet).visibility =
                View.GONE
            findViewById<FloatingActionMenu>(R.id.fabMenu).visibility =
                View.VISIBLE
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseType).visibility =
                View.VISIBLE
            findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseTypeTablet).visibility =
                View.GONE
        } else {
            findViewById<FloatingActionMenu>(R.id.fabMenu).visibility =
                View.GONE
            findViewById<FloatingActionMenu>(R.id.fabMenuTablet).visibility =
                View.VISIBLE

            findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseType).visibility =
                View.GONE
            findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseTypeTablet).visibility =
                View.VISIBLE
        }

        if (resources.getBoolean(R.bool.portrait_only)) {
            findViewById<FloatingActionMenu>(R.id.fabMenu) .setIconAnimated(false)
            findViewById<FloatingActionMenu>(R.id.fabMenu) .setMenuButtonColorNormal(brandColor)
            // On each toggle the menu icon switches to close when open and back to more when
            // closed. It is tinted white after the image is set.
            findViewById<FloatingActionMenu>(R.id.fabMenu).setOnMenuToggleListener { opened ->
                findViewById<FloatingActionMenu>(R.id.fabMenu).menuIconView.setImageResource(if (opened) R.drawable.ic_close_large else R.drawable.ic_more)
                findViewById<FloatingActionMenu>(R.id.fabMenu).menuIconView.setColorFilter(
                    ContextCompat.getColor(this@LearningPathDetailActivity, R.color.white))
            }
        } else {
            findViewById<FloatingActionMenu>(R.id.fabMenuTablet).setIconAnimated(false)
            findViewById<FloatingActionMenu>(R.id.fabMenuTablet).setMenuButtonColorNormal(brandColor)
            findViewById<FloatingActionMenu>(R.id.fabMenuTablet).setOnMenuToggleListener { opened ->
                findViewById<FloatingActionMenu>(R.id.fabMenuTablet).menuIconView.setImageResource(if (opened) R.drawable.ic_close_large else R.drawable.ic_more)
                findViewById<FloatingActionMenu>(R.id.fabMenuTablet).menuIconView.setColorFilter(
                    ContextCompat.getColor(this@LearningPathDetailActivity, R.color.white))
            }
        }
    }

    private fun loadCourseId() {
        courseId = intent.getStringExtra("courseId")
    }

    /**
     * saveNote runs from the dialog's callback with the entered text. Like the other dialogs here,
     * the full-width, wrap-height layout params are applied to the window after show(). The
     * transparent InsetDrawable leaves a 60-pixel margin on every side.
     */
    private fun showAddNotesDialog(previousNote: String) {
        var addNotesDialog: AddNotesDialog? = null
        addNotesDialog = AddNotesDialog(this, previousNote,
            object : AddNotesDialog.AddNotesAdapterListener {
                override fun addNotes(notes: String) {
                    saveNote(notes)
                }
            })
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(addNotesDialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // set background transparent
        val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
        addNotesDialog.window!!.setBackgroundDrawable(inset)
        addNotesDialog.show()
        addNotesDialog.window?.attributes = lp
    }

    /**
     * Reads courseType and progressBarPercentage when it is called, so callers set both first, as
     * the list row handlers do.
     */
    private fun showCourseInfoDialog(course: Course) {
        val courseInfoDialog: Dialog =
            CourseInforDetailsDialog(
                this,
                course,
                this.courseType,
                this.progressBarPercentage
            )
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(courseInfoDialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // set background transparent
        val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
        courseInfoDialog.window!!.setBackgroundDrawable(inset)
        courseInfoDialog.show()
        courseInfoDialog.window?.attributes = lp
    }

    /**
     * Passes the enrolled courseDetails. Only the rules FABs reach this, and they are shown only
     * when courseDetailsRules is non-empty.
     */
    private fun showCourseRulesDialog() {
        val courseRulesDialog: Dialog =
            CourseRulesDialog(this, courseDetails)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(courseRulesDialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // set background transparent
        val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
        courseRulesDialog.window!!.setBackgroundDrawable(inset)
        courseRulesDialog.show()
        courseRulesDialog.window?.attributes = lp
    }

    /**
     * Each share target builds a text/plain ACTION_SEND and searches the apps able to handle it
     * for a package name with the target's prefix. The first match is pinned with setPackage, so
     * that app opens directly and no chooser appears. When nothing matches, a toast appears and no
     * activity starts.
     */
    private fun showShareDialog(shareLink: String) {
        var shareDialog: ShareDialog? = null
        shareDialog = ShareDialog(this, shareLink,
            object : ShareDialog.ShareAdapterListener {
                override fun shareFacebook(message: String) {
                    val i = Intent(Intent.ACTION_SEND)
                    i.type = "text/plain"
                    i.putExtra(Intent.EXTRA_TITLE, message)
                    i.putExtra(Intent.EXTRA_TEXT, message)
                    var facebookAppFound = false
                    val matches =
                        packageManager.queryIntentActivities(i, 0)
                    for (info in matches) {
                        // The package name is lowercased before the prefix test, so the comparison
                        // ignores case differences in the installed name.
                        if (info.activityInfo.packageName.lowercase(Locale.getDefault()).startsWith(
                                FACEBOOK_PACKAGE_NAME
                            )) {
                            i.setPackage(info.activityInfo.packageName)
                            facebookAppFound = true
                            break
                        }
                    }
                    if (facebookAppFound) startActivity(i) else Toast.makeText(
                        this@LearningPathDetailActivity,
                        "Facebook app not Insatlled in your mobile",
                        Toast.LENGTH_LONG
                    ).show()
                }

                // ACTION_SENDTO with a bare "mailto:" URI is handled only by mail apps. When none
                // is installed, startActivity throws and the catch shows a toast. The subject is
                // the catalog name in unenrolled mode and the enrolled course name otherwise.
                override fun shareEmail(message: String) {
                    try {
                        val emailIntent = Intent(Intent.ACTION_SENDTO)
                        emailIntent.data = Uri.parse("mailto:")
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>())
                        emailIntent.putExtra(
                            Intent.EXTRA_SUBJECT,
                            if (this@LearningPathDetailActivity::catalogCourseDetail.isInitialized) catalogCourseDetail.name?.toString()
                            else courseDetails.courseDetails?.name?.toString()
                        )
                        emailIntent.putExtra(Intent.EXTRA_TEXT, message)
                        startActivity(emailIntent)
                    } catch (e: Exception) {
                        Toast.makeText(
                            this@LearningPathDetailActivity,
                            "Mail app not Installed in your mobile",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                // Copies the message as plain text to the system clipboard and confirms with a
                // long toast. This works offline too, although the share buttons only open the
                // dialog while online.
                override fun shareLink(message: String) {
                    val clipboard =
                        getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("label", message)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(
                        this@LearningPathDetailActivity,
                        "Link is copied Successfully",
                        Toast.LENGTH_LONG
                    ).show()
                }

                override fun linkedInLogin(message: String) {
                    val i = Intent(Intent.ACTION_SEND)
                    i.type = "text/plain"
                    i.putExtra(Intent.EXTRA_TEXT, message)
                    var linkedInAppFount = false
                    val matches =
                        packageManager.queryIntentActivities(i, 0)
                    for (info in matches) {
                        if (info.activityInfo.packageName.lowercase(Locale.getDefault()).startsWith(
                                "com.linkedin"
                            )) {
                            i.setPackage(info.activityInfo.packageName)
                            linkedInAppFount = true
                            break
                        }
                    }
                    if (linkedInAppFount) startActivity(i) else Toast.makeText(
                        this@LearningPathDetailActivity,
                        "LinkedIn app not Insatlled in your mobile",
                        Toast.LENGTH_LONG
                    ).show()
                }

                override fun shareTwetter(message: String) {
                    val i = Intent(Intent.ACTION_SEND)
                    i.type = "text/plain"
                    i.putExtra(Intent.EXTRA_TEXT, message)
                    var twitterAppFound = false
                    val matches =
                        packageManager.queryIntentActivities(i, 0)
                    for (info in matches) {
                        if (info.activityInfo.packageName.lowercase(Locale.getDefault()).startsWith(
                                TWITTER_PACKAGE_NAME
                            )) {
                            i.setPackage(info.activityInfo.packageName)
                            twitterAppFound = true
                            break
                        }
                    }
                    if (twitterAppFound) startActivity(i) else Toast.makeText(
                        this@LearningPathDetailActivity,
                        "Twitter app not Insatlled in your mobile",
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(shareDialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // set background transparent
        val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
        shareDialog.window!!.setBackgroundDrawable(inset)
        shareDialog.show()
        shareDialog.window?.attributes = lp
    }

    /**
     * Offline, the unenroll request is queued through saveApiRequest and the screen finishes at
     * once as if it had succeeded. Online, it waits for the server. In both cases a success
     * returns RESULT_OK with unenrolled set to true for the calling screen.
     */
    private fun showUnEnrollDialog(courseId: String?) {
        var unEnrollDialog: Dialog? = null
        unEnrollDialog = UnEnrollDialog(this,
            object : UnEnrollDialog.UnEnrollDialogListener {
                override fun unEnrollCourse(dialog: UnEnrollDialog) {
                    loadingProgressBar.showProgress()
                    if (!isInternetAvailable(this@LearningPathDetailActivity)) {
                        courseDetailsViewModel.saveApiRequest(courseId!!)
                        loadingProgressBar.hideProgress()
                        dialog.dismiss()
                        val resultIntent = Intent()
                        resultIntent.putExtra("unenrolled", true)
                        setResult(RESULT_OK, resultIntent)
                        finish()
                    } else {
                        // A null reply or a status other than true hides the spinner but leaves
                        // the dialog open and shows no message.
                        courseDetailsViewModel.unEnroll(courseId!!)
                            .observe(this@LearningPathDetailActivity, Observer { unEnroll ->
                                loadingProgressBar.hideProgress()
                                if (unEnroll != null && unEnroll.status == true) {
                                    dialog.dismiss()
                                    val resultIntent = Intent()
                                    resultIntent.putExtra("unenrolled", true)
                                    setResult(RESULT_OK, resultIntent)
                                    finish()
                                    Toast.makeText(
                                        this@LearningPathDetailActivity,
                                        unEnroll.message,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            })
                    }
                }
            })
        unEnrollDialog.show()
        // The dialog width is set to match the screen after show(). Setting it earlier is replaced
        // by the dialog's own layout when it appears.
        unEnrollDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Offline, the note request is queued under /api/my_courses/update_note and the cached course
     * detail is patched so the note shows offline. A cached record without an addNote gets one.
     */
    private fun saveNote(note: String) {
        val obj = JSONObject()
        // course_id comes from the intent extra, not from the loaded details, so a note can be
        // saved whatever the load state.
        obj.put("course_id", intent.getStringExtra("courseId"))
        obj.put("note", note)
        if (!isInternetAvailable(this)) {
            val realmDb = RealmDb()
            realmDb.saveApiRequest(
                "/api/my_courses/update_note",
                AddNote::class.java,
                obj
            )
            // The cached detail is read back, its addNote is patched with the new text, and the
            // whole object is written again as JSON under the same course id.
            val savedResponse = realmDb.readRealmCourseDetail(
                intent.getStringExtra("courseId") ?: "",
                com.prilatec.learninghub.models.coursedetails.CourseDetails::class.java
            )
            val addNote =
                savedResponse?.addNote ?: AddNote()
            addNote.success = true
            addNote.note = note
            addNote.courseId = intent.getStringExtra("courseId")
            savedResponse?.addNote = addNote
            // Without a courseId extra, the queued request is still kept but the cached detail is
            // not rewritten.
            if (!intent.getStringExtra("courseId").isNullOrEmpty()
            ) {
                realmDb.saveCourseDetails(
                    intent.getStringExtra("courseId") ?: "",
                    Gson().toJson(savedResponse),
                    com.prilatec.learninghub.models.coursedetails.CourseDetails::class.java
                )
            }
        } else {
            if (!intent.getStringExtra("courseId").isNullOrEmpty()
            ) {
                // Online, the note goes to the server through the view model. previousNote isn't
                // updated here, so the next add-note click has to fetch it again through loadNote.
                courseDetailsViewModel.updateNotes(
                    intent.getStringExtra("courseId") ?: "",
                    note
                )
                    .observe(this, Observer { addNote ->
                        if (addNote != null) {
                            addNote.success!!
                        }
                    })
            }
        }
    }

    /**
     * Enrolls in the catalog learning path, so it needs the unenrolled load to have set
     * catalogCourseDetail, and the !! throws on a null id. Any non-null reply, success or not,
     * shows its message and finishes with RESULT_OK. A null reply only hides the spinner.
     */
    private fun enrollCourse() {
        loadingProgressBar.showProgress()
        catalogViewModel.enrollLearningPathCourse(catalogCourseDetail.id!!)
            .observe(this, object : Observer<Condition?> {
                override fun onChanged(condition: Condition?) {
                    loadingProgressBar.hideProgress()
                    if (condition != null) {

                        Toast.makeText(
                            this@LearningPathDetailActivity,
                            condition.message.toString(), Toast.LENGTH_SHORT
                        ).show()
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            })
    }

    /**
     * Sends device_id and user_activity_id. Any reply hides the spinner. Only login "0" clears the
     * activity id and starts the splash screen.
     */
    private fun logoutUser() {
        loadingProgressBar.showProgress()
        val obj = JSONObject()
        obj.put("device_id", SharedPreferenceUtil.readString("device_id"))
        obj.put("user_activity_id", SharedPreferenceUtil.userActivityId)
        navigationItemsViewModel.logoutUser(obj)
            .observe(this, Observer { loginHistory ->
                loadingProgressBar.hideProgress()
                if (loginHistory?.login == "0") {

                    SharedPreferenceUtil.saveUserActivityId("")
                    startActivity(
                        Intent(
                            this@LearningPathDetailActivity,
                            SplashScreenActivity::class.java
                        )
                    )
                    finish()
                }
            })
    }

    /**
     * An existing file is opened at once. A missing file whose name has an extension, while
     * downloadRetryCount is still zero, increments it and checks the same path once more. Any
     * other case shows the not-available message.
     */
    private fun openCertificateFile(certificateFile: File) {
        if (certificateFile.exists()) {
            openOfflinePdf(certificateFile.absolutePath)
        } else if (!TextUtils.isEmpty(FilenameUtils.getExtension(certificateFile.toString())) && downloadRetryCount == 0) {
            downloadRetryCount++
            try {
                openCertificateFile(certificateFile)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            showMessage(getLabelMap()["certificate_not_available"]!!)
        }
    }

    /**
     * OneSignal and Firebase auto-init are switched off on the calling thread. Deleting the
     * instance id runs on a new thread so the logout flow doesn't wait for that network call.
     */
    private fun unregisterPushNotifications() {
        OneSignal.setSubscription(false)
        FirebaseMessaging.getInstance().isAutoInitEnabled = false
        Thread {
            deleteFirebaseInstanceId()
        }.start()
    }

    /**
     * The dialog can't be cancelled, so OK is the only way out, and OK acts only while online.
     * Offline it shows a toast and the dialog stays. The dialog is kept in logoutDialog so the OK
     * handler can dismiss it before logoutApp(false).
     */
    private fun showLogoutDialog(message: String?) {
        val view: View = layoutInflater.inflate(R.layout.simple_informative_dialog, null)
        val messageTextView =
            view.findViewById<TextView>(R.id.messageTextView)
        messageTextView.text = message
        val okTextView = view.findViewById<TextView>(R.id.okTextView)
        okTextView.text = getLabelMap()["ok"]
        okTextView.setTextColor(brandColor)
        okTextView.setOnClickListener {
            if (isInternetAvailable(this)) {
                if (logoutDialog.isShowing) {
                    logoutDialog.dismiss()
                }
                logoutApp(false)
            } else {
                Toast.makeText(
                    this@LearningPathDetailActivity,
                    getLabelMap()["functionality_not_available"],
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        val alertDialogBuilder =
            AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("") //title shown in title bar at the top of the dialog
        alertDialogBuilder.setView(view)
        alertDialogBuilder.setCancelable(false)

        //create the dialog
        logoutDialog = alertDialogBuilder.create()
        //show the dialog
        logoutDialog.show()
    }

    /**
     * The offline panel and the swipe-refresh content are never visible together. The flag picks
     * one of the two.
     */
    private fun toggleOfflineView(isOffline: Boolean) {
        findViewById<View>(R.id.offlineContent).visibility = if (isOffline) View.VISIBLE else View.GONE
        findViewById<View>(R.id.swipeRefreshLayout).visibility =
            if (isOffline) View.GONE else View.VISIBLE
    }

    /**
     * Ordinary certificates come as raw bytes from POST /api/my_courses/view_certificate through
     * postRequestForPdf. Limitless ones come through the view model, whose certificate value is
     * passed with the completion id to downloadFileandreturnPath, and the returned file goes to
     * openCertificateFile. The body carries only course_completion_id, taken from the inner
     * courseDetails.
     */
    private fun requestCertificate(isLimitless: Boolean) {
        val headers =
            HashMap<String, String>()
        headers["Authorization"] =
            SharedPreferenceUtil.readString("token_type") + " " + SharedPreferenceUtil.readString("access_token")
        headers["Content-Type"] = "application/json"
        val obj = JSONObject()
        obj.put(
            "course_completion_id",
            courseDetails.courseDetails?.courseCompletionId
        )
        println("islimitless $isLimitless")
        loadingProgressBar.showProgress()
        if (!isLimitless) {
            postRequestForPdf(
                SharedPreferenceUtil.baseUrl + "/api/my_courses/view_certificate",
                obj
            )
        } else {
            courseDetailsViewModel.viewCertificate(obj)
                .observe(this, Observer { response ->
                    loadingProgressBar.hideProgress()
                    if (response != null) {
                        // status!! throws when the reply has no status. A false status only hides
                        // the spinner, and the user sees nothing.
                        if (response.status!!) {
                            val filePath = downloadFileandreturnPath(
                                response.certificate!!,
                                courseDetails
                                    .courseCompletionId.toString()
                            )
                            openCertificateFile(filePath)
                        }
                    }
                })
        }
    }

    /**
     * Asynchronous: previousNote changes only when the LiveData emits, so code that reads it right
     * after this call still sees the earlier value. An exception thrown while starting the request
     * is swallowed.
     */
    private fun loadNote() {
        try {
            if (intent.hasExtra("courseId")) {
                courseDetailsViewModel.getCourseNotes(intent.getStringExtra("courseId") ?: "")
                    .observe(this, Observer { addNote ->
                        if (addNote != null) {
                            previousNote = if (addNote.note != null) {
                                addNote.note!!
                            } else {
                                ""
                            }
                        }
                    })
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Fills the offline panel with localized labels and tints its image with the brand color. The
     * title label must exist in the map, or the !! throws.
     */
    private fun setupOfflineView() {
        findViewById<TextView>(R.id.tvOfflineTitle).text =
            HtmlCompat.fromHtml(
                getLabelMap()["content_is_not_available_offline"]!!,
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        findViewById<TextView>(R.id.tvNoDataDescription).text =
            getLabelMap()["content_app"]
        findViewById<CircleImageView>(R.id.ivOffline).setColorFilter(
            brandColor, PorterDuff.Mode.SRC_IN
        )
    }

    /**
     * The back arrow behaves like the system Back button, and the title uses the localized
     * "lear_path" label.
     */
    private fun setupHeader() {
        findViewById<TextView>(R.id.txtHeaderTitle).text =
            getLabelMap()["lear_path"]
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { v -> onBackClicked(this@LearningPathDetailActivity, v) }
    }

    private fun onBackClicked(activity: LearningPathDetailActivity, view: View) {
        activity.onBackPressed()
    }

    /**
     * Runs on every onResume and on every pull-to-refresh. Each run creates new view models, adds
     * new LiveData observers and rebinds every listener. The main layout and buttons stay hidden
     * behind the refresh spinner until the chosen load answers.
     */
    private fun loadCourseDetails() {
        // NewInstanceFactory.create returns a new plain instance on each call, outside any
        // ViewModelStore, so each run replaces the previous view models and none survive a
        // configuration change.
        navigationItemsViewModel = ViewModelProvider.NewInstanceFactory()
            .create(
                NavigationItemsViewModel::class.java
            )
        catalogDetailsViewModel = ViewModelProvider.NewInstanceFactory()
            .create(CatalogDetailsViewModel::class.java)
        courseDetailsViewModel = ViewModelProvider.NewInstanceFactory()
            .create(CourseDetailsViewModel::class.java)
        catalogViewModel = ViewModelProvider.NewInstanceFactory()
            .create(CatalogViewModel::class.java)
        findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabCourseAction).backgroundTintList =
            ColorStateList.valueOf(brandColor)
        findViewById<Button>(R.id.btnLPDetail).background.setTint(brandColor)
        setupFabMenus()
        // btnCourseStatus calls enrollCourse through onClick until an enrolled bind with
        // unenrollBtn 1 gives it the unenroll listener.
        findViewById<Button>(R.id.btnLPDetail).setOnClickListener(this)
        findViewById<Button>(R.id.btnCourseStatus).setOnClickListener(this)
        toggleOfflineView(false)
        findViewById<View>(R.id.mainLayout).visibility = View.GONE
        findViewById<View>(R.id.layoutButton).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        if ((intent.getStringExtra("course state") == "un enrolled")) {
            catalogDetailsViewModel.getCatalogDetails(intent.getStringExtra("courseId") ?: "")
                .observe(this@LearningPathDetailActivity,
                    Observer<CatalogDetails?> { catalogDetails ->
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                        Log.e("msg", "")
                        // A null reply means no data. Offline, the offline panel appears. Online,
                        // a service message appears and the screen closes. A reply whose status is
                        // false closes the screen with its own message, or with the
                        // error_processing label when the message is empty.
                        if (catalogDetails != null) {
                            toggleOfflineView(false)
                            if (catalogDetails.status) {
                                findViewById<View>(R.id.mainLayout).visibility = View.VISIBLE
                                findViewById<View>(R.id.layoutButton).visibility = View.VISIBLE
                                // Must be assigned before bindCourseDetails, which reads it
                                // through applyCourseTypeStyle, and before any enroll or email
                                // share.
                                catalogCourseDetail = catalogDetails.courseDetails!!
                                if (resources.getBoolean(R.bool.portrait_only)) {
                                    findViewById<FloatingActionButton>(R.id.fabShare).setColorNormal(
                                        brandColor)
                                    findViewById<FloatingActionButton>(R.id.fabShare).labelText = "Share"
                                   val showShareButton =
                                                catalogDetails.wantToShareCourse.equals("1")
                                    if (showShareButton) findViewById<FloatingActionButton>(R.id.fabShare).visibility = View.VISIBLE else findViewById<FloatingActionButton>(
                                        R.id.fabShare).visibility = View.GONE
                                    shareLink = catalogDetails.shareDeepLinking!!
                                }
                                else {
                                    findViewById<FloatingActionButton>(R.id.fabShareTablet).setColorNormal(
                                        brandColor)
                                    findViewById<FloatingActionButton>(R.id.fabShareTablet).labelText = "Share"
                                    shareLink = catalogDetails.shareDeepLinking!!
                                    val showShareButton =
                                        catalogDetails.wantToShareCourse.equals("1")
                                    if (showShareButton) findViewById<FloatingActionButton>(R.id.fabShareTablet).visibility = View.VISIBLE else findViewById<FloatingActionButton>(
                                        R.id.fabShareTablet).visibility = View.GONE
                                }
                                bindCourseDetails(catalogDetails)
                            } else {
                                val message = catalogDetails.message
                                Toast.makeText(
                                    this@LearningPathDetailActivity,
                                    if (!message.isNullOrEmpty()) message else getLabelMap()["error_processing"],
                                    Toast.LENGTH_SHORT
                                ).show()
                                finish()
                            }
                        } else {
                            if (!isInternetAvailable(this@LearningPathDetailActivity)) {
                                toggleOfflineView(true)
                            } else {
                                Toast.makeText(
                                    this@LearningPathDetailActivity,
                                    getLabelMap()["the_service_is_currently_not_available"],
                                    Toast.LENGTH_SHORT
                                ).show()
                                finish()
                            }
                        }
                    })
        } else {
            toggleOfflineView(false)
            courseDetailsViewModel.getCourseDetails(intent.getStringExtra("courseId") ?: "")
                .observe(
                    this@LearningPathDetailActivity,
                    Observer<com.prilatec.learninghub.models.coursedetails.CourseDetails?> { details ->
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                        Log.e("msg", "")
                        if (details != null) {
                            toggleOfflineView(false)
                            if (details.status == true) {
                                findViewById<View>(R.id.mainLayout).visibility = View.VISIBLE
                                // Assigned before bindCourseDetails and the status coloring below,
                                // both of which read the field rather than the observer's
                                // argument.
                                courseDetails = details
                                loadNote()
                                findViewById<View>(R.id.layoutButton).visibility =
                                    View.VISIBLE
                                // coursePreRulesList!! throws when the reply has no pre-rules
                                // list.
                                coursePreRules =
                                    courseDetails.coursePreRulesList!!
                                val showShareButton: Boolean
                                if (resources.getBoolean(R.bool.portrait_only)) {
                                    findViewById<FloatingActionButton>(R.id.fabShare).setColorNormal(
                                        brandColor)
                                    findViewById<FloatingActionButton>(R.id.fabShare).labelText = "Share"
                                    showShareButton = (courseDetails
                                        .wantToShareCourse
                                        .orEmpty()
                                        .equals("1"))
                                    if (showShareButton) findViewById<FloatingActionButton>(R.id.fabShare).visibility = View.VISIBLE else findViewById<FloatingActionButton>(
                                        R.id.fabShare).visibility = View.GONE
                                    shareLink = courseDetails.shareDeepLink!!
                                } else {
                                    findViewById<FloatingActionButton>(R.id.fabShareTablet)
                                        .setColorNormal(
                                            brandColor
                                        )
                                    findViewById<FloatingActionButton>(R.id.fabShareTablet).labelText =
                                        "Share"
                                    showShareButton = (courseDetails
                                        .wantToShareCourse
                                        .orEmpty()
                                        .equals("1"))
                                    if (showShareButton) findViewById<FloatingActionButton>(
                                        R.id.fabShareTablet
                                    ).visibility =
                                        View.VISIBLE else findViewById<FloatingActionButton>(
                                        R.id.fabShareTablet
                                    ).visibility = View.GONE
                                    shareLink = courseDetails.shareDeepLink!!
                                }
                                if (resources.getBoolean(R.bool.portrait_only)) {
                                    findViewById<FloatingActionButton>(R.id.fabCourseRulesTablet).visibility =
                                        View.GONE
                                    // courseDetailsRules!! must be non-null. A non-empty list
                                    // shows the rules FAB for the current layout, with the brand
                                    // color and the localized "rule" label. An empty list hides
                                    // it.
                                    if ((courseDetails
                                            .courseDetailsRules)!!.size > 0
                                    ) {
                                        findViewById<FloatingActionButton>(R.id.fabCourseRules).visibility =
                                            View.VISIBLE
                                        findViewById<FloatingActionButton>(R.id.fabCourseRules).setColorNormal(
                                            brandColor
                                        )
                                        println("rules label is " + getLabelMap()["rule"])
                                        findViewById<FloatingActionButton>(R.id.fabCourseRules).labelText =
                                            getLabelMap()["rule"]
                                        findViewById<FloatingActionButton>(R.id.fabCourseRules).setOnClickListener { v ->
                                            onCourseRulesClicked(
                                                v
                                            )
                                        }
                                    } else {
                                        findViewById<FloatingActionButton>(R.id.fabCourseRules).visibility =
                                            View.GONE
                                    }
                                } else {
                                    findViewById<FloatingActionButton>(R.id.fabCourseRules).visibility =
                                        View.GONE
                                    if ((courseDetails
                                            .courseDetailsRules)!!.size > 0
                                    ) {
                                        findViewById<FloatingActionButton>(R.id.fabCourseRulesTablet).visibility =
                                            View.VISIBLE
                                        findViewById<FloatingActionButton>(R.id.fabCourseRulesTablet).setColorNormal(
                                            brandColor
                                        )
                                        println("rules label is " + getLabelMap()["rule"])
                                        findViewById<FloatingActionButton>(R.id.fabCourseRulesTablet).labelText =
                                            getLabelMap()["rule"]
                                        findViewById<FloatingActionButton>(R.id.fabCourseRulesTablet).setOnClickListener { v ->
                                            onCourseRulesTabletClicked(
                                                v
                                            )
                                        }
                                    } else {
                                        findViewById<FloatingActionButton>(R.id.fabCourseRulesTablet).visibility =
                                            View.GONE
                                    }
                                }
                                // The bind runs before the status coloring, so for a known status
                                // the stroke and tint below replace the brand color that
                                // bindCourseDetails set.
                                bindCourseDetails(details)
                                //Progress bar Percentage
                                setProgressbarStatus(
                                    this@LearningPathDetailActivity,
                                    courseDetails
                                        .courseDetails
                                        ?.status!!,
                                    getLabelMap(),
                                    findViewById(R.id.txtCourseStatus)
                                )
                                val statusValue =
                                    courseDetails
                                        .courseDetails?.status!!
                                Log.e("Status Value111 :", statusValue)
                                try {
                                    // Status codes choose a color: "2" and "3" share completed,
                                    // "4" and "6" share not_completed, and any other code keeps
                                    // the brand color. An exception in this block, such as a
                                    // failed drawable cast, is swallowed, so the rest of the
                                    // screen still fills.
                                    val statusColorResId =
                                        when (courseDetails
                                            .courseDetails
                                            ?.status!!) {
                                            "0" -> R.color.not_started
                                            "1" -> R.color.in_progress
                                            "2" -> R.color.completed
                                            "3" -> R.color.completed
                                            "4" -> R.color.not_completed
                                            "5" -> R.color.in_evaluation
                                            "6" -> R.color.not_completed
                                            else -> null
                                        }
                                    if (statusColorResId != null) {
                                        val progressDrawable =
                                            findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                                        val gradientDrawable =
                                            progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                                        gradientDrawable.setStroke(
                                            2,
                                            ColorStateList.valueOf(
                                                ContextCompat.getColor(
                                                    this@LearningPathDetailActivity,
                                                    statusColorResId
                                                )
                                            )
                                        )
                                        val progressLayer =
                                            progressDrawable.findDrawableByLayerId(android.R.id.progress)
                                        progressLayer.colorFilter =
                                            PorterDuffColorFilter(
                                                ContextCompat.getColor(
                                                    this@LearningPathDetailActivity,
                                                    statusColorResId
                                                ), PorterDuff.Mode.SRC_IN
                                            )
                                    }
                                } catch (e: Exception) {
                                }

                                //Progress bar Percentage
                                val lpCompletionPercentage =
                                    courseDetails.lpCourseCompletionPercentage!!
                                Log.e("progress LP", lpCompletionPercentage)

                                // Type "3" uses the learning path percentage and every other type
                                // uses the single course percentage. Both must be integer strings.
                                // For example, "75" puts the bar at 75 and sets
                                // progressBarPercentage to "75".
                                if (courseDetails.courseDetails?.type == "3") {
                                    val completionPercentage =
                                        courseDetails.lpCourseCompletionPercentage!!
                                    Log.e("progress dialog", completionPercentage)
                                    findViewById<ProgressBar>(R.id.progressbar).progress =
                                        (courseDetails.lpCourseCompletionPercentage ?: "0").toInt()
                                    progressBarPercentage =
                                        courseDetails.lpCourseCompletionPercentage!!
                                } else {
                                    val completionPercentage =
                                        courseDetails.courseCompletionPercentage!!
                                    Log.e("progress dialog", completionPercentage)
                                    findViewById<ProgressBar>(R.id.progressbar).progress =
                                        (courseDetails.courseCompletionPercentage ?: "0").toInt()
                                    progressBarPercentage =
                                        courseDetails.courseCompletionPercentage!!
                                }

                                // dialogPercentage always takes the learning path percentage,
                                // whatever the type, and CourseDetailsDialog later receives it.
                                dialogPercentage =
                                    courseDetails.lpCourseCompletionPercentage!!
                            } else {
                                val message = details.message
                                Toast.makeText(
                                    this@LearningPathDetailActivity,
                                    if (!message.isNullOrEmpty()) message else getLabelMap()["error_processing"],
                                    Toast.LENGTH_SHORT
                                ).show()
                                finish()
                            }
                        } else {
                            if (!isInternetAvailable(this@LearningPathDetailActivity)) {
                                toggleOfflineView(true)
                            } else {
                                Toast.makeText(
                                    this@LearningPathDetailActivity,
                                    getLabelMap()["the_service_is_currently_not_available"],
                                    Toast.LENGTH_SHORT
                                ).show()
                                finish()
                            }
                        }
                    })
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(
            brandColor
        )
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                // By the time the listener runs, the swipe has already turned refreshing on, so
                // user swipes pass this check. They refresh the login state and then reload
                // everything.
                if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                    updateLoginHistory()
                    loadCourseDetails()
                }
            }
        // Shows only the notes FAB that matches the layout flag, with the brand color and the
        // localized "notes" label. Both variants lead to onAddNoteClicked.
        if (resources.getBoolean(R.bool.portrait_only)) {
            findViewById<FloatingActionButton>(R.id.fabAddNotesButton).setColorNormal(
                brandColor
            )
            findViewById<FloatingActionButton>(R.id.fabAddNotesButton).setLabelText(
                getLabelMap()["notes"]
            )
            findViewById<FloatingActionButton>(R.id.fabAddNotesButton).visibility = View.VISIBLE
            findViewById<FloatingActionButton>(R.id.fabAddNotesButtonTablet).visibility =
                View.GONE
            findViewById<FloatingActionButton>(R.id.fabAddNotesButton).setOnClickListener { v -> onAddNoteClicked(this@LearningPathDetailActivity, v) }
        } else {
            findViewById<FloatingActionButton>(R.id.fabAddNotesButtonTablet).setColorNormal(
                brandColor
            )
            findViewById<FloatingActionButton>(R.id.fabAddNotesButtonTablet).setLabelText(
                getLabelMap()["notes"]
            )
            findViewById<FloatingActionButton>(R.id.fabAddNotesButtonTablet).visibility =
                View.VISIBLE
            findViewById<FloatingActionButton>(R.id.fabAddNotesButton).visibility = View.GONE
            findViewById<FloatingActionButton>(R.id.fabAddNotesButtonTablet).setOnClickListener { v -> onAddNoteTabletClicked(this@LearningPathDetailActivity, v) }
        }
        findViewById<FloatingActionButton>(R.id.fabCourseRules).visibility = View.GONE
    }

    /**
     * Offline, notes can't be opened. Online, loadNote starts a fetch, but the dialog opens at
     * once with the previousNote already held from an earlier reply. Before the first reply
     * previousNote is null and nothing opens.
     */
    private fun onAddNoteClicked(activity: LearningPathDetailActivity, view: View) {
        if (!isInternetAvailable(activity)) {
            activity.showMessage(activity.getLabelMap()["functionality_not_available"]!!)
        } else {
            activity.loadNote()
            activity.previousNote?.let { note -> activity.showAddNotesDialog(note) }
        }
    }

    private fun onAddNoteTabletClicked(activity: LearningPathDetailActivity, view: View) {
        onAddNoteClicked(activity, view)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btnLPDetail -> {
                // In unenrolled mode the dialog gets the catalog details, and dialogPercentage is
                // still "". Otherwise it gets the enrolled inner courseDetails. Tapping before the
                // enrolled load finishes throws UninitializedPropertyAccessException on
                // courseDetails.
                if (::catalogCourseDetail.isInitialized) {
                    val courseInfoDialog: Dialog =
                        CourseDetailsDialog(
                            this,
                            catalogCourseDetail,
                            this.dialogPercentage
                        )
                    val lp = WindowManager.LayoutParams()
                    lp.copyFrom(courseInfoDialog.window?.attributes)
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    // set background transparent
                    val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                    courseInfoDialog.window!!.setBackgroundDrawable(inset)
                    courseInfoDialog.show()
                    courseInfoDialog.window?.attributes = lp
                }
                else {
                    val courseDetail = courseDetails.courseDetails
                    if (courseDetail != null) {
                        val courseInfoDialog: Dialog =
                            CourseDetailsDialog(
                                this,
                                courseDetail,
                                this.dialogPercentage
                            )
                        val lp = WindowManager.LayoutParams()
                        lp.copyFrom(courseInfoDialog.window?.attributes)
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                        // set background transparent
                        val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                        courseInfoDialog.window!!.setBackgroundDrawable(inset)
                        courseInfoDialog.show()
                        courseInfoDialog.window?.attributes = lp
                    }
                }
            }

            // Reached only while btnCourseStatus still holds the listener from loadCourseDetails.
            R.id.btnCourseStatus -> {
                enrollCourse()
            }

            // fabCertificate is handled here, but loadCourseDetails registers this listener only
            // for btnLPDetail and btnCourseStatus.
            R.id.fabCertificate -> {
                openCertificate()
            }
        }
    }

    /**
     * Sets up only the parts that don't depend on data. Loading happens in onResume, so it runs on
     * first display and again each time the screen resumes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_learning_path_courses)
        loadingProgressBar = LoadingProgressBar(this)
        setupHeader()
        setupOfflineView()
        loadCourseId()
        // progress bar theme color
        val layerDrawable = findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
        val gradientDrawable: GradientDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
        gradientDrawable.setStroke(2, brandColor)
        val progressLayer = layerDrawable.findDrawableByLayerId(android.R.id.progress)
        progressLayer.colorFilter = PorterDuffColorFilter(SharedPreferenceUtil.brandColor, PorterDuff.Mode.SRC_IN)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false hides the options menu in unenrolled mode. Enrolled mode inflates
        // course_details, whose addNote item is handled below.
        return if (intent.getStringExtra("course state") == "un enrolled") {
            false
        } else {
            menuInflater.inflate(R.menu.course_details, menu)
            super.onCreateOptionsMenu(menu)
        }
    }

    /**
     * addNote opens the dialog with the stored previousNote only, and does nothing while it is
     * null. Both handled items still fall through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.addNote -> {
                previousNote?.let { note -> showAddNotesDialog(note) }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        loadCourseDetails()
    }

    /**
     * Stops the Volley queue only if a PDF request created it, so a screen that never downloaded
     * doesn't build a queue just to stop it.
     */
    override fun onDestroy() {
        if (requestQueueHolder.isInitialized()) requestQueue.stop()
        super.onDestroy()
    }

    /**
     * Needs navigationItemsViewModel, so it is safe only after loadCourseDetails has run, as it
     * has on the refresh path. Status true with login allowed and login "0" shows the logout
     * dialog with the server message. A status other than true, or login not allowed, forces
     * logoutAndRedirect. A null reply shows a service message. Each call adds another observer.
     */
    fun updateLoginHistory() {
        navigationItemsViewModel.loginHistory.observe(this, Observer { loginHistory ->

            if (loginHistory != null) {
                if (loginHistory.status == true && loginHistory.isLoginAllowed) {

                    if (TextUtils.equals(
                            loginHistory.login,
                            "0"
                        )
                    ) {
                        showLogoutDialog(loginHistory.message)
                    }
                } else {
                    logoutAndRedirect()
                }
            } else {
                Toast.makeText(
                    this@LearningPathDetailActivity,
                    getLabelMap()["the_service_is_currently_not_available"],
                    Toast.LENGTH_SHORT
                ).show()
            }

        })
    }

    /**
     * Online only. base_url and brand_color are read before clear() and written back afterwards.
     * For a normal logout the SSO flags and the username also survive. When isAuthentication is
     * true, the SSO URL flag is forced on and the SSO login flag off.
     */
    fun logoutApp(isAuthentication: Boolean) {
        val internetAvailable = isInternetAvailable(this@LearningPathDetailActivity)
        if (internetAvailable) {
            unregisterPushNotifications()
            val realmDb = RealmDb()
            realmDb.deleteRealmDatabases()
            val baseUrl = SharedPreferenceUtil.baseUrl
            val brandColor = SharedPreferenceUtil.brandColor

            val username = SharedPreferenceUtil.username
            val isSSOLogin = SharedPreferenceUtil.isSSOLoggedIn
            val isSSOURL = SharedPreferenceUtil.isSSOURL
            // logoutUser builds its request body from device_id and the user activity id at once,
            // so it has to run before clear() erases them.
            logoutUser()
            OneSignal.setSubscription(false)
            SharedPreferenceUtil.clear()
            SharedPreferenceUtil.writeString("base_url", baseUrl)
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
            Toast.makeText(
                this@LearningPathDetailActivity,
                this.getString(R.string.internet_connection_required),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Adds lang_id to the caller's JSONObject and sends it with an Authorization header made of
     * the token type, a space and the access token. On success the bytes are saved with save() and
     * opened in the viewer.
     */
    fun postRequestForPdf(url: String, body: JSONObject) {
        loadingProgressBar.showProgress()
        body.put("lang_id",  SharedPreferenceUtil.readString("language_id"))
        val headers = HashMap<String, String>()
        headers["Authorization"] =
            SharedPreferenceUtil.readString("token_type") + " " +
                SharedPreferenceUtil.readString("access_token")
        headers["Content-Type"] = "application/json"

        val request: Request<*> = InputStreamVolleyRequest(
            Request.Method.POST,
            url,
            Response.Listener { response ->
                Log.d("Response ", response.toString())
                println("Response $response")
                loadingProgressBar.hideProgress()
                Log.d("Response ", response.toString())
                println("Response $response")
                // Volley delivers the reply on the main thread, so the file write happens there
                // before the viewer starts.
                val path = save(response)
                println("#### Certificate Saved ####")
                openOfflinePdf(path)

            },
            Response.ErrorListener { e -> logVolleyError(this@LearningPathDetailActivity, e) },
            headers,
            body
        )

        // Timeout of 15 s with one retry and backoff multiplier 1.0. The retry waits 15000 + 15000
        // × 1.0 = 30000 ms, so an unanswered request takes about 45 s before logVolleyError runs.
        request.setRetryPolicy(
            DefaultRetryPolicy(
                15 * 1000,
                1,
                1.0f
            )
        )
        // Tagging by URL lets a caller cancel every pending request for this endpoint with
        // cancelAll(url).
        request.setTag(url)
        // Without a connection the request is not queued. The spinner is hidden and the user sees
        // no message.
        if (Utils.isConnected(this)) {
            requestQueue.add(request)

        } else {
            loadingProgressBar.hideProgress()
        }
    }

    /**
     * Writes the response bytes to the file named by the course completion id, such as
     * "<folder>/<courseCompletionId>.pdf", which openCertificate looks up. A null response makes
     * write() throw.
     */
    fun save(response: ByteArray?): String {
        val name: String = AbaraApp.folder + File.separator + courseDetails.courseCompletionId.toString() + ".pdf"
        val file = File(name)
        // FileOutputStream truncates an existing file, so a new download replaces the certificate
        // stored under the same completion id.
        val bos = BufferedOutputStream(FileOutputStream(file))
        bos.write(response)
        bos.flush()
        bos.close()
        return file.path
    }

}
