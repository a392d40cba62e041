/*
 * Lists the user's course certificates in a swipe-to-refresh list and opens a chosen one as a PDF
 * in OfflinePdfViewerActivity. onViewCreated reads the brand color and label map, then
 * loadCertificates observes the view model; a null result switches to the offline panel, and a
 * list builds an adapter whose clicks reach openCertificate. Without a connection a locally stored
 * file is shown. Otherwise a regular certificate arrives as bytes through Volley and save writes
 * it to a per-course file, while a limitless one comes through the view model and BaseActivity's
 * download helper. Each click sets courseCompletionId and isLimitless, which the request and save
 * steps read afterwards.
 */
package com.prilatec.learninghub.passport.views

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.CertificatesRecyclerAdapter
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.OfflinePdfViewerActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.certificate.Certificate
import com.prilatec.learninghub.models.certificate.Certificates
import com.prilatec.learninghub.models.limitlesscertificate.Response
import com.prilatec.learninghub.passport.viewmodels.CertificatesViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.volley.InputStreamVolleyRequest
import com.google.gson.reflect.TypeToken
import de.hdodenhof.circleimageview.CircleImageView
import org.apache.commons.io.FilenameUtils
import org.json.JSONObject
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Type

class CertificateFragment : Fragment() {
    private lateinit var certificateViewModel: CertificatesViewModel
    private lateinit var loadingProgressBar: LoadingProgressBar
    /**
     * Set in onViewCreated, so any read before that throws; lookups written with !! also throw
     * when the key is absent.
     */
    private lateinit var labelMap: HashMap<String, String>
    private val labelMapType: Type = object : TypeToken<HashMap<String, String>>() {}.type
    /**
     * Empty until a certificate is clicked; it names the saved file and goes into the request
     * body.
     */
    var courseCompletionId: String = ""
    var brandColor = 0
    var isLimitless = false
    /**
     * The holder is kept so onCreate and onDestroy can ask isInitialized without creating the
     * queue. The first real access needs an attached activity.
     */
    private val requestQueueHolder = lazy { Volley.newRequestQueue(requireActivity()) }
    private val requestQueue: RequestQueue by requestQueueHolder


    /**
     * Reads labelMap and brandColor, so it must run after onViewCreated has set both.
     */
    private fun setupOfflineView() {
        val tvOfflineTitle = view!!.findViewById<TextView>(R.id.tvOfflineTitle)
        tvOfflineTitle.text =
            HtmlCompat.fromHtml(
                labelMap["content_is_not_available_offline"]!!,
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        val tvOfflineSubTitle = view!!.findViewById<TextView>(R.id.tvNoDataDescription)
        tvOfflineSubTitle.text = (labelMap["content_app"])
        val ivOffline = view!!.findViewById<CircleImageView>(R.id.ivOffline)
        ivOffline.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN)
    }

    private fun openOfflinePdf(filePath: String) {
        val intent = Intent(activity, OfflinePdfViewerActivity::class.java)
        intent.putExtra(getString(R.string.link), filePath)
        startActivity(intent)
    }

    /**
     * Reloads only while the layout reports refreshing, which the swipe gesture has already set.
     */
    private fun handleRefresh(fragment: CertificateFragment){
        if (fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            fragment.loadCertificates()
        }
    }

    private fun onPdfResponse(fragment:CertificateFragment,
                              response: ByteArray) {
        Log.d("Response ", response.toString())
        println("Response $response")
        // If writing fails, save deletes the file but still returns its path, so the existence
        // check below keeps the viewer from opening a missing file.
        val savedPath = fragment.save(response)
        fragment.loadingProgressBar.hideProgress()
        if (File(savedPath).exists()) {
            fragment.openOfflinePdf(savedPath)
        }
    }

    private fun onPdfError(fragment:CertificateFragment,
                           error: VolleyError) {
        Log.d("Response ", error.toString())
        println("Error Response $error")
        // Only hides the progress bar; the user sees no message for a failed download.
        fragment.loadingProgressBar.hideProgress()
    }

