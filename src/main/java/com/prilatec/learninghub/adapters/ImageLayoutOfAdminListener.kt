/*
 * Glide listener that, whether the bitmap loads or the load fails, hides the pbAdminImageDownload
 * progress bar and shows txtAdminImageSizeToDownload filled with the comment's strFileSize. Both
 * callbacks look up these views through the itemView of the CustomAdapter passed in, so the
 * listener must be attached to a request for that same row.
 */
package com.prilatec.learninghub.adapters

import android.graphics.Bitmap
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.querydetails.AllComment

/**
 * The comment is captured when the listener is built, so a row reused for another comment needs a
 * new listener to show the right size.
 */
class ImageLayoutOfAdminListener(
    private val adapter: QueriesChatAdapter.CustomAdapter,
    private val comment: AllComment
) : RequestListener<Bitmap> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>,
        isFirstResource: Boolean
    ): Boolean
    {
        adapter.itemView.findViewById<ProgressBar>(R.id.pbAdminImageDownload).visibility = View.GONE
        adapter.itemView.findViewById<TextView>(R.id.txtAdminImageSizeToDownload).visibility = View.VISIBLE
        adapter.itemView.findViewById<TextView>(R.id.txtAdminImageSizeToDownload).text = comment.strFileSize
        // Returning false leaves Glide to run its own failure handling, such as showing an error
        // drawable on the target.
        return false
    }

    override fun onResourceReady(
        resource: Bitmap,
        model: Any,
        target: Target<Bitmap>?,
        dataSource: DataSource,
        isFirstResource: Boolean): Boolean {
        adapter.itemView.findViewById<ProgressBar>(R.id.pbAdminImageDownload).visibility = View.GONE
        adapter.itemView.findViewById<TextView>(R.id.txtAdminImageSizeToDownload).visibility = View.VISIBLE
        adapter.itemView.findViewById<TextView>(R.id.txtAdminImageSizeToDownload).text = comment.strFileSize
        // Returning false lets Glide still deliver the bitmap to the target; returning true would
        // leave the image unset.
        return false
    }
}
