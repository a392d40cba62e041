/*
 * Glide listener for an admin video Drawable load. Once the drawable is ready, it hides the
 * pbAdminVideoDownload progress bar and the imgPlayAdminVideoDownloading icon. It then shows
 * txtAdminVideoSizeToDownload with the comment's strFileSize. A failed load changes none of these
 * views, so the progress bar stays visible.
 */
package com.prilatec.learninghub.adapters

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.querydetails.AllComment

class VideoLayoutOfAdminListener(
    private val adapter: QueriesChatAdapter.CustomAdapter,
        private val comment: AllComment
) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean
    {
        // Returning false keeps Glide's default error handling.
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean): Boolean {
        adapter.itemView.findViewById<ProgressBar>(R.id.pbAdminVideoDownload).visibility = View.GONE
        adapter.itemView.findViewById<ImageView>(R.id.imgPlayAdminVideoDownloading).visibility = View.GONE
        adapter.itemView.findViewById<TextView>(R.id.txtAdminVideoSizeToDownload).visibility = View.VISIBLE
        adapter.itemView.findViewById<TextView>(R.id.txtAdminVideoSizeToDownload).text = comment.strFileSize
        // Returning false lets Glide still place the drawable on the target.
        return false
    }
}
