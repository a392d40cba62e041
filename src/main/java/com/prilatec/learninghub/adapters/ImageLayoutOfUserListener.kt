/*
 * Glide listener for Bitmap loads that hides the pbUserDownloadImage progress bar in the adapter's
 * itemView once the bitmap is ready. A failed load leaves every view as it was, so the bar keeps
 * showing.
 */
package com.prilatec.learninghub.adapters

import android.graphics.Bitmap
import android.view.View
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.prilatec.learninghub.R

class ImageLayoutOfUserListener(
    private val adapter: QueriesChatAdapter.CustomAdapter
) : RequestListener<Bitmap> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>,
        isFirstResource: Boolean
    ): Boolean
    {
        // Returning false keeps Glide's default failure handling.
        return false
    }

    override fun onResourceReady(
        resource: Bitmap,
        model: Any,
        target: Target<Bitmap>?,
        dataSource: DataSource,
        isFirstResource: Boolean): Boolean
    {
        adapter.itemView.findViewById<ProgressBar>(R.id.pbUserDownloadImage).visibility = View.GONE
        // Returning false lets Glide set the bitmap on the target as usual.
        return false
    }
}
