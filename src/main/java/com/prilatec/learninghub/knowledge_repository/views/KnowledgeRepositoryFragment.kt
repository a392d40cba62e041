/*
 * Lists repository entries page by page for the current folder and filter set. Every request is
 * built by load from three pieces of shared state: filters, the folders stack and the page number.
 * Folder taps and the back callback push and pop that stack and reload page 1. Scrolling to the
 * end asks for the next page, while loading is false and pages remain. The last response is kept
 * and feeds paging, the filter screen, the info dialog and the accessed marks. onCreateView must
 * run first, because labelMap is read from onViewCreated on.
 */
package com.prilatec.learninghub.knowledge_repository.views

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.google.gson.Gson
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.KnowledgeRepositoryAdapter
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.classroom.view.MediaPlayerActivity
import com.prilatec.learninghub.commonactivities.OfflinePdfViewerActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.KnowledgeRepoInfoDialog
import com.prilatec.learninghub.knowledge_repository.view_models.KnowledgeRepoViewModel
import com.prilatec.learninghub.models.knowledgerepomodels.KnowledgeRepoModel
import com.prilatec.learninghub.models.knowledgerepomodels.KnowledgeRepoResponse
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getMimeTypeFromUrl
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.showMessage
import org.jetbrains.anko.runOnUiThread
import org.json.JSONObject
import java.io.File

/**
 * The knowledge repository, hosted by NavigationActivity: a paged list of folders and files.
 * A folder opens in place (back returns to its parent), a file is opened (links and videos from
 * their address, other files after a download) and then marked as accessed. The toolbar's filter
 * icon opens KnowledgeRepoFilterActivity.
 */
class KnowledgeRepositoryFragment : Fragment(), KnowledgeRepositoryAdapter.KnowledgeRepositoryAdapterListener {

    /**
     * Created in onViewCreated. load and download show it before their requests.
     */
    lateinit var loadingProgressBar: LoadingProgressBar
    /**
     * Label texts keyed by name, filled in onCreateView before any other method reads them.
     */
    lateinit var labelMap: HashMap<String, String>

    private lateinit var viewModel: KnowledgeRepoViewModel
    private lateinit var adapter: KnowledgeRepositoryAdapter
    /**
     * This same list is handed to the adapter. Changing it and calling notifyDataSetChanged
     * updates what is shown.
     */
    private val items = ArrayList<KnowledgeRepoModel>()
    /**
     * The last successful page's response, or null before the first one arrives.
     */
    private var response: KnowledgeRepoResponse? = null
    /**
     * Sent with every request and replaced as a whole when the filter screen returns.
     */
    private var filters = HashMap<String, String>()
    // The ids of the opened folders, innermost last; empty at the top level.
    private val folders = ArrayList<String>()
    /**
     * page is the last page loaded successfully. loading stops scroll events from starting
     * overlapping requests.
     */
    private var page = 1
    private var loading = false

