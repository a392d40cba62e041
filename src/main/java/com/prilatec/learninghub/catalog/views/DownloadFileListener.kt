/*
 * Serves both as a WebView download listener, whose start callback does nothing, and as the
 * networking library's download listener. On completion it opens the activity's downloaded file if
 * that file exists. On error it deletes any file at that path. In every case it hides the
 * activity's progress bar on the main thread and shows the "service not available" label where
 * needed.
 */
package com.prilatec.learninghub.catalog.views

import android.content.Context
import android.webkit.DownloadListener
import android.widget.Toast
import com.androidnetworking.error.ANError
import org.jetbrains.anko.runOnUiThread

class DownloadFileListener(private val context: Context,
                           private val activity: CatalogDetailsActivity
) : DownloadListener,
        com.androidnetworking.interfaces.DownloadListener {

    override fun onDownloadStart(
            url: String?,
            userAgent: String?,
            contentDisposition: String?,
            mimetype: String?,
            contentLength: Long
    ) {}

    override fun onDownloadComplete() {
        // View and Toast work is posted through runOnUiThread. Inside the block, this is the
        // receiver Context used by Toast.
        context.runOnUiThread {
            activity.loadingProgressBar.hideProgress()
            val filePath = activity.downloadedFile
            // A null or missing downloadedFile falls through to the toast instead of openFile.
            if (filePath != null && filePath.exists())
                activity.openFile(filePath)
            else Toast.makeText(this, activity.labelMap["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
        }
    }

    override fun onError(anError: ANError?) {
        // The file is deleted on the calling thread, before the UI work is posted.
        activity.downloadedFile?.let {
            if (it.exists()) {
                it.delete()
            }
        }
        context.runOnUiThread {
            activity.loadingProgressBar.hideProgress()
            Toast.makeText(this, activity.labelMap["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
        }
    }

}
