package com.prilatec.learninghub.myteam.views

import android.content.Context
import android.webkit.DownloadListener
import android.widget.Toast
import com.androidnetworking.error.ANError
import com.prilatec.learninghub.utils.encrypt
import com.prilatec.learninghub.utils.saveFile
import com.prilatec.learninghub.utils.secretKey
import org.jetbrains.anko.runOnUiThread
import java.io.File

/**
 * Only the networking callbacks do work here; the WebView download start is ignored.
 */
class DownloadFileListener(
    private val context: Context,
    private val activity: MyTeamDetailsActivity,
    private val file: File?
) :
    DownloadListener,
    com.androidnetworking.interfaces.DownloadListener {
    override fun onDownloadComplete() {
        // The downloaded bytes are encrypted and written back over the same path off the UI
        // thread, then the file is opened on it; a null file fails at the !! below.
        Thread {
            val data = encrypt(secretKey, file?.readBytes())
            file?.absolutePath?.let { saveFile(data, it) }
            context.runOnUiThread {
                activity.loadingProgressBar!!.hideProgress()
                activity.openDownloadedFile(file!!)
            }
        }.start()
    }

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
    }

    override fun onError(anError: ANError?) {
        // Hides the progress and shows the localized unavailable message.
        activity.loadingProgressBar!!.hideProgress()
        Toast.makeText(
            activity,
            activity.labelMap["the_service_is_currently_not_available"], Toast.LENGTH_SHORT
        ).show()
    }
}
