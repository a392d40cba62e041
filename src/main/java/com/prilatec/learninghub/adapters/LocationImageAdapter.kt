/*
 * Shows a list of image URL strings as a vertical run of rows in a RecyclerView. Each row is an
 * ImageView built in code instead of from a layout, and Glide fetches the image for the row's
 * position into it.
 */
package com.prilatec.learninghub.adapters

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * One full-width image per location picture URL, loaded with Glide.
 */
class LocationImageAdapter(
    private val locations: ArrayList<String>,
    private val context: Activity
) : RecyclerView.Adapter<LocationImageAdapter.ViewHolder>() {

    class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Sizes are given in dp and converted to pixels. At density 2.0 a row is 360 px tall with
         * a 16 px bottom margin.
         */
        val density = parent.resources.displayMetrics.density
        val imageView = ImageView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (180 * density).toInt()
            ).apply { bottomMargin = (8 * density).toInt() }
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        return ViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Glide is tied to the activity, so loads follow its lifecycle. Loading into a recycled
        // ImageView replaces whatever request that view had before.
        Glide.with(context).load(locations[position]).into(holder.imageView)
    }

    override fun getItemCount(): Int = locations.size
}