    private fun openCertificate(certificateItem: Certificate) {
        // Throws if the item has no completion id.
        courseCompletionId = certificateItem.courseCompletionId!!
        // For folder "/data/x" and id "42" this is "/data/x/42.pdf", the same path save writes to,
        // so an earlier download can be opened offline.
        val downloadPath: String = AbaraApp.folder + File.separator + courseCompletionId + ".pdf"
        val downloadedFile = File(downloadPath)
        // A non-empty limitlessCertificateId marks the certificate as limitless; isLimitless is
        // set here on each click and also cleared in onResume.
        isLimitless = !TextUtils.isEmpty(certificateItem.limitlessCertificateId)
        if (!isInternetAvailable(activity as BaseActivity)) { // No Internet
            if (isLimitless) {
                // The stored path of a limitless certificate comes from RealmDb. If the read
                // throws, filePath stays empty, no file exists and the final branch shows no
                // message.
                val realmDb = RealmDb()
                var filePath = ""
                try {
                    filePath = realmDb.readLimitlessPath(courseCompletionId)
                    println("is limitless on click $isLimitless")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val certificatePathLocal = File(filePath)
                // The inner branches call isInternetAvailable again, so which one runs follows the
                // connection state at each call. An existing file is deleted before it is fetched
                // again.
                if (certificatePathLocal.exists() && isInternetAvailable(activity as BaseActivity)) {
                    certificatePathLocal.deleteRecursively()
                    when (isLimitless) {
                        true -> {
                            requestCertificatePdf(true)
                        }
                        else -> {
                            requestCertificatePdf(false)
                        }
                    }
                    return
                }
                // A stored file with no connection is opened directly from filePath.
                if (certificatePathLocal.exists() && !isInternetAvailable(activity as BaseActivity)) {
                    val intent = Intent(activity, OfflinePdfViewerActivity::class.java)
                    intent.putExtra(getString(R.string.link), filePath)
                    startActivity(intent)
                } else if (!certificatePathLocal.exists() && isInternetAvailable(activity as BaseActivity)) {
                    requestCertificatePdf(true)
                } else {
                    // The message appears only for a non-empty path without an extension. For
                    // example "/x/cert" shows it, while a missing "/x/cert.pdf" shows nothing.
                    if (filePath != "" && FilenameUtils.getExtension(filePath)
                            .isEmpty()
                    ) (activity as BaseActivity).showMessage(
                        labelMap["certificate_not_available"]!!
                    )
                }
            } else {
                // A regular certificate opens only if save wrote it earlier; otherwise the click
                // does nothing.
                if (downloadedFile.exists()) {
                    val intent = Intent(context, OfflinePdfViewerActivity::class.java)
                    intent.putExtra(getString(R.string.link), downloadPath)
                    startActivity(intent)
                }
            }
        } else { // Internet
            // With a connection the certificate is always fetched again, even when a local copy
            // exists.
            requestCertificatePdf(isLimitless)
        }
    }

    /**
     * Show pdf file
     */
    private fun showPdfFile(filePath: File) {
        println("file path is $filePath")
        // A missing file shows the not-available label instead; the lookup throws if that label is
        // absent.
        if (filePath.exists()) {
            val intent = Intent(activity, OfflinePdfViewerActivity::class.java)
            intent.putExtra(getString(R.string.link), filePath.toString())
            startActivity(intent)
        } else {
            (activity as BaseActivity).showMessage(
                labelMap["certificate_not_available"]!!
            )
        }
    }

    private fun setOfflineVisible(offline: Boolean) {
        // The offline panel and the list are shown as an exclusive pair.
        view!!.findViewById<RelativeLayout>(R.id.offlineContent).visibility =
            if (offline) View.VISIBLE else View.GONE
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).visibility =
            if (offline) View.GONE else View.VISIBLE
    }