    /**
     * Enabled only while a folder is open, so at the top level back reaches the activity. Each
     * press pops the innermost folder and reloads page 1 of its parent. [a, b] becomes [a] and
     * stays enabled, while [a] becomes [] and disables it.
     */
    private val backToParent = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            folders.removeAt(folders.size - 1)
            isEnabled = folders.isNotEmpty()
            load(1)
        }
    }

    /**
     * Registered as a property initializer, so it is set up before the fragment starts, as the
     * Activity Result API requires. A cancelled result, or one without a map, leaves the filters
     * and the list unchanged.
     */
    private val filterScreen = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        @Suppress("UNCHECKED_CAST")
        val params = result.data?.getSerializableExtra(AppConstants.KNOWLEDGE_REPO_REQUEST_PARAMS) as? HashMap<String, String>
        if (result.resultCode == Activity.RESULT_OK && params != null) {
            filters = params
            load(1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        labelMap = Utils.getLabelMap(activity)
        return inflater.inflate(R.layout.fragment_knowledge_repository, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingProgressBar = LoadingProgressBar(requireActivity())
        viewModel = ViewModelProvider(this).get(KnowledgeRepoViewModel::class.java)
        // The title and filter icon belong to the host activity. The safe calls skip them when
        // that layout lacks them.
        requireActivity().findViewById<TextView>(R.id.txtHeaderTitle)?.text = labelMap["knowledge_repository"]
        requireActivity().findViewById<ImageView>(R.id.imgFilterOption)?.apply {
            visibility = View.VISIBLE
            setOnClickListener { openFilter() }
        }
        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backToParent)

        adapter = KnowledgeRepositoryAdapter(requireContext(), items, this, 1)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewKnowledgeRepo)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // The next page is asked for when the list is scrolled to its end.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false at the bottom. A null response counts as 0
                // pages, so nothing pages before the first result.
                if (!loading && !recyclerView.canScrollVertically(1) && page < (response?.totalPages ?: 0)) {
                    load(page + 1)
                }
            }
        })
        load(1)
    }

    override fun onDestroyView() {
        // The filter icon is shared with the host, so it is hidden again for the activity's other
        // screens.
        requireActivity().findViewById<ImageView>(R.id.imgFilterOption)?.visibility = View.GONE
        super.onDestroyView()
    }

    private fun load(nextPage: Int) {
        val body = JSONObject()
        // Filters go in first, so "page" and "folder_id" override filter keys with the same name.
        // On page 2 of folder 17 the body gets "page" "2" and "folder_id" "17". At the top level
        // folder_id is an empty string.
        filters.forEach { (key, value) -> body.put(key, value) }
        body.put("page", nextPage.toString())
        body.put("folder_id", folders.lastOrNull() ?: "")
        loading = true
        loadingProgressBar.showProgress()
        viewModel.getKnowledgeRepositoryList(body).observe(viewLifecycleOwner) { result: KnowledgeRepoResponse? ->
            loading = false
            loadingProgressBar.hideProgress()
            // Page 1 empties the list even when the result is null, so a failed first load shows
            // the no-records text. A failed later page keeps the rows and leaves page unchanged,
            // so scrolling tries it again.
            if (nextPage == 1) items.clear()
            if (result != null) {
                response = result
                page = nextPage
                items.addAll(result.learningObjects)
                adapter.setKnowledgeRepoResponse(result)
            }
            adapter.notifyDataSetChanged()
            requireActivity().findViewById<TextView>(R.id.txtHeaderTitle)?.text =
                if (folders.isEmpty() || result == null) labelMap["knowledge_repository"] else result.folderName
            val txtNoRecordFound = requireView().findViewById<TextView>(R.id.txtNoRecordFound)
            txtNoRecordFound.text = labelMap["no_records_found"]
            txtNoRecordFound.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /** The filter screen needs the last response, for its file types and access choices. */
    private fun openFilter() {
        // Does nothing until a response holding both choice lists has arrived.
        val last = response ?: return
        if (last.fileTypes == null || last.accessIds == null) return
        val intent = Intent(requireActivity(), KnowledgeRepoFilterActivity::class.java)
        intent.putExtra(AppConstants.KNOWLEDGE_REPO_RESPONSE, Gson().toJson(last))
        // The current filters go along so the filter screen opens with them selected.
        intent.putExtra(AppConstants.KNOWLEDGE_REPO_REQUEST_PARAMS, filters)
        filterScreen.launch(intent)
    }

    override fun onKnowledgeRepoDetailsClicked(knowledgeRepoModel: KnowledgeRepoModel) {
        // Ignored before the first response, because the dialog needs it.
        response?.let { KnowledgeRepoInfoDialog(requireActivity(), knowledgeRepoModel, it).show() }
    }

    override fun onKnowledgeRepoFolderClick(knowledgeRepoModel: KnowledgeRepoModel) {
        // Entering a folder always restarts at page 1.
        folders.add(knowledgeRepoModel.id)
        backToParent.isEnabled = true
        load(1)
    }

    override fun onKnowledgeRepoLearningObjectClick(knowledgeRepoModel: KnowledgeRepoModel) {
        // url is preferred; objectUrl is used when url is null or empty.
        val address = knowledgeRepoModel.url?.takeIf { it.isNotEmpty() } ?: knowledgeRepoModel.objectUrl
        // Link types go to any app that handles ACTION_VIEW and are marked viewed even if none
        // exists. VIDEO_FILE plays in the media player. Every other type is downloaded, and this
        // method does not mark it.
        when (knowledgeRepoModel.fileTypes) {
            "URL", "VIDEO_URL", "EMBED_VIDEO" -> {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(address)))
                } catch (e: ActivityNotFoundException) {
                    showNoViewer()
                }
                markObjectViewed(knowledgeRepoModel)
            }
            "VIDEO_FILE" -> {
                playMedia(address, knowledgeRepoModel.name, "video")
                markObjectViewed(knowledgeRepoModel)
            }
            else -> download(address, knowledgeRepoModel)
        }
    }

    /** Downloads a file into the app's folder, then opens it by its MIME type. */
    private fun download(url: String, model: KnowledgeRepoModel) {
        if (!isInternetAvailable(requireContext())) {
            labelMap["functionality_not_available"]?.let { requireContext().showMessage(it) }
            return
        }
        // The file name is the text after the last slash, so "…/docs/guide.pdf" is saved as
        // "guide.pdf". URLs that end alike map to the same path.
        val fileName = url.substringAfterLast("/")
        val file = File(AbaraApp.folder + File.separator + fileName)
        // "noMedia" stands for an unknown MIME type when the file is opened.
        val mimeType = getMimeTypeFromUrl(url)?.takeIf { it.isNotEmpty() } ?: "noMedia"
        // The context is captured now, so the callbacks below do not call requireContext after the
        // fragment may have detached.
        val context = requireContext()
        loadingProgressBar.showProgress()
        AndroidNetworking.download(url, AbaraApp.folder + File.separator, fileName).build()
            .startDownload(object : DownloadListener {
                override fun onDownloadComplete() {
                    // Both outcomes are posted to the UI thread as runnables that hold this
                    // fragment.
                    context.runOnUiThread(DownloadedFileOpener(this@KnowledgeRepositoryFragment, mimeType, file, model))
                }

                override fun onError(error: ANError) {
                    context.runOnUiThread(UnavailableServiceToast(this@KnowledgeRepositoryFragment))
                }
            })
    }

    /** Shows a picture, video or audio file (type "image", "video" or "audio") in the media player. */
    fun playMedia(path: String, name: String?, type: String) {
        val intent = Intent(requireActivity(), MediaPlayerActivity::class.java)
        // The media type string itself is the extra key, so a video is passed as "video" → path.
        intent.putExtra(type, path)
        intent.putExtra("IS_LEARNING_OBJECT", false)
        startActivity(intent)
    }

    fun openOfflinePdf(path: String) {
        val intent = Intent(requireActivity(), OfflinePdfViewerActivity::class.java)
        // The key is the text of the R.string.link resource, not a literal.
        intent.putExtra(getString(R.string.link), path)
        startActivity(intent)
    }

    /** A downloaded archive cannot be shown here, so a file manager is offered to reach it. */
    fun openFilePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "application/zip"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        try {
            startActivity(Intent.createChooser(intent, "Open"))
        } catch (e: ActivityNotFoundException) {
            showNoViewer()
        }
    }

    fun openFile(activity: Activity, file: File) {
        // An unknown MIME type is passed as an empty string.
        com.prilatec.learninghub.utils.openFile(activity, Utils.getMimeType(file.absolutePath) ?: "", file.absolutePath)
    }

    /** Tells the portal the object was opened and shows it as accessed. */
    fun markObjectViewed(model: KnowledgeRepoModel) {
        val body = JSONObject()
        body.put("learning_object_id", model.id)
        // Only a true status adds the id, and only once. The id goes into the list inside the
        // stored response, then the adapter redraws.
        viewModel.updateLearningObjectStatus(body).observe(viewLifecycleOwner) { condition ->
            val accessed = response?.isAccessLearningObjectsList
            if (condition?.status == true && accessed != null && model.id !in accessed) {
                accessed.add(model.id)
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun showNoViewer() {
        requireContext().showMessage(getString(R.string.no_application_available_to_view_this_file))
    }
}
