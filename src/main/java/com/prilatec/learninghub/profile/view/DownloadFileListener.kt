package com.prilatec.learninghub.profile.view

import android.content.Context
import android.webkit.DownloadListener
import android.widget.Toast
import com.androidnetworking.error.ANError
import com.prilatec.learninghub.utils.encrypt
import com.prilatec.learninghub.utils.getSecretKey
import com.prilatec.learninghub.utils.saveFile
import java.io.File
import org.jetbrains.anko.runOnUiThread

class DownloadFileListener(
    private val context: Context,
    private val activity: AllLearningCurrentLearningActivity,
    private val file: File?
) : DownloadListener, com.androidnetworking.interfaces.DownloadListener {

    /**
     * The WebView callback does nothing here. Only the networking library's callbacks act.
     */
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
    }

    override fun onDownloadComplete() {
        // The file read and the encryption run off the UI thread. Hiding the progress bar and
        // opening the file need the UI thread.
        Thread {
            // Encrypt the downloaded file and write it back in place
            val encrypted = encrypt(getSecretKey(), file?.readBytes())
            // The encrypted bytes overwrite the downloaded file, so the file opened next holds the
            // encrypted content.
            file?.absolutePath?.let { path -> saveFile(encrypted, path) }
            context.runOnUiThread {
                activity.loadingProgressBar.hideProgress()
                activity.openDownloadedFile(file!!)
            }
        }.start()
    }

    override fun onError(anError: ANError?) {
        activity.loadingProgressBar.hideProgress()
        Toast.makeText(
            activity,
            activity.labelMap["the_service_is_currently_not_available"],
            Toast.LENGTH_SHORT
        ).show()
    }
}
