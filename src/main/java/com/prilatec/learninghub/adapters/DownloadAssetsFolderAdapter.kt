/*
 * Shows downloadable assets grouped into expandable folders, with one group row per
 * FolderParentAsset and one child row per Asset. Child rows mirror each asset's download state and
 * pass taps on the status icon and the cancel view to the listener. The adapter does not change
 * asset state itself, so the owner must update the Asset fields and rebind the rows. Group binding
 * writes the flat position back into the group and keeps the arrow icon in step with expansion.
 * The context must be a BaseActivity, because child binding casts it to format file sizes.
 */
package com.prilatec.learninghub.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.models.coursedetails.FolderParentAsset
import com.prilatec.learninghub.models.downloadassets.Asset
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
import kotlinx.android.synthetic.main.row_folder_child.view.*
import kotlinx.android.synthetic.main.row_parrent_course.view.*

class DownloadAssetsFolderAdapter(private val context: Context, groups: List<FolderParentAsset>,
                                  downloadAssetsFolderAdapterListener: DownloadAssetsFolderAdapterListener) :
    ExpandableRecyclerViewAdapter<DownloadAssetsFolderAdapter.FolderViewHolder, DownloadAssetsFolderAdapter.AssetViewHolder>(groups) {

    private val listener = downloadAssetsFolderAdapterListener

    // Both callbacks receive the Asset that was bound to the tapped row.
    interface DownloadAssetsFolderAdapterListener {
        fun onAssetFolderDownload(asset: Asset)
        fun onAssetFolderCancelDownload(asset: Asset)
    }


    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): FolderViewHolder {
        val view = LayoutInflater.from(parent!!.context)
            .inflate(R.layout.row_parrent_course, parent, false)
        return FolderViewHolder(view)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): AssetViewHolder {
        val view = LayoutInflater.from(parent!!.context)
            .inflate(R.layout.row_folder_child, parent, false)
        return AssetViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindChildViewHolder(holder: AssetViewHolder, flatPosition: Int, group: ExpandableGroup<*>?, position: Int) {
        // Here position is the child's index inside its group, not its flat index in the whole
        // list.
        val asset = (group!! as FolderParentAsset).items[position] as Asset

        // A value of "0" adds an asterisk before the name; any other value shows the name
        // unchanged.
        if (asset.mandatoryOptional == "0") {
            holder.itemView.tvAssetNameDwnldFlder.text = "* ${asset.name}"
        } else {
            holder.itemView.tvAssetNameDwnldFlder.text = asset.name
        }

        // fileSize is a numeric string scaled by one million, e.g. "2.5" gives 2500000; an
        // empty or non-numeric string counts as zero.
        val sizeInBytes: Long = ((asset.fileSize.toFloatOrNull() ?: 0f) * AppConstants.BYTES).toLong()
        // This cast throws ClassCastException if the adapter was built with a Context that is not
        // a BaseActivity.
        val size = (context as BaseActivity).getFileSizeFromLong(sizeInBytes)
        holder.itemView.tvFileSizeFlder.text = size
        // An active download takes precedence over is_downloaded: the progress view takes the
        // status icon's place. INVISIBLE keeps the icon's layout space, so the row does not shift.
        if (asset.isDownloading) {
            holder.itemView.ivAssetStatusDwnldFlder.visibility = View.INVISIBLE
            holder.itemView.ivDwnldProgressFlder.visibility = View.VISIBLE

        } else {
            if (asset.is_downloaded == "1") {
                holder.itemView.ivAssetStatusDwnldFlder.visibility = View.VISIBLE
                holder.itemView.ivDwnldProgressFlder.visibility = View.INVISIBLE
                // Rows are recycled, so a brand tint left over from the not-downloaded branch
                // would otherwise colour the delete icon.
                holder.itemView.ivAssetStatusDwnldFlder.clearColorFilter()
                holder.itemView.ivAssetStatusDwnldFlder.setImageResource(R.drawable.delete_assets)

            } else if (asset.is_downloaded == "0") {
                holder.itemView.ivAssetStatusDwnldFlder.visibility = View.VISIBLE
                holder.itemView.ivDwnldProgressFlder.visibility = View.INVISIBLE
                // SRC_IN paints the icon entirely in the brand colour while keeping its
                // transparency, e.g. a grey arrow becomes a brand-coloured arrow.
                val newColor = SharedPreferenceUtil.getBrandColor()
                holder.itemView.ivAssetStatusDwnldFlder.setColorFilter(
                    newColor,
                    PorterDuff.Mode.SRC_IN
                )
                holder.itemView.ivAssetStatusDwnldFlder.setImageResource(R.drawable.new_download_3x)
            }
        }

        // Listeners are set again on every bind so they capture this row's current asset, not the
        // asset of a recycled holder.
        holder.itemView.tvCancelDwnldFlder.setOnClickListener {
            listener.onAssetFolderCancelDownload(asset)
        }

        // The same callback fires whether the icon shows delete or download, so the listener must
        // check is_downloaded to tell them apart.
        holder.itemView.ivAssetStatusDwnldFlder.setOnClickListener {
            listener.onAssetFolderDownload(asset)
        }
    }

    override fun onBindGroupViewHolder(holder: FolderViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?) {
        holder!!.itemView.tvFolderName.text = (group as FolderParentAsset).title
        holder.itemView.ivFolder.setBackgroundColor(SharedPreferenceUtil.getBrandColor())
        // Stores the group's flat position on the model on every bind, so it follows the rows as
        // groups above expand or collapse.
        group.position = flatPosition
        Log.d("position ", group.itemCount.toString())

        // A down arrow marks an expanded group and a right arrow a collapsed one.
        if (group.isExpanded) {
            holder.expand()
            holder.itemView.ivArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.downarrow_ic))
        } else {
            holder.collapse()
            holder.itemView.ivArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rightarrow_ic))
        }
    }

    class FolderViewHolder(itemView: View?) : GroupViewHolder(itemView) {
        init {
            // The holder is stored as the view's tag so code holding only the view can reach it.
            itemView!!.tag = this
        }
    }

    class AssetViewHolder(itemView: View) : ChildViewHolder(itemView) {
        init {
            itemView.tag = this
        }
    }
}
