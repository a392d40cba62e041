/*
 * Shows one catalog course and lets the user enroll, request access, share the course or open its
 * demo material. Each onResume reloads the details through CatalogDetailsViewModel. The observer
 * stores the response in catalogDetails, and bindCourseDetails then fills the description, rating,
 * price, learning-asset list and folder picker. updateActionButton sets the main button from the
 * course's btnStatus. Its clicks lead either to SessionListActivity or to requestCatalogCourse,
 * whose success finishes with RESULT_OK or reloads. The click handlers share the catalogDetails,
 * courseStatus, lPathId and finishOnSuccess fields, and the portrait_only resource chooses between
 * the phone and tablet variants of the fab menus.
 */
package com.prilatec.learninghub.catalog.views

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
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
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.LearningCatalogAssetAdapter
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.catalog.viewmodels.CatalogDetailsViewModel
import com.prilatec.learninghub.classroom.view.MediaPlayerActivity
import com.prilatec.learninghub.classroom.view.SessionListActivity
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.OfflinePdfViewerActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.AdminRequestDialog
import com.prilatec.learninghub.dialogs.AssetsInfoDialog
import com.prilatec.learninghub.dialogs.AudioPlayerDialog
import com.prilatec.learninghub.dialogs.CourseInforDetailsDialog
import com.prilatec.learninghub.dialogs.FolderCatalogListDialog
import com.prilatec.learninghub.dialogs.ShareDialog
import com.prilatec.learninghub.discussion_forum.view.DiscussionForumActivity
import com.prilatec.learninghub.models.catalogdetails.AllFolder
import com.prilatec.learninghub.models.catalogdetails.CatalogDetails
import com.prilatec.learninghub.models.catalogdetails.CourseDetails
import com.prilatec.learninghub.models.catalogdetails.ModuleDetail
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.utils.DownloadFileHelper
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.openFile
import com.prilatec.learninghub.utils.showMessage
import com.google.android.material.textfield.TextInputEditText
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import io.realm.internal.SyncObjectServerFacade
import kotlinx.android.synthetic.main.activity_new_theme_catalog_detail.*
import java.io.File
import java.util.Locale

/**
 * Activity that also serves as the View.OnClickListener for the header's back and discussion-forum
 * icons. The kotlinx synthetic import gives direct access to the views of
 * activity_new_theme_catalog_detail, including both the phone and tablet fab variants.
 */
class CatalogDetailsActivity : BaseActivity(), View.OnClickListener {
    /**
     * Blocking progress indicator shown around the enrollment request and the demo-material
     * download. It is created in onCreate, so any use before that throws for an uninitialized
     * lateinit.
     */
    lateinit var loadingProgressBar: LoadingProgressBar
    /**
     * Learning-path id taken from the "l_path_id" intent extra on each load. It stays empty when
     * the extra is absent and is forwarded to the session list and the discussion forum.
     */
    var lPathId=""
    private var brandColor: Int= 0
    /**
     * When true, a successful requestCatalogCourse finishes the screen with RESULT_OK instead of
     * reloading the details. The self-assign path and the admin-request dialog set it to true, and
     * nothing in this class sets it back to false.
     */
    private var finishOnSuccess = false
    /**
     * Localized course-type label filled by setCourseTypeIcon and shown in the course-type
     * tooltip. An unrecognised type leaves the earlier text in place.
     */
    var courseType= ""
    /**
     * Latest successful response, assigned in the load observer just before bindCourseDetails
     * runs. The click handlers read it, so they depend on at least one successful load.
     */
    private lateinit var catalogDetails: CatalogDetails
    private lateinit var catalogDetailsViewModel: CatalogDetailsViewModel
    private lateinit var courseId: String
    /**
     * The viewDemo menu item, captured in onCreateOptionsMenu so that setMenuItemsEnabled can
     * reveal it once demo material is known to exist.
     */
    private lateinit var menuItem: MenuItem
    /**
     * Target file of the current demo-material download. onDownloadComplete opens whatever this
     * field holds when the callback fires, so a newer downloadFile call changes the file that an
     * earlier download will open.
     */
    lateinit var downloadedFile: File
    private var alertDialog: AlertDialog? = null
    /**
     * Label text passed to SessionListActivity as the "course_status" extra.
     */
    var courseStatus = ""
    /**
     * Rating kept as text: "0" when the course has no positive rating, otherwise the float form,
     * for example "3.0".
     */
    var rating=  "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_catalog_detail)
        // The brand color read here is used only for the status bar; the other views fetch the
        // brand color again where they are styled.
        brandColor = SharedPreferenceUtil.getBrandColor()
        window.statusBarColor= brandColor
        loadingProgressBar = LoadingProgressBar(this)
        // NewInstanceFactory simply constructs a fresh view model. It is not stored in the
        // activity's ViewModelStore, so it does not survive a configuration change.
        catalogDetailsViewModel = ViewModelProvider.NewInstanceFactory().create(CatalogDetailsViewModel::class.java)

        setupFabMenus()
        setupHeader()


        setLabelMap(Utils.getLabelMap(this))

        // Course id from the extra keyed by the course_id string resource. A missing extra leaves
        // it empty, and the empty id is still sent to every load.
        courseId = intent.getStringExtra(getString(R.string.course_id)) ?: ""

        // The content and the action button stay hidden until a successful response makes them
        // visible in loadCatalogDetails.
        mainLayoutOuter.visibility = View.GONE
        layoutButton.visibility = View.GONE

        swipeRefreshLayout.setColorSchemeColors(SharedPreferenceUtil.getBrandColor())

