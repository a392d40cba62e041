/*
 * Handles completion and failure of the attachment download started by
 * AnnouncementDetailsActivity, working on that activity's shared file path and views. It
 * implements the AndroidNetworking listener that downloadFile passes in, and also the WebView
 * DownloadListener, whose onDownloadStart does nothing.
 */
package com.prilatec.learninghub.announcements.views

import android.content.Context
import android.graphics.PorterDuff
import android.webkit.DownloadListener
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.androidnetworking.error.ANError
import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.encrypt
import com.prilatec.learninghub.utils.saveFile
import com.prilatec.learninghub.utils.secretKey
import kotlin.io.readBytes
import org.jetbrains.anko.runOnUiThread

class AnnouncementDownloadListener(
    private val context: Context,
    private val activity: AnnouncementDetailsActivity
) : DownloadListener, com.androidnetworking.interfaces.DownloadListener {

    override fun onDownloadComplete() {
        // A background thread reads the whole file into memory, encrypts it and writes the result
        // back to the same path; only the view updates run on the UI thread.
        Thread {
            // Store the downloaded file encrypted in place
            val encrypted = encrypt(secretKey, activity.file?.readBytes())
            activity.file?.absolutePath?.let { saveFile(encrypted, it) }
            context.runOnUiThread {
                activity.loadingProgressBar.hideProgress()
                activity.findViewById<ImageView>(R.id.imgDownload).setImageResource(R.drawable.ic_view)
                activity.findViewById<ImageView>(R.id.imgDownload).setColorFilter(
                    ContextCompat.getColor(this, R.color.white),
                    PorterDuff.Mode.SRC_IN
                )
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
        println("error is $anError")
        // The partial file is removed, so the details screen keeps offering a download instead of
        // the view action.
        if (activity.file != null && activity.file!!.exists())
            activity.file!!.delete()
        context.runOnUiThread {
            activity.loadingProgressBar.hideProgress()
            Toast.makeText(
                activity, activity.labelMap[
                    "the_service_is_currently_not_available"
                ], Toast.LENGTH_SHORT
            ).show()
        }
    }
}
