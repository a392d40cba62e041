/*
 * Lists a course's learning assets in a grid and lets the user download, cancel or delete each
 * one, or fetch every missing asset in turn. onCreate reads the CourseDetails extra, then
 * loadAssetInfo asks the view model for the asset list, fills the grid with a DownloadAssetAdapter
 * (flat, or built by buildFolderAdapter when there is more than one folder) and sums the sizes.
 * Adapter callbacks go to showMatchedAction or cancelDownload, and downloads go through
 * AndroidNetworking into AbaraApp.folder. Each stored, deleted or failed file is reported through
 * updateAssetStatus. The downloading flag, downloadCounter and downloadIndex are shared by these
 * paths and control the back button, the Download All controls and the chain in downLoadFirstFile.
 */
package com.prilatec.learninghub.downloadassets.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.Surface
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.DownloadAssetAdapter
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.downloadassets.viewmodels.DownloadAssetsViewModel
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.FolderParentAsset
import com.prilatec.learninghub.models.downloadassets.AllFolder
import com.prilatec.learninghub.models.downloadassets.Asset
import com.prilatec.learninghub.models.downloadassets.DownloadAsset
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.isTablet
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_new_theme_download_assets.*
import java.io.File
import kotlin.math.floor
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * Lists a course's learning assets and downloads them for offline use.
 */