        // Reloads only while the layout reports that it is refreshing, that is, after a pull by
        // the user; the load observer then stops the spinner.
        swipeRefreshLayout.setOnRefreshListener {
            if (swipeRefreshLayout.isRefreshing) loadCatalogDetails(courseId)
        }
        // The progress bar's drawable must be a LayerDrawable whose background layer is a
        // GradientDrawable, or these casts throw. The background gets a 2 px brand-colored stroke.
        // The progress layer is tinted with SRC_IN, so only its own pixels take the brand color.
        val layers = progressbar.progressDrawable as LayerDrawable
        val progressBackground =
            layers.findDrawableByLayerId(android.R.id.background) as GradientDrawable
        progressBackground.setStroke(2, getBrandColor())
        val progress = layers.findDrawableByLayerId(android.R.id.progress)
        progress.colorFilter = PorterDuffColorFilter(
            SharedPreferenceUtil.getBrandColor(),
            PorterDuff.Mode.SRC_IN
        )
        fabCourseAction.backgroundTintList = ColorStateList.valueOf(getBrandColor())

    }

    /**
     * The addNote item is hidden unconditionally. The viewDemo item keeps its menu-resource state
     * until setMenuItemsEnabled changes it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.course_details, menu)

        menuItem = menu.findItem(R.id.viewDemo)

        val noteItem = menu.findItem(R.id.addNote)
        noteItem.isVisible = false
        return true
    }

    /**
     * Handles the toolbar home arrow and the demo item, and returns true for every item, including
     * ones it does not handle.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.viewDemo -> {
                viewDemoMaterial()
            }
        }
        return true
    }

    /**
     * Every resume triggers a reload, so changes made elsewhere, such as an enrollment in the
     * session list, appear on return. The spinner is started by hand because the refresh listener
     * reacts only to user pulls.
     */
    override fun onResume() {
        super.onResume()
        setupFabMenus()
        swipeRefreshLayout.setRefreshing(true)
        loadCatalogDetails(courseId)
    }

    /**
     * The portrait_only resource boolean picks the phone layout, which uses the single fab menu
     * and is locked to portrait, or the tablet layout. Only the visible menu gets its brand color
     * and toggle listener below.
     */
    private fun setupFabMenus() {
        if (resources.getBoolean(R.bool.portrait_only)) {
            fabMenuTablet.visibility = View.GONE
            fabMenu.visibility = View.VISIBLE
            this.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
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
            fabMenu.setMenuButtonColorNormal(getBrandColor())
            // Icon animation is switched off, so the toggle listener swaps the icon between close
            // and more itself and re-tints it white after each swap.
            fabMenu.setOnMenuToggleListener { opened ->
                val fabIcon = fabMenu.menuIconView
                fabIcon.setImageResource(if (opened) R.drawable.ic_close_large else R.drawable.ic_more)
                fabIcon.setColorFilter(ContextCompat.getColor(this, R.color.white))
            }
        } else {
            fabMenuTablet.setIconAnimated(false)
            fabMenuTablet.setMenuButtonColorNormal(getBrandColor())
            fabMenuTablet.setOnMenuToggleListener { opened ->
                val fabIcon = fabMenuTablet.menuIconView
                fabIcon.setImageResource(if (opened) R.drawable.ic_close_large else R.drawable.ic_more)
                fabIcon.setColorFilter(ContextCompat.getColor(this, R.color.white))
            }
        }
    }

    /**
     * Sets the header title from the "course_details" label and routes both header icons to
     * onClick.
     */
    private fun setupHeader() {
        findViewById<TextView>(R.id.txtHeaderTitle).text = getLabelMap()["course_details"]
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgDiscussionForum).setOnClickListener(this)
    }

    /**
     * Each call observes a new LiveData returned by the view model, using this activity as the
     * lifecycle owner.
     */
    private fun loadCatalogDetails(courseId: String) {

        // The `extras!!` requires the launching intent to carry at least one extra. lPathId is
        // overwritten only when "l_path_id" is present, so otherwise the earlier value remains.
        if(intent.extras!!.containsKey("l_path_id"))
            lPathId = intent.getStringExtra("l_path_id") ?: ""

        catalogDetailsViewModel.getCatalogDetails(courseId,lPathId).observe(this) { catalogDetailsBean ->
            swipeRefreshLayout.setRefreshing(false)

            // Three outcomes follow. A successful response is bound. A response reporting failure
            // shows a message and may finish the screen. A null response finishes the screen only
            // when the device is online.
            if (catalogDetailsBean != null) {
                // The `status!!` means a response with no status throws at this point.
                if (catalogDetailsBean.status!!) {
                    layoutCatalogDetail.visibility = View.VISIBLE
                    mainLayoutOuter.visibility = View.VISIBLE
                    layoutButton.visibility = View.VISIBLE
                    catalogDetails = catalogDetailsBean
                    // A successful response without course details sends the user to the learning
                    // screen, which clears the whole task.
                    if (catalogDetails.courseDetails != null) {
                        bindCourseDetails(catalogDetailsBean)
                        // The `demoMaterial!!` requires the field to be non-null. A non-empty
                        // value reveals the demo menu item; an empty one leaves the item as it
                        // was.
                        if(catalogDetails.courseDetails!!.demoMaterial!!.isNotEmpty()) setMenuItemsEnabled(true)
                    } else {
                        openLearningFragment()
                    }
                } else {
                    // When the response reports failure and the device is offline, the screen
                    // stays open with the offline message. When online, the server message is
                    // shown, or the error_processing label if that message is null or empty, and
                    // the screen finishes with RESULT_OK.
                    if (!isInternetAvailable(this)) {
                        showMessage(getLabelMap()["functionality_not_available"]!!)
                    } else {
                        Toast.makeText(
                            this,
                            catalogDetailsBean.message?.takeIf { it.isNotEmpty() }
                                ?: getLabelMap()["error_processing"],
                            Toast.LENGTH_SHORT
                        ).show()
                        setResult(RESULT_OK, Intent())
                        this@CatalogDetailsActivity.finish()
                    }
                }
            } else {
                // When the response is null and the device is offline, the screen stays open
                // silently. When online, a toast is shown and the screen finishes without setting
                // a result.
                if (!isInternetAvailable(this)) {
                    return@observe
                }
                Toast.makeText(
                    this,
                    getLabelMap()["the_service_is_currently_not_available"],
                    Toast.LENGTH_SHORT
                )
                    .show()
                this@CatalogDetailsActivity.finish()
            }
        }
    }


    private fun
            /**
             * Fills every part of the screen from one response. The `courseDetails` and
             * `moduleDetails` fields must be non-null, because several `!!` calls below throw
             * otherwise.
             */
            bindCourseDetails(catalogDetailsBean: CatalogDetails) {
        txtCourseName.text=catalogDetailsBean.courseDetails?.name
        txtDescription.text = "Description"
        // From API level N, fromHtml takes an explicit legacy mode; older levels use the
        // deprecated one-argument form. Both render the description as HTML.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            txtDescriptionDetail.text = Html.fromHtml(catalogDetailsBean.courseDetails?.description, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            txtDescriptionDetail.text = Html.fromHtml(catalogDetailsBean.courseDetails?.description)
        }
        setCourseTypeIcon(catalogDetailsBean.courseDetails?.type)
        loadCourseThumbnail(catalogDetailsBean.courseDetails?.courseThum)
        // setupCourseTypeFab calls setCourseTypeIcon again, so the type-to-icon mapping runs twice
        // per bind with the same type.
        setupCourseTypeFab(catalogDetailsBean.courseDetails!!)
        updateHeader(catalogDetailsBean)
        // setupLearningObjects gives the list its horizontal layout manager before
        // setupFolderSection attaches the adapter.
        setupLearningObjects(catalogDetailsBean.moduleDetails!!.size)
        setupFolderSection(catalogDetailsBean)

        // The price is rendered as HTML only when sellCourse is "1"; otherwise layoutCost keeps
        // whatever visibility it already had.
        if (catalogDetailsBean.courseDetails!!.sellCourse == "1") {
            showPrice(catalogDetailsBean.courseDetails!!.price!!)
        }
        btnCourseDetail.text=getLabelMap()["view_details"]
        btnCourseDetail.background.setTint(getBrandColor())
        btnCourse.background.setTint(getBrandColor())

        // This listener re-runs updateActionButton on each click. For btnStatus 1, 3 and 4, the
        // call just below immediately replaces it with that state's own listener. For the other
        // states, a click only redraws the same button.
        btnCourse.setOnClickListener {
            updateActionButton(catalogDetailsBean.courseDetails!!,catalogDetailsBean.courseDetails!!.enrollment!! == "1")
        }
        updateActionButton(catalogDetailsBean.courseDetails!!, catalogDetailsBean.courseDetails!!.enrollment!! == "1")
        btnCourse.visibility=View.VISIBLE
        btnCourseDetail.setOnClickListener {
            showCourseInfoDialog(catalogDetailsBean.courseDetails!!, catalogDetailsBean.moduleDetails!!)
        }
        // The rating is shown only when wantToRateCourse is "1". For example, "3" becomes 3.0f,
        // toInt gives 3, which is greater than 0, and "3.0" is displayed. "0" hides the layout.
        // "4.5" parses as a float, but toInt throws NumberFormatException, so the catch hides the
        // layout; a null rating also ends in the catch.
        try {
            if (catalogDetailsBean.courseDetails!!.wantToRateCourse == "1") {
                val rate= catalogDetailsBean.courseDetails!!.rating!!.toFloat()
                 if(catalogDetailsBean.courseDetails!!.rating!!.toInt() >0){
                    rating= rate.toString()
                     courseRatingLayout.visibility=View.VISIBLE
                     txtCourseRating.text="Rating"
                     txtCourseRatingValue.text=rate.toString()
                }
                else{
                    // For a zero rating, the labels are still filled even though their layout is
                    // hidden.
                    rating= "0"
                     courseRatingLayout.visibility=View.GONE
                    txtCourseRating.text=getLabelMap()["rate_course"]
                    txtCourseRatingValue.text=rate.toString()
                }
                rbCourseRating.rating=rate

            }
            else
                 courseRatingLayout.visibility=View.GONE
        }
        catch (e: Exception){
            courseRatingLayout.visibility=View.GONE
        }
        // The share fab for the current layout is shown only when wantToShareCourse is "1". Both
        // share fabs get the same listener below, which is offline-checked before the share dialog
        // opens.
        val shareCourseFabId = if (resources.getBoolean(R.bool.portrait_only)) {
            R.id.fabCoursesShare
        } else {
            R.id.fabShareButtonTab
        }
        val shareCourseFab = findViewById<com.github.clans.fab.FloatingActionButton>(shareCourseFabId)

        shareCourseFab.colorNormal = getBrandColor()
        shareCourseFab.labelText = "Share"
        if (catalogDetailsBean.wantToShareCourse != "1")
            shareCourseFab.visibility = View.GONE
        else
            shareCourseFab.visibility = View.VISIBLE

        fabCoursesShare.setOnClickListener {
            if (!isInternetAvailable(this)) {
                showMessage(getLabelMap()["functionality_not_available"]!!)
            } else {
                showShareDialog(catalogDetailsBean.shareDeepLinking.toString())
            }
        }
        fabShareButtonTab.setOnClickListener {
            if (!isInternetAvailable(this)) {
                showMessage(getLabelMap()["functionality_not_available"]!!)
            } else {
                showShareDialog(catalogDetailsBean.shareDeepLinking.toString())
            }
        }
    }

    private fun updateHeader(catalogDetailsBean: CatalogDetails) {
    }

    /**
     * Applies the type icon, then builds a new tooltip on each click. The tooltip is anchored at
     * the end of the course-type fab, has no arrow and no animation, and uses layout_tooltip as
     * its content.
     */
    private fun setupCourseTypeFab(courseDetails: CourseDetails) {
        setCourseTypeIcon(courseDetails.type)
        val faw = Typeface.createFromAsset(assets, "font/montserrat_regular.ttf")
        fabCourseType.setOnClickListener { v: View? ->
            val tooltip = SimpleTooltip.Builder(this)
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
            // courseType is read when the fab is clicked, so the tooltip reflects the most recent
            // bind.
            val tvTitle = tooltip.findViewById<TextView>(R.id.tv_text)
            tvTitle.text = courseType
            tooltip.show()
        }
    }

    /**
     * Maps "0" to elearning, "1" to classroom, "2" to webinar and "3" to lear_path. Each case sets
     * the icon, takes the tint from an integer preference and looks up a label key. A null or any
     * other type returns early, leaving the icon, tint and courseType unchanged. A missing label
     * becomes the text "null" through toString.
     */
    private fun setCourseTypeIcon(type: String?) {
        type?.let { safeType ->
            val labelKey: String = when (safeType) {
                "0" -> {
                    fabCourseType.setImageResource(R.drawable.ic_elearning)
                    fabCourseType.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("elearning_color"))
                    "elearning"
                }
                "1" -> {
                    fabCourseType.setImageResource(R.drawable.ic_classroom)
                    fabCourseType.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color"))
                    "classroom"
                }
                "2" -> {
                    fabCourseType.setImageResource(R.drawable.ic_webinar)
                    fabCourseType.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("webinar_color"))
                    "webinar"
                }

                "3" -> {
                    fabCourseType.setImageResource(R.drawable.ic_learningpath)
                    fabCourseType.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("learning path color"))
                    "lear_path"
                }

                else -> return
            }
            courseType = getLabelMap()[labelKey].toString()
        }
    }

    /**
     * Opens the folder picker by simulating a click on the folder field. The picker listener
     * exists only after setupFolderSection has run with more than one folder.
     */
    fun showFolderDetails() {
        edtSelectFolder.performClick()
    }

    /**
     * With more than one folder, the list sits 8 px below the folder picker and shows only the
     * first folder's modules. Otherwise, the picker is hidden and the list sits directly below the
     * details with every module. The `allFolders!!` must be non-null.
     */
    private fun setupFolderSection(catalogDetailsBean: CatalogDetails) {
        if (catalogDetailsBean.allFolders!!.size>1) {
            val set = ConstraintSet()
            set.clone(subLayout)
            // The ConstraintSet is cloned from subLayout, re-anchored and applied back, so only
            // the scroll view's top constraint changes.
            set.connect(R.id.nestedScrollView, ConstraintSet.TOP, R.id.folderLayout, ConstraintSet.BOTTOM, 8)
            set.applyTo(subLayout)
            edtSelectFolderInputLayout.hint=getLabelMap()["select"]
            folderLayout.visibility = View.VISIBLE
            txtLearningObjects.visibility=View.VISIBLE
            edtSelectFolder.setText(catalogDetailsBean.allFolders!![0].folderName)
            // For example, take folders A with id "5" and B with id "7", and modules with
            // folderIds "5", "7" and "5". The initial list holds the first and third modules in
            // their original order; picking B later shows only the second.
            val folderList = ArrayList<ModuleDetail>()
            catalogDetailsBean.moduleDetails?.forEach { moduleData ->
                if (catalogDetailsBean.allFolders!![0].id == moduleData.folderId) folderList.add(
                    moduleData
                )
            }
            recyclerViewLearningObject.adapter = LearningCatalogAssetAdapter(
                this,
                folderList,
                object : LearningCatalogAssetAdapter.LearningAssetAdapterListener {
                    // The info callback always opens the asset dialog. The details callback opens
                    // the session list for a module whose moduleId is "0" and the asset dialog
                    // otherwise.
                    override fun showAssestsInfoPopUp(moduleDetail: ModuleDetail) {
                        showAssetInfoDialog(moduleDetail)
                    }

                    override fun showAssetsDetails(moduleDetail: ModuleDetail) {
                        if (moduleDetail.moduleId == "0"){
                            openSessionList()
                    }
                        else
                            showAssetInfoDialog(moduleDetail)
                    }
                })
            // Each click builds a new dialog. Choosing a folder updates the field text and
            // attaches a fresh adapter filtered by that folder's id; the position argument is not
            // used.
            edtSelectFolder.setOnClickListener{
                val folderDialog = FolderCatalogListDialog(this, catalogDetailsBean.allFolders!!,object: FolderCatalogListDialog.FolderDialogListener{
                    override fun onFolderSelected(item: AllFolder, position: Int) {
                        findViewById<TextInputEditText>(R.id.edtSelectFolder).setText(item.folderName)
                        val folderLists = ArrayList<ModuleDetail>()
                        catalogDetailsBean.moduleDetails?.forEach { moduleData ->
                            if (item.id == moduleData.folderId) folderLists.add(
                                moduleData
                            )
                        }
                        findViewById<RecyclerView>(R.id.recyclerViewLearningObject).adapter =LearningCatalogAssetAdapter(
                            this@CatalogDetailsActivity,
                            folderLists,
                            object : LearningCatalogAssetAdapter.LearningAssetAdapterListener {
                                override fun showAssestsInfoPopUp(moduleDetail: ModuleDetail) {
                                    showAssetInfoDialog(moduleDetail)
                                }

                                override fun showAssetsDetails(moduleDetail: ModuleDetail) {
                                    if (moduleDetail.moduleId == "0")
                                        openSessionList()
                                    else
                                        showAssetInfoDialog(moduleDetail)
                                }
                            }
                        )

                    }

                })
                // The window attributes are copied, then set to full width and content height. A
                // transparent background inset by 60 px on every side leaves a margin around the
                // dialog. The prepared attributes are assigned after show().
                val params = WindowManager.LayoutParams()
                params.copyFrom(folderDialog.window?.attributes)
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                val dialogShadow = ColorDrawable(Color.TRANSPARENT)
                val dialogBackground = InsetDrawable(dialogShadow, 60)
                folderDialog.window!!.setBackgroundDrawable(dialogBackground)

                folderDialog.show()

                folderDialog.window?.attributes = params
            }
        }
        else{
            // With one folder or none, the full module list is shown and the scroll view is
            // attached to the bottom of the details with no margin.
            folderLayout.visibility=View.GONE
            txtLearningObjects.visibility=View.VISIBLE
            val set = ConstraintSet()
            set.clone(subLayout)
            set.connect(R.id.nestedScrollView, ConstraintSet.TOP, R.id.clCatalogDetail, ConstraintSet.BOTTOM, 0)
            set.applyTo(subLayout)

            recyclerViewLearningObject.adapter = LearningCatalogAssetAdapter(
                this,
                catalogDetailsBean.moduleDetails!!,
                object : LearningCatalogAssetAdapter.LearningAssetAdapterListener {
                    override fun showAssestsInfoPopUp(moduleDetail: ModuleDetail) {
                        showAssetInfoDialog(moduleDetail)
                    }

                    override fun showAssetsDetails(moduleDetail: ModuleDetail) {
                        if (moduleDetail.moduleId == "0"){
                            openSessionList()
                        }
                        else
                            showAssetInfoDialog(moduleDetail)
                    }
                })
        }

    }
    /**
     * size is the module count. A positive count shows the list horizontally, with nested
     * scrolling off so it does not join the enclosing scroll. A count of zero hides the title and
     * leaves the list's visibility untouched.
     */
    private fun setupLearningObjects(size: Int) {
        if (size > 0) {
            // For example, a single module with moduleId "0" gives the session_details title,
            // while two modules give learning_assets.
            if (size == 1 && catalogDetails.moduleDetails?.get(0)?.moduleId == "0")  findViewById<TextView>(R.id.txtLearningObjects).text=getLabelMap()["session_details"]
            else  findViewById<TextView>(R.id.txtLearningObjects).text=getLabelMap()["learning_assets"]
            findViewById<RecyclerView>(R.id.recyclerViewLearningObject).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerViewLearningObject).layoutManager =
                LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.recyclerViewLearningObject).isNestedScrollingEnabled = false

        } else {
            findViewById<TextView>(R.id.txtLearningObjects).text=getLabelMap()["no_material_available"]
            findViewById<TextView>(R.id.txtLearningObjects).visibility = View.GONE
        }
    }

    /**
     * The same placeholder drawable is passed for both default options that GlideImageHelper
     * builds, and the request is tied to this activity's lifecycle through Glide.with(this).
     */
    private fun loadCourseThumbnail(courseThum: String?) {
        Glide.with(this)
            .applyDefaultRequestOptions(
                GlideImageHelper.getInstance().getDefaultRequestOptions(
                    R.drawable.ic_photo_placeholder,
                    R.drawable.ic_photo_placeholder
                )
            )
            .load(courseThum)
            .into(imgCatalogDetail)
    }

    private fun showPrice(price: String) {
        layoutCost.visibility = View.VISIBLE
        txtCost.text = HtmlCompat.fromHtml(price, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Enables and shows the demo item together.
     */
    private fun setMenuItemsEnabled(enabled: Boolean) {
        menuItem.isEnabled = enabled
        menuItem.isVisible = enabled
    }

    /**
     * Sends the enrollment request. When isMultipleSessionSelected is true, an empty session id is
     * sent; otherwise the course's own sessionId is used. The `courseId!!` requires a non-null id.
     */
    private fun requestCatalogCourse(
        courseId: String?,
        subsCode: String?,
        isMultipleSessionSelected: Boolean
    ) {
        loadingProgressBar.showProgress()

        val sessionID = if (isMultipleSessionSelected) "" else catalogDetails.courseDetails?.sessionId

        catalogDetailsViewModel.requestCatalogCourse(courseId!!, subsCode,sessionID)
            .observe(this) { condition: Condition? ->
                loadingProgressBar.hideProgress()
                // On success, the server message is shown, the alert dialog is dismissed if it is
                // showing, and then either the screen finishes with RESULT_OK or the progress bar
                // is shown and the details reload.
                if (condition != null && condition.status!!) {
                    Toast.makeText(
                        this,
                        condition.message,
                        Toast.LENGTH_SHORT
                    ).show()
                    if (alertDialog != null && alertDialog!!.isShowing) alertDialog!!.dismiss()
                    if (finishOnSuccess) {
                        setResult(RESULT_OK, Intent())
                        this@CatalogDetailsActivity.finish()
                    } else {
                        loadingProgressBar.showProgress()
                        loadCatalogDetails(this.courseId)
                    }
                } else {
                    // On failure or a null result, the offline message is shown when there is no
                    // network. Otherwise the server message appears, or the service-unavailable
                    // label when there is no result.
                    if (!isInternetAvailable(this)) {
                        showMessage(getLabelMap()["functionality_not_available"]!!)
                    } else {
                        Toast.makeText(
                            this,
                            condition?.message ?: getLabelMap()["the_service_is_currently_not_available"],
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
    }
        /**
         * btnStatus decides the button. Status 1 means request or self-assign, depending on
         * isEnrollment. Status 2 is pending approval, 3 and 4 are buy now, 5 is the waitlist and 0
         * is closed. Any other value gets the re-enroll icon with unchanged text. States 2, 5, 0
         * and other values install no listener, so the one set earlier stays.
         */
        private fun updateActionButton(courseDetails: CourseDetails, isEnrollment: Boolean) {
            when (courseDetails.btnStatus) {
                1 -> {
                    Log.e("Isenroll : ",isEnrollment.toString())
                    if(isEnrollment){
                        // courseStatus is forwarded to the session list. Status 1 (request or
                        // self-assign), status 0 and unknown statuses set it; the other states keep
                        // its earlier value.
                        courseStatus = getLabelMap()["request"].toString()
                        Log.e("Isenroll : ","request value")
                        // The request dialog opens only when online and needs a non-null course
                        // id.
                        btnCourse.setOnClickListener{
                            if (isInternetAvailable(this)) {
                                showAdminRequestDialog(courseDetails.id!!)
                            } else {
                                showMessage(getLabelMap()["functionality_not_available"]!!)
                            }
                        }
                        btnCourse.visibility = View.VISIBLE
                        btnCourse.text = getLabelMap()["request"]
                        btnCourse.background.setTint(getBrandColor())
                        btnCourse.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_request,0,0,0)
                    }
                    else {
                        Log.e("Isenroll : ","false value")

                        // A status-1 course the user is not enrolled in becomes a self-assign
                        // button with no subscription code.
                        setDefaultStatusForUnEnrolledCourse(courseDetails,"")
                    }
                }
                2 -> {
                    btnCourse.visibility = View.VISIBLE
                    btnCourse.text = getLabelMap()["pending_approval"]
                    btnCourse.background.setTint(getBrandColor())
                    btnCourse.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pending,0,0,0)
                }

                3 -> {
                    btnCourse.visibility = View.VISIBLE
                    btnCourse.text = getLabelMap()["buy_now"]
                    btnCourse.background.setTint(getBrandColor())
                    // Statuses 3 and 4 behave identically: the button shows the in-app purchase
                    // note instead of starting a purchase.
                    btnCourse.setOnClickListener { showMessage(this, getLabelMap()["note_for_app_buy_now"]!!) }
                    btnCourse.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_buy_now,0,0,0)
                }

                4 -> {
                    btnCourse.visibility = View.VISIBLE
                    btnCourse.text = getLabelMap()["buy_now"]
                    btnCourse.background.setTint(getBrandColor())
                    btnCourse.setOnClickListener { showMessage(this, getLabelMap()["note_for_app_buy_now"]!!) }
                    btnCourse.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_buy_now,0,0,0)
                }

                5 -> {
                    btnCourse.visibility = View.VISIBLE
                    btnCourse.text = getLabelMap()["in_waitlist"]
                    btnCourse.background.setTint(getBrandColor())
                    btnCourse.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_waitlist,0,0,0)
                }

                0 -> {
                    courseStatus = getLabelMap()["closed"].toString()
                    btnCourse.visibility = View.VISIBLE
                    btnCourse.text = getLabelMap()["closed"]
                    btnCourse.background.setTint(getBrandColor())
                    btnCourse.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close,0,0,0)
                }

                else -> {
                    courseStatus =  getLabelMap()["closed"].toString()
                    btnCourse.visibility = View.VISIBLE
                    btnCourse.background.setTint(getBrandColor())
                    btnCourse.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_renroll,0,0,0)

                }
            }
        }

        private fun setEnrollIcon(ic_renroll: Int) {
        }

        /**
         * Turns the button into self-assign and sets finishOnSuccess, so a successful request
         * closes the screen. On click while online, for type "1" or "2", a null or "0"
         * multiple-session flag opens the session list; otherwise the course is requested with the
         * code and no session. Other types are requested with an empty code for the course's own
         * session.
         */
        fun setDefaultStatusForUnEnrolledCourse(courseDetails: CourseDetails,  subscriptionCode:String ) {
            btnCourse.text = getLabelMap()["self_assign"]
            courseStatus = getLabelMap()["self_assign"].toString()
            finishOnSuccess = true
            btnCourse.setOnClickListener {
                if (isInternetAvailable(this)) {
                    if (catalogDetails.courseDetails?.type == "2" || catalogDetails.courseDetails?.type == "1") {
                        val multiSession = catalogDetails.courseDetails?.isMultipleSessionAllowed

                        if (multiSession == null || multiSession == "0") {
                            openSessionList()
                        } else {      val code = if (subscriptionCode.isEmpty()) "" else subscriptionCode
                            requestCatalogCourse(courseDetails.id, code, true)
                        }
                    } else {
                        requestCatalogCourse(courseDetails.id,"" ,false)
                    }
                } else {
                    showMessage(getLabelMap()["functionality_not_available"]!!)
                }
            }
            setEnrollIcon(R.drawable.ic_renroll)
        }

        /**
         * Builds the share dialog. Each callback receives the message text the dialog composes
         * from the link.
         */
        private fun showShareDialog(shareLink:String) {
                val shareDialog = ShareDialog(this,shareLink,object : ShareDialog.ShareAdapterListener {
                    override fun shareLink(message: String) {
                        // Copies the message to the clipboard as plain text, then confirms with a
                        // toast.
                        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("label", message)
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(this@CatalogDetailsActivity, "Link is copied Successfully", Toast.LENGTH_LONG).show()
                    }
                    override fun shareEmail(message: String) {
                        try {
                            // ACTION_SENDTO with a mailto: URI targets mail apps only. The
                            // recipient list is empty and the subject is the course name or an
                            // empty string. When no app can handle the intent, startActivity
                            // throws, and the catch shows a toast instead.
                            val emailIntent = Intent(Intent.ACTION_SENDTO)
                            emailIntent.data = Uri.parse("mailto:") // only email apps should handle this
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>())
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, catalogDetails.courseDetails?.name ?: "")
                            emailIntent.putExtra(Intent.EXTRA_TEXT, message)
                            startActivity(emailIntent)
                        }
                        catch (e:Exception){
                            Toast.makeText(this@CatalogDetailsActivity, "Mail app not Installed in your mobile", Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun shareTwetter(message: String) {

                        val sendIntent = Intent()
                        sendIntent.action = Intent.ACTION_SEND
                        sendIntent.type = "text/plain"
                        sendIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            message
                        )
                        var appInstalled = false
                        // Lists the apps that accept a plain-text ACTION_SEND. The first one whose
                        // lowercased package name starts with the prefix is pinned as the target
                        // package, so no chooser appears; if none matches, a toast is shown
                        // instead.
                        val appsList = packageManager.queryIntentActivities(sendIntent, 0)
                        for (info in appsList) {
                            val packageName = info.activityInfo.packageName
                            if (packageName.lowercase(Locale.getDefault())
                                    .startsWith(TWITTER_PACKAGE_NAME)
                            ) {
                                sendIntent.`package` = info.activityInfo.packageName
                                appInstalled = true
                                break
                            }
                        }
                        if (appInstalled == true) startActivity(sendIntent) else Toast.makeText(
                            this@CatalogDetailsActivity,
                            "Twitter app not Insatlled in your mobile",
                            Toast.LENGTH_LONG
                        )
                            .show()

                    }

                    // Same lookup as the Twitter callback, except that the message is also put
                    // into EXTRA_TITLE.
                    override fun shareFacebook(message: String) {
                        val sendIntent = Intent()
                        sendIntent.action = Intent.ACTION_SEND
                        sendIntent.type = "text/plain"
                        sendIntent.putExtra(
                            Intent.EXTRA_TITLE,
                            message
                        )
                        sendIntent.putExtra(Intent.EXTRA_TEXT, message)
                        var appInstalled = false
                        val appsList = packageManager.queryIntentActivities(sendIntent, 0)
                        for (info in appsList) {
                            val packageName = info.activityInfo.packageName
                            if (packageName.lowercase(Locale.getDefault())
                                    .startsWith(FACEBOOK_PACKAGE_NAME)
                            ) {
                                sendIntent.`package` = info.activityInfo.packageName
                                appInstalled = true
                                break
                            }
                        }
                        if (appInstalled) startActivity(sendIntent) else Toast.makeText(
                            this@CatalogDetailsActivity,
                            "Facebook app not Insatlled in your mobile",
                            Toast.LENGTH_LONG
                        )
                            .show()

                    }

                    // The literal prefix "com.linkedin" matches any installed package name that
                    // begins with it.
                    override fun linkedInLogin(message: String) {
                        val sendIntent = Intent()
                        sendIntent.action = Intent.ACTION_SEND
                        sendIntent.type = "text/plain"
                        sendIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            message
                        )
                        var appInstalled = false
                        val appsList = packageManager.queryIntentActivities(sendIntent, 0)
                        for (info in appsList) {
                            val packageName = info.activityInfo.packageName
                            if (packageName.lowercase(Locale.getDefault())
                                    .startsWith("com.linkedin")
                            ) {
                                sendIntent.`package` = info.activityInfo.packageName
                                appInstalled = true
                                break
                            }
                        }
                        if (appInstalled) startActivity(sendIntent) else Toast.makeText(
                            this@CatalogDetailsActivity,
                            "LinkedIn app not Insatlled in your mobile",
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                })

            // Same sizing as the folder dialog: full width, content height, a 60 px transparent
            // inset, and the attributes applied after show().
            val params = WindowManager.LayoutParams()
                params.copyFrom(shareDialog.window?.attributes)
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                val dialogShadow = ColorDrawable(Color.TRANSPARENT)
                val dialogBackground = InsetDrawable(dialogShadow, 60)
                shareDialog.window!!.setBackgroundDrawable(dialogBackground)

                shareDialog.show()

                shareDialog.window?.attributes = params
            }
            /**
             * Prefixes compared with the lowercased package names in the share callbacks.
             */
            val FACEBOOK_PACKAGE_NAME = "com.facebook.katana"
            val TWITTER_PACKAGE_NAME = "com.twitter.android"
            val LINEDIN_PACKAGE_NAME = "com.linkedin.android"


    /**
     * moduleDetails is passed through as Any together with an empty last argument; the dialog uses
     * the same full-width sizing as the others.
     */
    private fun showCourseInfoDialog(courseDetails: CourseDetails, moduleDetails: Any) {
        val courseDialog = CourseInforDetailsDialog(this, courseDetails,moduleDetails, "")
        val params = WindowManager.LayoutParams()
        params.copyFrom(courseDialog.window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        val dialogShadow = ColorDrawable(Color.TRANSPARENT)
        val dialogBackground = InsetDrawable(dialogShadow, 60)
        courseDialog.window!!.setBackgroundDrawable(dialogBackground)

        courseDialog.show()

        courseDialog.window?.attributes = params
    }

    /**
     * After submit, type "1" or "2" with a null or "0" multiple-session flag opens the session
     * list and leaves finishOnSuccess untouched. Every other case sends a request with the
     * dialog's id and code and sets finishOnSuccess to true.
     */
    private fun showAdminRequestDialog(courseId: String) {
        val adminRequestDialog = AdminRequestDialog(this, courseId, true,object : AdminRequestDialog.AdminRequestDialogListener{
            override fun onAssignSubmitClicked(id: String?,subscriptionCode: String?) {
                if(catalogDetails.courseDetails?.type =="2" || catalogDetails.courseDetails?.type =="1"){
                    val multiSession = catalogDetails.courseDetails?.isMultipleSessionAllowed
                    if (multiSession == null || multiSession == "0"){
                        openSessionList()
                    }
                    else {
                        // A null or empty code is sent as an empty string.
                        val code = if (subscriptionCode.isNullOrEmpty()) "" else subscriptionCode
                        requestCatalogCourse(id, code, true)
                        finishOnSuccess = true
                    }
                }
                else{
                    requestCatalogCourse(id, subscriptionCode, false)
                    finishOnSuccess = true
                }
            }
        })
        adminRequestDialog.show()
    }

    /**
     * When offline, only the message is shown. Otherwise SessionListActivity starts with the
     * course id, courseStatus, the button state, the whole CourseDetails object and lPathId; the
     * `courseDetails!!` must be non-null.
     */
    private fun openSessionList() {
        if (isInternetAvailable(this)){
            val intent = Intent(this, SessionListActivity::class.java)
            intent.putExtra("course_id", catalogDetails.courseDetails!!.id)
            intent.putExtra("course_status", courseStatus)
            intent.putExtra("from_course", true)
            intent.putExtra("button_status", catalogDetails.courseDetails!!.btnStatus)
            intent.putExtra("course_detail_model", catalogDetails.courseDetails!!)
            intent.putExtra("l_path_id",lPathId)
            startActivity(intent)
        }
        else(
        showMessage(getLabelMap()["functionality_not_available"]!!)

            )

    }

    /**
     * Runs only when the course has non-empty demo material and storage permission is granted. The
     * helper's returned string is used as the download URL. If a file with its last path segment
     * already exists in AbaraApp.folder, it opens without the network; otherwise it is downloaded
     * when online.
     */
    private fun viewDemoMaterial() {
        val courseDetail = catalogDetails.courseDetails!!
        courseDetail.demoMaterial?.let { material ->
            if (material.isNotEmpty()) {
                if (Utils.checkPermissionForStorage(this@CatalogDetailsActivity)) {
                    val downloadUrl =  DownloadFileHelper.getInstance().downloadFile(getLabelMap()["demo_material"]!!, material, this@CatalogDetailsActivity)
                    val fileName =
                        downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1)
                    downloadedFile = File(AbaraApp.folder + File.separator + fileName)
                    if (downloadedFile.exists()) {
                        openFile(downloadedFile)
                    } else {
                        if (isInternetAvailable(this)) {
                            downloadFile(downloadUrl, this, "")

                        } else {
                            showMessage(getLabelMap()["functionality_not_available"]!!)

                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the file under its last path segment in AbaraApp.folder. downloadedFile is set first
     * so that the completion callback opens the same file. Nothing happens without storage
     * permission. The progress bar stays up until the download completes or fails.
     */
    fun downloadFile(
        url: String,
        context: Context,
        tag: String? = null
    ) {
        val fileName = url.substringAfterLast("/")
        downloadedFile = File(AbaraApp.folder + File.separator + fileName)
        if (Utils.checkPermissionForStorage(context)) {
            loadingProgressBar.showProgress()
            // AndroidNetworking is initialized on every download, using the application context
            // returned by SyncObjectServerFacade.
            AndroidNetworking.initialize(SyncObjectServerFacade.getApplicationContext())
            AndroidNetworking.download(
                url,
                AbaraApp.folder + File.separator,
                fileName
            ).setTag(tag)
                .setPriority(Priority.MEDIUM)
                .build()
                .startDownload(object : DownloadListener {
                    // On completion, the progress is hidden and the saved file is handed to
                    // openFile for the type-based dispatch.
                    override fun onDownloadComplete() {
                        loadingProgressBar.hideProgress()
                        openFile(downloadedFile)
                    }

                    // Download errors hide the progress and show the offline message when the
                    // device is offline, or the error_processing label otherwise.
                    override fun onError(error: ANError) {
                        loadingProgressBar.hideProgress()
                        if (!isInternetAvailable(context)) {
                            showMessage(getLabelMap()["functionality_not_available"]!!)
                        } else {
                            Toast.makeText(
                                this@CatalogDetailsActivity,
                                getLabelMap()["error_processing"],
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                })

        }
    }

    /**
     * Dispatches on the MIME type. A type containing "video" goes to the player and one containing
     * "audio" goes to the audio dialog. A type containing png, jpg or jpeg goes to the image
     * viewer, and exactly "application/pdf" goes to the PDF viewer. Anything else, for example
     * "image/gif", goes to the imported openFile helper. Nothing happens without storage
     * permission.
     */
    fun openFile(filePath: File) {
        if (Utils.checkPermissionForStorage(this)) {
            val mimeString: String = Utils.getMimeType(filePath.absolutePath)
            if (mimeString.contains("video")) {
                openVideoPlayer(filePath.absolutePath)
            } else if (mimeString.contains("audio")) {
                playAudio(filePath.absolutePath,"")
            } else if (mimeString.contains("image/png") || mimeString.contains("image/jpg") || mimeString.contains(
                    "image/jpeg"
                )
            ) {
                openImageViewer(filePath.absolutePath)
            } else if (mimeString == "application/pdf") {
                openPdfViewer(filePath.absolutePath)
            } else {
                // The three-argument call resolves to the imported top-level openFile, not to this
                // one-argument member.
                openFile(
                    this,
                    mimeString,
                    filePath.absolutePath
                )
            }
        }

    }

    /**
     * The video path goes to MediaPlayerActivity with an empty fullScreenInd and
     * IS_LEARNING_OBJECT set to false.
     */
    private fun openVideoPlayer(absolutePath: String) {
        val mediaPlayerIntent = Intent(this, MediaPlayerActivity::class.java)
        mediaPlayerIntent.putExtra("fullScreenInd", "")
        mediaPlayerIntent.putExtra("IS_LEARNING_OBJECT", false)
        mediaPlayerIntent.putExtra("video", absolutePath)

        startActivity(mediaPlayerIntent)

    }

    /**
     * Images reuse MediaPlayerActivity, keyed by the "image" extra instead of "video".
     */
    private fun openImageViewer(absolutePath: String) {
        val imageOpenIntent = Intent(this, MediaPlayerActivity::class.java)
        imageOpenIntent.putExtra("image", absolutePath)
        imageOpenIntent.putExtra("IS_LEARNING_OBJECT", false)
        startActivity(imageOpenIntent)
    }

    /**
     * The PDF viewer gets the path as "link", and IS_LEARNING_OBJECT is true here, unlike the
     * video and image viewers.
     */
    private fun openPdfViewer(absolutePath: String) {
        val pdfIntent = Intent(this, OfflinePdfViewerActivity::class.java)
        pdfIntent.putExtra("link", absolutePath)
        pdfIntent.putExtra("IS_LEARNING_OBJECT", true)
        startActivity(pdfIntent)
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes every activity in the task, so NavigationActivity
     * becomes the root. The extra asks it to load its learning fragment.
     */
    private fun openLearningFragment() {
        val intent = Intent(this, NavigationActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("load fragment", "learning fragment")
        startActivity(intent)
    }

    /**
     * Finishes the screen, then calls the default handling. There is no enter animation, and the
     * exit slides out to the right.
     */
    override fun onBackPressed() {
        this@CatalogDetailsActivity.finish()
        super.onBackPressed()
        overridePendingTransition(0, R.anim.fab_slide_out_to_right)
    }

    /**
     * Plays the audio in a dialog with the given title; the demo-material path passes an empty
     * one.
     */
    private fun playAudio(filePath: String,strTitle : String) {
        AudioPlayerDialog(this, filePath,strTitle).show()
    }
    /**
     * The asset details open in a dialog with the same full-width, 60 px inset sizing as the other
     * dialogs.
     */
    fun showAssetInfoDialog(asset: ModuleDetail) {
        val assetInfoDialog = AssetsInfoDialog(this@CatalogDetailsActivity, asset)
        val params = WindowManager.LayoutParams()
        params.copyFrom(assetInfoDialog.window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        val dialogShadow = ColorDrawable(Color.TRANSPARENT)
        val dialogBackground = InsetDrawable(dialogShadow, 60)
        assetInfoDialog.window!!.setBackgroundDrawable(dialogBackground)

        assetInfoDialog.show()

        assetInfoDialog.window?.attributes = params

    }

    /**
     * Handles the header icons. The discussion forum receives the course id and lPathId.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            R.id.imgDiscussionForum -> {
                startActivity(Intent(this, DiscussionForumActivity::class.java).putExtra("courseId", courseId).putExtra("l_path_id",lPathId))
            }
        }
    }
    }
