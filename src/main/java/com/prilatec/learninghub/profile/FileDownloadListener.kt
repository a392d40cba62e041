package com.prilatec.learninghub.profile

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
 * When a download finishes, this encrypts the file in place with the app key and then opens it.
 */
class FileDownloadListener(
    private val context: Context,
    private val activity: TranscriptDetailScreenActivity,
    private val file: File?
) : DownloadListener, com.androidnetworking.interfaces.DownloadListener {

    /**
     * The WebView callback does nothing. Only the networking library callbacks act.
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
        // The file work runs off the UI thread; the progress bar and the file are handled on it.
        Thread {
            // The whole file is read into memory at once.
            val encrypted = encrypt(
                secretKey,
                file?.readBytes()
            )

            // The encrypted bytes overwrite the same path.
            file?.absolutePath?.let {
                saveFile(
                    encrypted,
                    it
                )
            }

            context.runOnUiThread {
                activity.loadingProgressBar.hideProgress()
                // file must be non-null here, or !! throws.
                activity.openLocalCertificateFile(file!!)
            }
        }.start()
    }


    override fun onError(anError: ANError?) {

        activity.loadingProgressBar.hideProgress()
        Toast.makeText(activity,
            activity.labelMap["the_service_is_currently_not_available"],
            Toast.LENGTH_SHORT
        ).show()
    }
}
