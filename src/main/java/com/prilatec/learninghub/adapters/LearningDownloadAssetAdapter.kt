/*
 * Lists downloadable assets as rows from row_asset_download, each showing a name, a readable file
 * size and a status control. The asset's flags pick the status: a progress view while
 * isDownloading is set, otherwise a delete icon when is_downloaded is "1" or a brand-tinted
 * download icon when it is "0". Both the cancel icon and the status icon pass the bound Asset to
 * the host's LearningDownloadAssetAdapterListener, and the listener decides what to do from the
 * asset's own state.
 */
package com.prilatec.learninghub.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.downloadassets.Asset
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil

import java.text.DecimalFormat

class LearningDownloadAssetAdapter(
        private val context: Context,
        private val moduleList: List<Asset>?,
        private val learningDownloadAssetAdapterListener: LearningDownloadAssetAdapterListener
) : RecyclerView.Adapter<LearningDownloadAssetAdapter.AssetHolder>() {

    class AssetHolder(courseView: View) : RecyclerView.ViewHolder(courseView)

    private fun onCancelAssetClick(asset: Asset, view: View){
        learningDownloadAssetAdapterListener.onCancelAssetDownloadClicked(asset)
    }

    private fun onDownloadAssetClick(asset: Asset, view: View){
        learningDownloadAssetAdapterListener.onDownloadAssetClicked(asset)
    }

    /**
     * Scales a byte count by powers of 1024 and formats it with at most two decimals; for example,
     * 1536 gives digitGroups 1 and returns "1.5 KB", and 500 stays "500 B".
     */
    fun getFileSizeFromLong(size: Long): String {
        if (size <= 0) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // The base-1024 logarithm, truncated, is the unit index: 1024 through 1048575 give 1 (KB).
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
        return DecimalFormat("#,##0.##").format(size / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
    }

    override fun getItemCount(): Int {
        return moduleList!!.size
    }

    @SuppressLint("SetTextI18n", "ShowToast")
    override fun onBindViewHolder(holder: AssetHolder, position: Int) {
        val asset = moduleList!![position]
        holder.itemView.findViewById<TextView>(R.id.tvAssetNameDwnld).text = if (asset.mandatoryOptional == "0") {
             "* ${asset.name}"
        } else {
             "${asset.name}"
        }

        // calculate size in mb
        val sizeInBytes = ((asset.fileSize.toFloatOrNull() ?: 0f) * AppConstants.BYTES).toLong()
        // A fileSize that does not parse as a number counts as 0 and is shown as "0 B".
        val fileSizeStr = getFileSizeFromLong(sizeInBytes)
        holder.itemView.findViewById<TextView>(R.id.tvFileSize).text = fileSizeStr


        // An asset that is downloading shows the progress view whatever is_downloaded says.
        if(asset.isDownloading){
            holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).visibility = View.INVISIBLE
            holder.itemView.findViewById<RelativeLayout>(R.id.ivDwnldProgress).visibility = View.VISIBLE
        }
        else{
            if(asset.is_downloaded.equals("1")){
                holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).visibility = View.VISIBLE
                holder.itemView.findViewById<RelativeLayout>(R.id.ivDwnldProgress).visibility = View.INVISIBLE
                // The filter is cleared because a recycled row may still carry the brand tint from
                // an earlier "0" row.
                holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).clearColorFilter()
                holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).setImageResource(R.drawable.delete_assets)
            }
            else if(asset.is_downloaded.equals("0")){
                holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).visibility = View.VISIBLE
                holder.itemView.findViewById<RelativeLayout>(R.id.ivDwnldProgress).visibility = View.INVISIBLE
                holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).setColorFilter(SharedPreferenceUtil.brandColor, PorterDuff.Mode.SRC_IN)
                holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).setImageResource(R.drawable.new_download_3x)
            }
        }

        // Cancel and download taps both hand over the asset bound at this position; the status
        // icon's tap does not depend on which icon is showing.
        holder.itemView.findViewById<ImageView>(R.id.tvCancelDwnld).setOnClickListener { view -> onCancelAssetClick(asset, view) }
        holder.itemView.findViewById<ImageView>(R.id.ivAssetStatusDwnld).setOnClickListener { view -> onDownloadAssetClick(asset, view) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetHolder {
        val courseView = LayoutInflater.from(parent.context).inflate(R.layout.row_asset_download, parent,false)
        return AssetHolder(courseView)
    }

    interface LearningDownloadAssetAdapterListener {

        fun onCancelAssetDownloadClicked(asset: Asset)

        fun onDownloadAssetClicked(asset: Asset)

    }

}