class DownloadAssetsDemoActivity : BaseActivity(),
    View.OnClickListener {

    /**
     * Set from the "assestInfo" intent extra in onCreate; its courseDetails must carry a name,
     * courseId and courseCompletionId, or the !! calls there throw.
     */
    private lateinit var moduleDetail : CourseDetails
    private lateinit var downloadAssetViewModel: DownloadAssetsViewModel
    /**
     * Both ids are sent with every request, in loadAssetInfo and in updateAssetStatus.
     */
    private var courseId = ""
    private var courseCompletionId = ""
    /**
     * loadAssetInfo fills adapter when there is at most one folder and folderAdapter, through
     * buildFolderAdapter, otherwise; refresh code uses whichever is non-null.
     */
    private var adapter: DownloadAssetAdapter? = null
    private var folderAdapter : DownloadAssetAdapter ? = null
    private lateinit var loadingProgressBar: LoadingProgressBar
    /**
     * Reassigned by showDownloadInfoDialog and showDeleteConfirmation; their button handlers
     * dismiss through this field, so it refers to the dialog built most recently.
     */
    private lateinit var infoDialog: AlertDialog
    /**
     * True from the first progress callback of a download until it completes, fails or is
     * cancelled; it blocks onBackPressed and keeps downloadAllAssets from starting a second chain.
     */
    private var downloading = false
    /**
     * Count of assets held on the device: seeded in loadAssetInfo from is_downloaded == "1",
     * raised after each finished download and lowered when a delete finds the file;
     * updateAssetStatus compares it with the asset count.
     */
    private var downloadCounter: Int =0
    /**
     * Position that downLoadFirstFile is working on; each success, failure or already-present file
     * moves it forward so the chain goes to the next asset.
     */
    private var downloadIndex: Int =0

    // Width of one grid column in dp
    var columnWidth = 0


    /**
     * Set in onConfigurationChanged and cleared by the global layout listener, so updateSpanCount
     * runs once, on the first layout after a configuration change.
     */
    var orientationChange = false
    /**
     * Grid manager for rvAssestDownload: loadAssetInfo starts it with 2 or 3 columns, and
     * updateSpanCount replaces it after a configuration change.
     */
    lateinit var layoutManager: GridLayoutManager
    /**
     * Replaced by the response in loadAssetInfo; downloadAllAssets and updateAssetStatus read the
     * asset list from it.
     */
    private var downloadAsset = DownloadAsset()
    /**
     * Column widths in dp; onCreate copies the tablet or phone value into columnWidth.
     */
    var CARD_VIEW_SIZE_TABLET = 380
    //for phone
    var CARD_VIEW_SIZE_PHONE = 170

    /**
     * Holds one of the two strings from getScreenOrientation, read once in onCreate; loadAssetInfo
     * picks the starting column count from it.
     */
    var defaultOrientation : String = ""

    /**
     * Order matters: the layout is set before setupViews touches its views, AndroidNetworking is
     * initialized before any download can start, and the ids are read from the extra before
     * loadAssetInfo builds its request.
     */
    @SuppressLint("SetTextI18n", "NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_new_theme_download_assets)
        loadingProgressBar = LoadingProgressBar(this)
        downloadAssetViewModel = ViewModelProvider.NewInstanceFactory().create(
            DownloadAssetsViewModel::class.java)
        defaultOrientation = getScreenOrientation(this)

        AndroidNetworking.initialize(this, getOkHttpClient())
        // A phone gets 170 dp columns, so updateSpanCount later fits as many 170 dp columns as the
        // list width allows.
        columnWidth =  if(isTablet(this)) CARD_VIEW_SIZE_TABLET else CARD_VIEW_SIZE_PHONE

        setupViews()
        moduleDetail = intent.getParcelableExtra("assestInfo")!!
        tvCoursenameDwnld.text = moduleDetail.courseDetails!!.name
        courseId = moduleDetail.courseDetails!!.courseId!!
        courseCompletionId = moduleDetail.courseDetails!!.courseCompletionId!!
        loadAssetInfo()

        // The Download All text and click handler are set here, but loadAssetInfo may hide the
        // button once the asset list arrives.
        tvDownloadAll.text = labelMap["download_all"]
        tvDownloadAll.setOnClickListener {
            onDownloadAllClicked()
        }

    }
    /**
     * Checks connectivity before starting the sequential download; offline it shows the
     * "unavailable_offline" label, which must be in labelMap or the !! throws.
     */
    private fun onDownloadAllClicked(){

        if (isInternetAvailable(this)) {
            downloadAllAssets(downloadAsset)
        } else {
            showMessage(labelMap["unavailable_offline"]!!)
        }
    }
    /**
     * Multiplies dp by the default display's density, e.g. 170 dp at density 2.0 gives 340 px.
     */
    private fun dpToPx(dp: Int): Float {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return dp * displayMetrics.density
    }

    // 🔥 Updates span count dynamically
    private fun updateSpanCount() {

        // Called only from the layout listener after a configuration change, when the list already
        // has its new width.
        Log.e("Column Width =",columnWidth.toString())

        val recyclerView: RecyclerView = rvAssestDownload


        // Counts the whole columns that fit, e.g. a 1080 px wide list with 170 dp columns at
        // density 2.0 gives floor(1080 / 340) = 3.
        val newSpanCount: Int = floor(( recyclerView.width / dpToPx(columnWidth)).toDouble()).toInt()



         val gridLayoutManager: GridLayoutManager = recyclerView.layoutManager as GridLayoutManager

        // A new vertical GridLayoutManager is built and assigned only when the count differs; the
        // field is pointed at the new manager too.
        if (newSpanCount != gridLayoutManager.getSpanCount()) {

             layoutManager = GridLayoutManager(this,newSpanCount,GridLayoutManager.VERTICAL,false)
            layoutManager.spanCount = newSpanCount
            recyclerView.layoutManager = layoutManager
            Log.e("SPAN COUNT = ",newSpanCount.toString())

        }
    }

    /**
     * Sets the header, routes the back image to onClick, hides the forum icon and fills the
     * storage bar; it runs before the asset request, so these show while loading.
     */
    @SuppressLint("SetTextI18n")
    private fun setupViews() {

        txtHeaderTitle.text = labelMap["download_title"]
        imgBack.setOnClickListener(this)
        imgDiscussionForum.visibility = View.GONE


        updateStorageInfo()

    }

    /**
     * Posts course id, completion id and the stored device id through the view model; the progress
     * bar covers the wait, and only a non-null reply with status true fills the screen, while any
     * other reply disables Download All.
     */
    private fun loadAssetInfo() {
        val jsonBody = JSONObject()
        jsonBody.put("course_id", courseId)
        jsonBody.put("course_completion_id", courseCompletionId)
        jsonBody.put("device_id", SharedPreferenceUtil.readString("device_id"))
        loadingProgressBar.showProgress()
        downloadAssetViewModel.downloadLearningAssetInfo(jsonBody).observe(this) {
            loadingProgressBar.hideProgress()

            if (it != null && it.status == true) {
                rlDownloadAsset.visibility = View.VISIBLE
                downloadAsset = it
                val size = it.assets.size
                // Counts assets already stored, e.g. three assets with is_downloaded "1", "0", "1"
                // add 2 to downloadCounter.
                for (i in 0 until size){
                    if (downloadAsset.assets[i].is_downloaded == "1"){
                        downloadCounter++
                    }
                }
                // Download All is hidden for a single asset, or when every asset is already
                // stored, e.g. 4 of 4.
                if (it.assets.size ==1 ||  downloadCounter == it.assets.size){
                    tvDownloadAll.visibility = View.INVISIBLE
                    rlDownloadAll.visibility = View.INVISIBLE
                }
                // This listener stays registered and fires on every layout pass; the flag limits
                // updateSpanCount to the first pass after onConfigurationChanged.
                rvAssestDownload.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if(orientationChange) {
                            updateSpanCount()
                        }
                        orientationChange = false
                    }
                })
                // The starting column count follows the rotation read in onCreate: 2 for 0° or
                // 180°, 3 otherwise.
                if (defaultOrientation == "SCREEN_ORIENTATION_PORTRAIT") {
                    layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
                }
                else {
                    layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
                }

                rvAssestDownload.layoutManager = layoutManager

                // With more than one folder the grid gets the folder-filtered list from
                // buildFolderAdapter; with zero or one it shows every asset directly. allFolders
                // must be non-null.
                if (it.allFolders!!.size > 1) {
                    buildFolderAdapter(it.allFolders!!, it.assets)
                } else {
                    adapter = DownloadAssetAdapter(this, it.assets,
                        object : DownloadAssetAdapter.LearningDownloadAssetAdapterListener {
                            override fun onCancelAssetDownloadClicked(learningAsset: Asset) {
                                cancelDownload(learningAsset)
                            }
                            override fun onDownloadAssetClicked(learningAsset: Asset) {
                                showMatchedAction(learningAsset)
                            }
                        })
                    rvAssestDownload.adapter =adapter
                }
               
                // Each non-empty fileSize string is scaled by AppConstants.BYTES and truncated to
                // a Long before summing; a value that is not a number makes toFloat throw.
                var totalSize = 0L
                for (i in 0 until it.assets.size) {
                    val assetFileSize = it.assets[i].fileSize
                    if (assetFileSize.isNotEmpty()) {
                        val assetSize = assetFileSize.toFloat() * AppConstants.BYTES
                        Log.d("File size :", assetSize.toLong().toString())
                        totalSize += assetSize.toLong()
                    }
                }
                tvLearningAssetDwnld.text = labelMap["learning_assets"] + " (" + getFileSizeFromLong(totalSize) + ")"
            } else {
                tvDownloadAll.isEnabled = false
            }
        }
    }

    /**
     * Picks the tap action from the asset's state: while downloading it removes the partial file
     * and any scorm directory and cancels requests tagged with the download_file string; with
     * is_downloaded "1" it asks before deleting; with "0" it starts downLoadFile if online. Any
     * other value does nothing.
     */
    private fun showMatchedAction(learningAsset: Asset) {

        // The local file name is the last 15 characters of the link, the same rule the download
        // methods use, so all of them point at one file; a link shorter than 15 characters makes
        // substring throw.
        val fileName = learningAsset.link!!.substring(learningAsset.link!!.length - 15)
        val folder = AbaraApp.folder
        val pathName = folder + File.separator + fileName
        val filePath = File(pathName)
        Log.d(localClassName, "${filePath}is the file path ")

        if (learningAsset.isDownloading) {
            filePath.delete()
            // For scorm assets the directory AbaraApp.folder/name is removed as well, if it
            // exists.
            if(learningAsset.moduleType == "scorm"){
                val scormFolderName = folder + File.separator + learningAsset.name
                if (File(scormFolderName).isDirectory) {
                    File(scormFolderName).deleteRecursively()
                }
            }
            learningAsset.isDownloading = false
            AndroidNetworking.cancel(getString(R.string.download_file))
            (adapter ?: folderAdapter)!!.notifyDataSetChanged()
        } else if (learningAsset.is_downloaded == "1") {
            showDeleteConfirmation(filePath, learningAsset)

        } else if (learningAsset.is_downloaded == "0") {
            if (isInternetAvailable(this)) {
                downLoadFile(learningAsset)
            } else {
                showMessage("No Internet Connection")
            }
        }
    }

    /**
     * Handles the adapter's cancel callback and acts only while isDownloading is true: it removes
     * the partial file and any scorm directory, marks the asset not downloaded and clears
     * downloading, so back navigation and Download All work again.
     */
    private fun cancelDownload(learningAsset: Asset) {
        val fileName = learningAsset.link!!.substring(learningAsset.link!!.length - 15)
        val folder = AbaraApp.folder
        val pathName = folder + File.separator + fileName
        val filePath = File(pathName)
        if (learningAsset.isDownloading) {
            filePath.delete()
            if(learningAsset.moduleType == "scorm"){
                val scormFolderName = folder + File.separator + learningAsset.name
                if (File(scormFolderName).isDirectory) {
                    File(scormFolderName).deleteRecursively()
                }
            }
            learningAsset.isDownloading = false
            learningAsset.is_downloaded = "0"
            AndroidNetworking.cancel("download_file")
            (adapter ?: folderAdapter)!!.notifyDataSetChanged()
            downloading = false
        }
    }

    /**
     * Gathers, in folder order, the assets of each folder whose noOfMaterials is neither "0" nor
     * empty, matching asset.folderId to folder.id; for folder A with 2 materials and folder B with
     * "0", only A's assets are listed. A null noOfMaterials passes the first test and then throws
     * at the !!.
     */
    private fun buildFolderAdapter(folders: List<AllFolder>, assets: List<Asset>) {
        val categories = mutableListOf<FolderParentAsset>()
        val list =  mutableListOf<Asset>()

        for (folder in folders){
            if (folder.noOfMaterials != "0" && folder.noOfMaterials!!.isNotEmpty()) {
                for (asset in assets){
                    if (asset.folderId == folder.id){

                        list.add(asset)
                    }
                }
                val category = FolderParentAsset(folder.folderName, list)
                categories.add(category)
            }
        }
        // The grid adapter is set only when at least one asset matched a folder.
        if (list.isNotEmpty()) {
            folderAdapter = 
                DownloadAssetAdapter(this, list,
                object : DownloadAssetAdapter.LearningDownloadAssetAdapterListener {

                    override fun onCancelAssetDownloadClicked(learningAsset: Asset) {
                        cancelDownload(learningAsset)
                    }

                    override fun onDownloadAssetClicked(learningAsset: Asset) {
                        showMatchedAction(learningAsset)

                    }
                })
            rvAssestDownload.adapter =folderAdapter
        }
    }

    /**
     * Shows the "download_information" label as HTML in a dialog that cannot be cancelled; the
     * menu item disabled by onOptionsItemSelected is enabled again only by the close icon, so the
     * dialog cannot be opened twice.
     */
    @SuppressLint("InflateParams")
    private fun showDownloadInfoDialog(item: MenuItem) {
        val diaBuilder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.dialog_confirm, null, false)
        diaBuilder.setView(dialogView)
        diaBuilder.setCancelable(false)

        val tvConfirmHeading: TextView = dialogView.findViewById(R.id.tvConfirmHeading)
        val tvNotOnapp = dialogView.findViewById<TextView>(R.id.tvNotOnapp)
        val image = ContextCompat.getDrawable(this, R.drawable.close_ic)!!
        image.colorFilter =
            PorterDuffColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN)
        dialogView.findViewById<ImageView>(R.id.imgClose).setImageDrawable(image)

        dialogView.findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            item.isEnabled = true
            infoDialog.dismiss()
        }
        // The confirm button is hidden, which leaves the close icon as the only way to dismiss
        // this dialog.
        dialogView.findViewById<TextView>(R.id.tvConfirm).also {
            it.visibility = View.GONE
            it.text = labelMap["cancel"]
        }

        val text = labelMap["download_information"]
        // Each "</br>" becomes "<br></br>" before HtmlCompat parses the text in legacy mode.
        val textToBeDisplayed: String = text!!.replace("</br>", "<br></br>")
        println("text note is $textToBeDisplayed")
        tvNotOnapp.text = HtmlCompat.fromHtml(textToBeDisplayed, HtmlCompat.FROM_HTML_MODE_LEGACY)

        tvConfirmHeading.text = labelMap["note"]
        infoDialog = diaBuilder.create()
        infoDialog.show()
    }
    /**
     * On OK it deletes the file if present, lowering downloadCounter, and any scorm directory,
     * then marks the asset not downloaded, refreshes the grid and reports "1" through
     * updateAssetStatus. The counter changes only when the file existed; Cancel only dismisses.
     */
    @SuppressLint("ShowToast")
    private fun showDeleteConfirmation(filePath: File, learningAsset: Asset) {
        // The builder is themed with R.style.AppTheme through a ContextThemeWrapper.
        val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AppTheme))
        builder.setCancelable(false)

        builder.setMessage(labelMap["delete_content_saved_offline"])
        builder.setPositiveButton(labelMap["ok"]) { _, _ ->
            infoDialog.dismiss()

                if (filePath.exists()) {
                    filePath.delete()
                    downloadCounter--

                    println("downloadcounter $downloadCounter")
                    if(learningAsset.moduleType == "scorm"){
                        val scormFolderName = AbaraApp.folder + File.separator + learningAsset.name
                        if (File(scormFolderName).isDirectory) {
                            File(scormFolderName).deleteRecursively()
                        }
                    }

                } else {
                    Toast.makeText(this@DownloadAssetsDemoActivity,"File is not present on your internal storage",Toast.LENGTH_SHORT).show()
                }
                learningAsset.is_downloaded = "0"
            println("adaptr is $adapter")
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            } else{

                folderAdapter!!.notifyDataSetChanged()
            }

            updateAssetStatus(learningAsset,"1")
            
        }

        builder.setNegativeButton(labelMap["cancel"]) { dialog, which ->
            infoDialog.dismiss()
        }

        infoDialog = builder.create()
        infoDialog.show()
    }


    /**
     * While downloading is true, back shows the "download_is_in_progress" snackbar instead of
     * leaving; imgBack and the home item go through here too.
     */
    override fun onBackPressed() {
        if (!downloading) {
            super.onBackPressed()
        } else {
            val snack = Snackbar.make(rlDownloadAsset as View, labelMap["download_is_in_progress"]!!, Snackbar.LENGTH_LONG)
            snack.show()
        }
    }

    /**
     * Downloads one asset into AbaraApp.folder and returns the local path. The partial-file check
     * runs first; the rest runs only if Utils.checkPermissionForStorage returns true, and the path
     * is returned either way.
     */
    @SuppressLint("NewApi")
    fun downLoadFile(asset: Asset): String {
        val file: File
        val pathName: String
        val filePath: String
        val link = asset.link!!
        val fileName = link.substring(link.length - 15)
        val folder = AbaraApp.folder
        filePath = folder + File.separator + fileName
        pathName = folder + File.separator
        file = File(filePath)

        val length = file.length()
        val totalFileSize = (asset.fileSize.toFloatOrNull() ?: 0f) * AppConstants.BYTES
        println("fine name is $file \nfile size is $length \ntotal file size $totalFileSize")
        // fileSize is in megabytes, so "2.5" means 2,500,000 bytes. A file smaller than that is a
        // partial download and is deleted so that it is fetched again. A file at or above that
        // size counts as already downloaded and goes to the else branch below. An empty fileSize
        // counts as zero.
        if(file.length() < totalFileSize) {
            file.delete()
        }
        if (Utils.checkPermissionForStorage(this@DownloadAssetsDemoActivity)) {
            if (!file.exists()) {
                // The row is marked in progress and the grid refreshed before the request starts,
                // so the state shows at once.
                asset.isDownloading = true
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                } else {
                    folderAdapter!!.notifyDataSetChanged()
                }
                // The request carries the download_file string as its tag, the same tag that
                // showMatchedAction cancels by.
                AndroidNetworking.download(link,
                    pathName, fileName).setTag(getString(R.string.download_file))
                    .setPriority(Priority.MEDIUM)
                    .build().setDownloadProgressListener { bytesDownloaded, totalBytes ->
                        downloading = true
                        // downloading is raised on the first progress callback, not when the
                        // request is queued.
                        asset.isDownloading = true
                    }.startDownload(object : DownloadListener {
                        // On success it reports "0", marks the asset stored and idle, refreshes
                        // the grid and adds one to downloadCounter.
                        override fun onDownloadComplete() {
                            Toast.makeText(this@DownloadAssetsDemoActivity,labelMap["downloaded"],Toast.LENGTH_SHORT).show()
                            updateAssetStatus(asset,"0")
                            downloading = false
                            asset.is_downloaded = "1"
                            asset.isDownloading = false
                            (adapter ?: folderAdapter)!!.notifyDataSetChanged()
                            downloadCounter++
                            println("downloadcounter after single download $downloadCounter")
                        }

                        // The failure message depends on whether the device is still online; the
                        // server gets "1", the partial file and any scorm directory are removed
                        // and the asset goes back to not downloaded.
                        override fun onError(anError: ANError?) {
                            val message = if(isInternetAvailable(this@DownloadAssetsDemoActivity)) {
                                labelMap["download_not_successful"]
                            } else {
                                labelMap["announcement_file_not_downloaded_offline_msg"]
                            }
                            Toast.makeText(this@DownloadAssetsDemoActivity,message,Toast.LENGTH_LONG).show()
                            updateAssetStatus(asset,"1")
                            asset.is_downloaded = "0"
                            downloading = false
                            asset.isDownloading = false
                            file.delete()

                            if(asset.moduleType == "scorm"){
                                val scormFolderName = AbaraApp.folder + File.separator + asset.name
                                if (File(scormFolderName).isDirectory) {
                                    File(scormFolderName).deleteRecursively()
                                }
                            }

                            (adapter ?: folderAdapter)!!.notifyDataSetChanged()
                        }
                    })
            } else {
                // A file already at full size needs no request: the asset is reported as "0" and
                // marked stored, and downloadCounter is left as it is.
                updateAssetStatus(asset,"0")
                asset.is_downloaded = "1"
                downloading = false
                asset.isDownloading = false
                (adapter ?: folderAdapter)!!.notifyDataSetChanged()

            }
        }

        return file.toString()
    }

    /**
     * Same steps as downLoadFile for assetList[index], but each outcome moves downloadIndex on and
     * calls itself for the next position, so the list is fetched one file at a time. The next call
     * comes from the completion or error callback, or at once when the file is already present.
     * Callers must set downloadIndex to index first, since the next position is read from the
     * field.
     */
    @SuppressLint("NewApi")
    fun downLoadFirstFile(assetList: List<Asset>,index: Int): String {
        val file: File
        val pathName: String
        val filePath: String
        val asset = assetList[index]
        val link = asset.link!!
        val fileName = link.substring(link.length - 15)
        val folder = AbaraApp.folder
        filePath = folder + File.separator + fileName
        pathName = folder + File.separator
        file = File(filePath)

        val length = file.length()
        val totalFileSize = (asset.fileSize.toFloatOrNull() ?: 0f) * AppConstants.BYTES
        println("fine name is $file \nfile size is $length \ntotal file size $totalFileSize")
        // Here a short file also clears the asset's scorm directory before the download.
        if(file.length() < totalFileSize) {
            file.delete()
            if(asset.moduleType == "scorm"){
                val scormFolderName = folder + File.separator + asset.name
                if (File(scormFolderName).isDirectory) {
                    File(scormFolderName).deleteRecursively()
                }
            }
        }
        if (Utils.checkPermissionForStorage(this@DownloadAssetsDemoActivity)) {
            if (!file.exists()) {
                asset.isDownloading = true
                (adapter ?: folderAdapter)!!.notifyDataSetChanged()
                AndroidNetworking.download(link,
                    pathName, fileName).setTag(getString(R.string.download_file))
                    .setPriority(Priority.MEDIUM)
                    .build().setDownloadProgressListener { bytesDownloaded, totalBytes ->
                        Log.d("DownProgress ", "file name >> " + asset.name + " total bytes >>  " + totalBytes + " downloaded bytes " + bytesDownloaded)
                        downloading = true
                        asset.isDownloading = true
                    }.startDownload(object : DownloadListener {
                        override fun onDownloadComplete() {
                            Toast.makeText(this@DownloadAssetsDemoActivity,labelMap["downloaded"],Toast.LENGTH_SHORT).show()
                            updateAssetStatus(asset,"0")
                            asset.is_downloaded = "1"
                            asset.isDownloading = false
                            downloading = false
                            (adapter ?: folderAdapter)!!.notifyDataSetChanged()
                            downloadCounter++
                            downloadIndex++

                            if (downloadIndex < assetList.size) {
                                downLoadFirstFile(assetList,downloadIndex)
                            }
                        }

                        override fun onError(anError: ANError?) {
                            val message = if(isInternetAvailable(this@DownloadAssetsDemoActivity)) {
                                labelMap["download_not_successful"]
                            } else {
                                labelMap["announcement_file_not_downloaded_offline_msg"]
                            }
                            Toast.makeText(this@DownloadAssetsDemoActivity,message,Toast.LENGTH_SHORT).show()
                            updateAssetStatus(asset,"1")
                            asset.is_downloaded = "0"
                            downloading = false
                            asset.isDownloading = false
                            file.delete()

                            if(asset.moduleType == "scorm"){
                                val scormFolderName = AbaraApp.folder + File.separator + asset.name
                                if (File(scormFolderName).isDirectory) {
                                    File(scormFolderName).deleteRecursively()
                                }
                            }
                            (adapter ?: folderAdapter)!!.notifyDataSetChanged()
                            // A failure does not end the chain; the next asset is still tried.
                            downloadIndex++
                            if (downloadIndex < assetList.size) {
                                downLoadFirstFile(assetList,downloadIndex)
                            }
                        }
                    })
            } else {
                updateAssetStatus(asset,"0")
                asset.is_downloaded = "1"
                downloading = false
                asset.isDownloading = false
                (adapter ?: folderAdapter)!!.notifyDataSetChanged()

                // An asset whose file is already complete is passed over at once and the chain
                // moves to the next index.
                downloadIndex++

                if (downloadIndex < assetList.size) {
                    downLoadFirstFile(assetList,downloadIndex)
                }

            }
        }

        return file.toString()
    }

    /**
     * Finds the first asset with is_downloaded "0", sets downloadIndex to it and starts
     * downLoadFirstFile there, e.g. states "1", "0", "0" start at index 1. Nothing starts while
     * downloading is true or when the list has one asset or fewer. Both branches scan the same
     * full asset list.
     */
    private fun downloadAllAssets(assetGson: DownloadAsset) {
        if (assetGson.allFolders!!.size > 1){

            for (folder in assetGson.allFolders!!) {
                if (!downloading) {
                    if (assetGson.assets.size > 1) {
                        downloadIndex = 0
                        for (i in 0 until assetGson.assets.size) {
                            if (assetGson.assets[i].is_downloaded == "0") {
                                downloadIndex = i
                                downLoadFirstFile(assetGson.assets,i)
                                return
                            }
                        }
                    }
                }
            }

        } else {
            if (!downloading) {
                if (assetGson.assets.size > 1) {
                    downloadIndex = 0
                    for (i in 0 until assetGson.assets.size) {
                        if (assetGson.assets[i].is_downloaded == "0") {
                            downloadIndex = i
                            downLoadFirstFile(assetGson.assets,i)
                            break
                        }
                    }
                }
            }

        }

    }
    /**
     * Builds a default OkHttpClient that onCreate passes to AndroidNetworking.initialize.
     */
    private fun getOkHttpClient(): OkHttpClient {

        val builder = OkHttpClient.Builder()

        return builder.build()

    }

    /**
     * Writes the "storage" and "available" labels in black and the free space in bold black into
     * tvAvailMemory, then sets pbMemory to used against total space of the filesDir volume. The
     * bar's border and fill and the Download All background take the brand color. Called from
     * setupViews and after each successful status reply.
     */
    private fun updateStorageInfo() {
        val freeSpace = File(filesDir.absoluteFile.toString()).freeSpace
        val totalSpace = File(filesDir.absoluteFile.toString()).totalSpace
        val storageSpan = SpannableString(labelMap["storage"])
        storageSpan.setSpan(
            ForegroundColorSpan(Color.BLACK), 0, storageSpan.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvAvailMemory.text = storageSpan

        val availableSpan = SpannableString(" " + labelMap["available"] + "\n")
        availableSpan.setSpan(
            ForegroundColorSpan(Color.BLACK), 0, availableSpan.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvAvailMemory.append(availableSpan)

        val freeSpaceSpan = SpannableString(getFileSizeFromLong(freeSpace))
        freeSpaceSpan.setSpan(StyleSpan(Typeface.BOLD), 0, freeSpaceSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        freeSpaceSpan.setSpan(
            ForegroundColorSpan(Color.BLACK), 0, freeSpaceSpan.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvAvailMemory.append(freeSpaceSpan)

        // E.g. totalSpace 100 and freeSpace 30 give usedSpace 70, so after the same division the
        // bar shows 70 of 100.
        val usedSpace = totalSpace - freeSpace
        val progressDrawable = pbMemory.progressDrawable as LayerDrawable
        // The casts expect a LayerDrawable whose background layer is a GradientDrawable; any other
        // drawable throws ClassCastException.
        val backProg = progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
        backProg.setStroke(2, brandColor)
        val progDrawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
        progDrawable.colorFilter = PorterDuffColorFilter(SharedPreferenceUtil.brandColor, PorterDuff.Mode.SRC_IN)

        // Each division is done on Longs before toFloat, so it rounds down; an exception here is
        // ignored and the bar keeps its earlier values.
        try {
            pbMemory.max = (totalSpace / AppConstants.BYTES).toFloat().toInt()
            pbMemory.progress = (usedSpace / AppConstants.BYTES).toFloat().toInt()
        } catch (e: Exception) {

        }
        tvDownloadAll.backgroundTintList = ColorStateList.valueOf(brandColor)
    }

    /**
     * Sends the asset's state for this device as is_delete: callers pass "0" after a file is
     * stored and "1" after a delete or a failed download. A successful reply refreshes storage
     * info and hides Download All once downloadCounter reaches the asset count, or shows it again
     * otherwise unless there is only one asset.
     */
    private fun updateAssetStatus(asset: Asset, status: String) {
        val jsonBody = JSONObject()
        jsonBody.put("course_id", courseId)
        jsonBody.put("course_completion_id", courseCompletionId)
        jsonBody.put("module_id", asset.moduleId)
        jsonBody.put("device_id", SharedPreferenceUtil.readString("device_id"))
        jsonBody.put("is_delete", status)

        loadingProgressBar.showProgress()
        downloadAssetViewModel.getDownloadModuleAssetStatus(jsonBody).observe(this) {
            loadingProgressBar.hideProgress()

            // A reply with a null status throws at the !!.
            if (it != null && it.status!!) {
                rlDownloadAsset.visibility = View.VISIBLE
                updateStorageInfo()
                if (downloadCounter>=downloadAsset.assets.size) {
                    tvDownloadAll.visibility = View.INVISIBLE
                    rlDownloadAll.visibility = View.INVISIBLE
                } else {
                    if (downloadAsset.assets.size ==1) return@observe
                    tvDownloadAll.visibility = View.VISIBLE
                    rlDownloadAll.visibility = View.VISIBLE
                }

            }
        }

    }

    /**
     * The info item stays disabled until the dialog's close icon enables it again; the method
     * returns false for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.downloadInfo -> {
                item.isEnabled = false
                showDownloadInfoDialog(item)
            }
        }
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_download_info, menu)
        return true
    }

    /**
     * Only imgBack is handled, and it goes through onBackPressed, so the download guard applies.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }

    /**
     * Only sets the flag; the span update waits for the next global layout, when the list has its
     * new width.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        orientationChange = true
    }

    /**
     * Maps the default display's rotation to a label: 0° or 180° give the portrait string, 90° or
     * 270° the landscape one. It reads rotation rather than the screen's shape, so a device whose
     * natural orientation is landscape reports portrait at 0°.
     */
    fun getScreenOrientation(context: Context): String {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val rotation = display.orientation
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            return "SCREEN_ORIENTATION_PORTRAIT"
        }
        return "SCREEN_ORIENTATION_LANDSCAPE"
    }

}
