/*
 * Shows slider images, loading each model's link with Glide into the item's image view and falling
 * back to a bundled PDF icon when there is no link.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.SliderImageModel

class SliderConverterAdapter(private val brandColor: Int, private val sliderImage: List<SliderImageModel>,
                             private val baseBadgeUrl: String? = null): RecyclerView.Adapter<SliderConverterAdapter.ViewHolder>() {

    /**
     * Taken from the parent in onCreateViewHolder, which always runs before the first bind, so
     * Glide has a context when loading.
     */
    lateinit var context: Context
    override fun getItemCount(): Int = sliderImage.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val sliderImageModel = sliderImage[position]
        val ivSlider: ImageView = holder.itemView.findViewById(R.id.ivSlider)
        // A null or empty link loads the ic_pdf drawable instead of a remote image.
        Glide.with(context)
            .load(if(sliderImageModel.link.isNullOrEmpty()) R.drawable.ic_pdf else sliderImageModel.link)
            .into(ivSlider)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        this.context = parent.context
        return ViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.layout_slider_converter_item, parent,false))
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {


    }
}