    private fun requestCertificatePdf(limitless: Boolean) {
        val mRequestHeader = HashMap<String, String>()
        mRequestHeader["Authorization"] =
            (SharedPreferenceUtil.readString("token_type")
                    + " " + SharedPreferenceUtil.readString("access_token"))
        mRequestHeader["Content-Type"] = "application/json"
        val requestBody = JSONObject()
        requestBody.put("course_completion_id", courseCompletionId)
        // The bar is hidden later by onPdfResponse, onPdfError, onLimitlessResponse, or by
        // postRequestForPdf when there is no connection.
        loadingProgressBar.showProgress()
        if (!limitless) {
            // Regular certificates are posted and answered with raw bytes.
            postRequestForPdf(SharedPreferenceUtil.baseUrl + "/api/my_courses/view_certificate", requestBody)
        } else {
            // The observer is bound to the fragment's own lifecycle, and each call registers
            // another one.
            certificateViewModel.viewCertificate(jsonObject = requestBody).observe(this) { response ->
                onLimitlessResponse(
                    this,
                    response
                )
            }
        }
    }

    /**
     * The certificate is downloaded only when storage permission is granted and the server status
     * is true; the progress bar shown earlier is hidden once the response arrives.
     */
    private fun onLimitlessResponse(fragment: CertificateFragment, response: Response?) {
        // Hidden first, so the bar disappears even when permission is missing or the status is not
        // true.
        fragment.loadingProgressBar.hideProgress()
        if (Utils.checkPermissionForStorage(fragment.requireActivity())) {
            if (Utils.checkPermissionForStorage(fragment.requireActivity()) && response != null && response.status == true) {
                (fragment.activity as BaseActivity).downloadFileandreturnPath(
                    response.certificate!!, fragment.courseCompletionId
                )
                    .also {
                        fragment.showPdfFile(it)
                    }
            }
        }
    }

    /**
     * Hides the offline panel and starts the spinner before observing. The observer uses
     * viewLifecycleOwner, so it stops when the view is destroyed.
     */
    private fun loadCertificates() {
        setOfflineVisible(false)
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        certificateViewModel.getCertificates().observe(viewLifecycleOwner) { certificates ->
            onCertificatesLoaded(this, certificates)
        }
    }

