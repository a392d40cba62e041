/*
 * Shows downloadable assets as rows with a name, a formatted size, a thumbnail, a type icon and a
 * status button, and passes taps on the status and cancel buttons to a
 * LearningDownloadAssetAdapterListener. Each bind resets the status button's icon and tints to the
 * download look. It then picks the visible state from the asset: isDownloading shows the progress
 * container, is_downloaded "1" shows a delete icon, and "0" shows the download button. moduleList
 * must not be null, because both getItemCount and onBindViewHolder dereference it with !!.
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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.downloadassets.Asset
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow

class DownloadAssetAdapter(
        private val context: Context,
        private val moduleList: List<Asset>?,
        private val learningDownloadAssetAdapterListener: LearningDownloadAssetAdapterListener
    ) : RecyclerView.Adapter<DownloadAssetAdapter.AssetHolder>() {

    /**
     * Uses powers of 1024, with digitGroups = floor(log base 1024 of size). Example: 1_500_000
     * gives log10 6.18 / 3.01 = 2.05, so 2. Then 1_500_000 / 1_048_576 = 1.43, giving "1.43 MB".
     */
    fun getFileSizeFromLong(size: Long): String {
        // Zero or negative sizes return early, so log10 is never called on a value that is not
        // positive.
        if (size <= 0) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        // The pattern groups the integer digits and keeps at most two decimals, dropping trailing
        // zeros.
        return DecimalFormat("#,##0.##").format(
            size / 1024.0.pow(digitGroups.toDouble())
        ) + " " + units[digitGroups]
    }

    override fun getItemCount(): Int {
        return moduleList!!.size
    }

    @SuppressLint("SetTextI18n", "ShowToast")
    override fun onBindViewHolder(holder: AssetHolder, position: Int) {
        val asset = moduleList!![position]
        // An asset whose mandatoryOptional is "0" gets a leading "* " on its name; any other value
        // shows the plain name.
        if (asset.mandatoryOptional == "0") holder.itemView.findViewById<TextView>(
            R.id.tvAssetNameDwnld
        ).text = "* " + asset.name else holder.itemView.findViewById<TextView>(R.id.tvAssetNameDwnld).text =
            asset.name
        // fileSize is a string read as megabytes and multiplied by 1_000_000 to get bytes, which
        // are then shown in 1024-based units. For example "2" becomes 2_000_000 bytes, shown as
        // "1.91 MB". Text that cannot be parsed becomes 0 and shows "0 B".
        val fileSize = getFileSizeFromLong(((asset.fileSize.toFloatOrNull() ?: 0f) * 1_000_000).toLong())
        holder.itemView.findViewById<TextView>(R.id.tvFileSize).text = fileSize
        // The gray color is set through Glide's default request options, which GlideImageHelper
        // builds from the two colors passed in.
        Glide.with(context)
            .applyDefaultRequestOptions(
                GlideImageHelper.getInstance().getDefaultRequestOptions(
                    R.color.colorGrayBg,
                    R.color.colorGrayBg
                )
            )
            .load(asset.moduleThumbnail)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.itemView.findViewById<ImageView>(R.id.imgMyLearning))
        holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList =
            ColorStateList.valueOf(Color.WHITE)
        // Both a null MIME type and an unmatched one fall through to the files icon, so every row
        // gets an icon.
        val mimeType = Utils.getMimeType((asset.moduleType).toString())
        if (mimeType!=null) when (mimeType) {
            "video/mp4" -> holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_video_learning_object)
            "application/zip" -> holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_scorm_learning_object)
            "application/pdf" -> holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_files_learning_object)
            "audio" -> holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_files_learning_object)
            "video" -> holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_video_learning_object)
            else -> holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_files_learning_object)
        } else holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_files_learning_object)
        // Holders are recycled, so the status and cancel buttons are reset to the download look on
        // every bind before the state branch below changes them.
        holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).backgroundTintList =
            ColorStateList.valueOf(getBrandColor())
        holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).setImageResource(R.drawable.ic_download)
        holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).imageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
        holder.itemView.findViewById<ImageView>(R.id.tvCancelDwnld).backgroundTintList =
            ColorStateList.valueOf(getBrandColor())
        holder.itemView.findViewById<ImageView>(R.id.tvCancelDwnld).setImageResource(R.drawable.ic_close)
        holder.itemView.findViewById<ImageView>(R.id.tvCancelDwnld).imageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
        // isDownloading is checked first and wins over is_downloaded. When the asset is not
        // downloading and is_downloaded is neither "1" nor "0", no visibility is set, so the row
        // keeps what the recycled holder had.
        if (asset.isDownloading) {
            holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).visibility = View.INVISIBLE
            holder.itemView.findViewById<RelativeLayout>(R.id.ivDwnldProgress).visibility = View.VISIBLE
        } else if (asset.is_downloaded == "1") {
            holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).visibility = View.VISIBLE
            holder.itemView.findViewById<RelativeLayout>(R.id.ivDwnldProgress).visibility = View.INVISIBLE
            holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).clearColorFilter()
            holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).backgroundTintList =
                ColorStateList.valueOf(getBrandColor())
            holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).setImageResource(R.drawable.ic_delete_icon)
            holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
        } else if (asset.is_downloaded == "0") {
            holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).visibility = View.VISIBLE
            holder.itemView.findViewById<RelativeLayout>(R.id.ivDwnldProgress).visibility = View.INVISIBLE
            // The progress container is tinted here even though it is hidden, so it already has
            // the brand color when a download shows it.
            holder.itemView.findViewById<RelativeLayout>(R.id.ivDwnldProgress).backgroundTintList =
                ColorStateList.valueOf(getBrandColor())
        }
        holder.itemView.findViewById<ImageView>(R.id.tvCancelDwnld).setOnClickListener {
            learningDownloadAssetAdapterListener.onCancelAssetDownloadClicked(asset)
        }
        // The same callback fires whether the button shows the download or the delete icon; the
        // listener has to tell the two apart from the asset's own state.
        holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).setOnClickListener {
            learningDownloadAssetAdapterListener.onDownloadAssetClicked(asset)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_asset_download_new_theme, parent, false)
        return AssetHolder(view)
    }

    class AssetHolder(courseView: View) : RecyclerView.ViewHolder(courseView)

    interface LearningDownloadAssetAdapterListener {
        fun onDownloadAssetClicked(asset: Asset)
        fun onCancelAssetDownloadClicked(asset: Asset)
    }
}
