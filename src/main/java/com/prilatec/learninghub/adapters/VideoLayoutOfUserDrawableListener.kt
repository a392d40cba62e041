/*
 * Glide listener for a user video Drawable load. On success it hides pbUserDownloadVideo and shows
 * the imgPlayUserVideoDownloading icon in the adapter's itemView. On failure both views keep their
 * current visibility.
 */
package com.prilatec.learninghub.adapters

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.prilatec.learninghub.R

class VideoLayoutOfUserDrawableListener(
    private val adapter: QueriesChatAdapter.CustomAdapter
) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean
    {
        // Returning false hands the failure back to Glide's default handling.
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean): Boolean
    {
        adapter.itemView.findViewById<ProgressBar>(R.id.pbUserDownloadVideo).visibility = View.GONE
        adapter.itemView.findViewById<ImageView>(R.id.imgPlayUserVideoDownloading).visibility = View.VISIBLE
        // Returning false lets Glide set the drawable on its target as well.
        return false
    }
}