    private fun onCertificatesLoaded(fragment: CertificateFragment, certificates: Certificates?) {
        // A null result switches to the offline panel; a non-null one stops the spinner and fills
        // the list.
        if (certificates != null) {
            fragment.setOfflineVisible(false)
            fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                false
            // Throws if the response holds no certificate list.
            val certificateList: List<Certificate> = certificates.certificate!!
            if (certificateList.isEmpty()) {
                fragment.view!!.findViewById<TextView>(R.id.tvNoCertificate).visibility =
                    View.VISIBLE
                fragment.view!!.findViewById<TextView>(R.id.tvNoCertificate).text =
                    fragment.labelMap["no_records_found"]
            } else {
                fragment.view!!.findViewById<TextView>(R.id.tvNoCertificate).visibility =
                    View.GONE
                // A new layout manager and adapter are set on every result, replacing the previous
                // ones.
                fragment.view!!.findViewById<RecyclerView>(R.id.rvCertificates).layoutManager =
                    LinearLayoutManager(fragment.context, LinearLayoutManager.VERTICAL, false)
                val recyclerAdapterListener: CertificatesRecyclerAdapter.CertificateRecyclerAdapterListener =
                    object : CertificatesRecyclerAdapter.CertificateRecyclerAdapterListener {
                        // Row clicks enter openCertificate, which sets the per-click state.
                        override fun onViewCertificatClicked(certificateItem: Certificate) {
                            fragment.openCertificate(certificateItem)
                        }
                    }
                val certificatesRecyclerAdapter: CertificatesRecyclerAdapter =
                    CertificatesRecyclerAdapter(
                        fragment.labelMap, certificateList, fragment.brandColor, recyclerAdapterListener
                    )
                fragment.view!!.findViewById<RecyclerView>(R.id.rvCertificates).adapter =
                    certificatesRecyclerAdapter
            }
        } else {
            fragment.setOfflineVisible(true)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Needed so onPrepareOptionsMenu runs, where the menu is cleared and no activity items
        // show while this fragment is visible.
        setHasOptionsMenu(true)
        // Created here so it exists before any request can show it.
        loadingProgressBar = LoadingProgressBar(requireActivity())
        // NewInstanceFactory.create builds a new view model on every call, so it is not kept
        // across view re-creation.
        certificateViewModel = ViewModelProvider.NewInstanceFactory().create(CertificatesViewModel::class.java)
        return inflater.inflate(R.layout.fragment_certificate, container, false)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.clear()
    }

    override fun onResume() {
        super.onResume()
        // Cleared on each resume; openCertificate sets it again before any request.
        isLimitless = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MyPassportActivity adds this same instance again; start the queue that onDestroy stopped.
        if (requestQueueHolder.isInitialized()) {
            requestQueue.start()
        }
    }

    override fun onDestroy() {
        // Checked first, so a fragment that never sent a request does not create a queue while
        // being destroyed.
        if (requestQueueHolder.isInitialized()) {
            requestQueue.stop()
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both values are read by loadCertificates and setupOfflineView, so they are set first.
        brandColor = SharedPreferenceUtil.brandColor
        labelMap = Utils.getLabelMap(requireActivity())
        setOfflineVisible(false)
        loadCertificates()
        setupOfflineView()
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setColorSchemeColors(SharedPreferenceUtil.brandColor)
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener { handleRefresh(this) }
        super.onViewCreated(view, savedInstanceState)

    }


    /**
     * methodName only becomes the request tag; the URL is built again below from the same base
     * URL.
     */
    fun postRequestForPdf(methodName: String, body: JSONObject) {
        val url: String = SharedPreferenceUtil.baseUrl + "/api/my_courses/view_certificate"
        // Adds lang_id to the body that requestCertificatePdf created, which holds
        // course_completion_id.
        body.put("lang_id", SharedPreferenceUtil.readString("lang_id"))

        val mRequestHeader = HashMap<String, String>()
        mRequestHeader["Authorization"] =
            (SharedPreferenceUtil.readString("token_type")
                    + " " + SharedPreferenceUtil.readString("access_token"))
        mRequestHeader["Content-Type"] = "application/json"
        println("certificate pdf request $body and url is $url")
        // The response arrives as raw bytes, which onPdfResponse writes to disk before opening
        // the viewer.
        val request = InputStreamVolleyRequest(Request.Method.POST, url,
                { response ->
                    onPdfResponse(this, response)
                }, { error ->
                    onPdfError(this, error)
                }, mRequestHeader, body)
        // With a 15000 ms timeout, one retry and multiplier 1, the retry waits 15000 + 15000 × 1 =
        // 30000 ms, so a failure can take about 45 s.
        request.retryPolicy = DefaultRetryPolicy(15000, 1,  /*backoff multiplier*/1f)
        request.tag = methodName

        // With no connection the request is never queued, so onPdfError does not run and only the
        // bar is hidden here.
        if (Utils.isConnected(context)) {
            requestQueue.add(request)
        } else {
            loadingProgressBar.hideProgress()
        }
    }

    /**
     * Save file in local
     *
     * @return the path of the saved file
     */
    fun save(response: ByteArray): String {
        // Uses the current courseCompletionId, so the most recent click decides the file name; an
        // existing file is overwritten.
        val downloadPath: String = AbaraApp.folder + File.separator + courseCompletionId + ".pdf"
        val downloadedFile = File(downloadPath)
        try {
            // use closes the stream even when the write throws.
            BufferedOutputStream(FileOutputStream(downloadedFile)).use { outputStream ->
                outputStream.write(response)
                outputStream.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // A file left half-written is removed, and the same path is still returned.
            downloadedFile.delete()
        } catch (e: IOException) {
            e.printStackTrace()
            downloadedFile.delete()
        }
        return downloadedFile.path
    }

}
