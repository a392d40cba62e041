/*
 * Binds each ModuleDetail in a fixed list to a catalog card inflated from
 * item_new_theme_catalog_layout, showing its name, thumbnail and a type icon. Taps are not handled
 * here: the thumbnail image and the info button each forward the bound ModuleDetail to the
 * LearningAssetAdapterListener supplied by the host. Every bind looks up its views with
 * findViewById on the holder's itemView, and it re-applies text, listeners, image and icon, so a
 * recycled card never keeps the previous item's state.
 */
package com.prilatec.learninghub.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.catalogdetails.ModuleDetail
import com.prilatec.learninghub.utils.Utils
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The context is used only as the Glide request scope; the list is read by position and is never
 * modified here.
 */
class LearningCatalogAssetAdapter(
        private val context: Context,
        private val moduleList: List<ModuleDetail>,
        private val learningAssetAdapterListener: LearningAssetAdapterListener
) :RecyclerView.Adapter<LearningCatalogAssetAdapter.AssetHolder>() {

    class AssetHolder(courseView: View) : RecyclerView.ViewHolder(courseView)

    private fun onAssetDetailsClick(moduleDetail: ModuleDetail,view: View) {
        learningAssetAdapterListener.showAssetsDetails(moduleDetail)
    }

    private fun onAssetInfoClick(moduleDetail: ModuleDetail,view: View) {
        learningAssetAdapterListener.showAssestsInfoPopUp(moduleDetail)
    }

    override fun getItemCount(): Int {
        return moduleList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: AssetHolder, position: Int) {
        val moduleDetail = moduleList[position]

        // set module name
        holder.itemView.findViewById<TextView>(R.id.txtCourseName).text = if (moduleDetail.mandatoryOptional == "0") {
            // An empty or null name shows "Sessions" in both branches, so the asterisk is added
            // only to named modules whose mandatoryOptional is "0": for example, "Intro" becomes
            // "* Intro".
            if (moduleDetail.name.isNullOrEmpty()) {
                "Sessions"
            }
            else {
                "* ${moduleDetail.name}"
            }
        } else {
            if (moduleDetail.name.isNullOrEmpty()) {
                "Sessions"
            }
            else {
                "${moduleDetail.name}"
            }
        }
        // The listeners are set again on every bind because holders are reused, so each click
        // reports the item currently bound, not the one the view was first created for.
        holder.itemView.findViewById<ImageView>(R.id.imgCatalog).setOnClickListener { view -> onAssetDetailsClick(moduleDetail,view) }
        holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseInfo).setOnClickListener { view -> onAssetInfoClick(moduleDetail,view) }

        // set module image or video thumbnail
        Glide.with(context)
                .load(moduleDetail.moduleThumbnail)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.itemView.findViewById<ImageView>(R.id.imgCatalog))

        // set module icon
        holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList = ColorStateList.valueOf(Color.WHITE)

        // The MIME type is worked out from the file's string form; "video/mp4" and "video" get the
        // video icon, "application/zip" gets the SCORM icon, and audio, PDF and anything unmatched
        // fall back to the files icon.
        when (Utils.getMimeType(moduleDetail.file.toString())) {
            "video/mp4" -> {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_video_learning_object)
            }
            "video" -> {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_video_learning_object)
            }
            "audio" -> {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_files_learning_object)
            }
            "application/zip" -> {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_scorm_learning_object)
            }
            "application/pdf" -> {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_files_learning_object)
            }
            else -> {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_files_learning_object)
            }
        }

    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself; the parent is passed only so
     * the layout params resolve.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetHolder {
        val courseView = LayoutInflater.from(parent.context).inflate(R.layout.item_new_theme_catalog_layout, parent,false)
        return AssetHolder(courseView)
    }

    /**
     * The host implements this interface to handle the image tap (details) and the info-button tap
     * (pop-up).
     */
    interface LearningAssetAdapterListener {

        fun showAssetsDetails(moduleDetail: ModuleDetail)

        fun showAssestsInfoPopUp(moduleDetail: ModuleDetail)

    }

}
