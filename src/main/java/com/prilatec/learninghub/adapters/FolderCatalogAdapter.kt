/*
 * Shows catalog folders as expandable headers over ModuleDetail rows, using the same thoughtbot
 * adapter flow: the create methods inflate a header or child layout, and the bind methods fill it
 * on every recycle. A child row shows only a name, prefixed with an asterisk for mandatory
 * modules, plus an info icon. A tap on that icon reaches FolderAdapterCatalogClickListener only
 * when the module has a folder id. Views are found by id on each bind rather than cached in the
 * holders.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.catalogdetails.FolderParentCatalog
import com.prilatec.learninghub.models.catalogdetails.ModuleDetail
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class FolderCatalogAdapter(private val context : Context, groups: List<FolderParentCatalog>, private val folderAdapterCatalogClickListener: FolderAdapterCatalogClickListener) :
    ExpandableRecyclerViewAdapter<FolderCatalogAdapter.FolderViewHolder, FolderCatalogAdapter.AssestViewHolder>(groups) {

    /**
     * Both holders are empty; the base classes supply itemView and the expand and collapse hooks.
     */
    class FolderViewHolder(itemView: View?) : GroupViewHolder(itemView) {

    }
    class AssestViewHolder(itemView: View?) : ChildViewHolder(itemView) {

    }

    override fun onBindChildViewHolder(
        holder: AssestViewHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?,
        childIndex: Int
    ) {
        // Unchecked casts that throw if the group is not a FolderParentCatalog or the child is not
        // a ModuleDetail.
        val moduleDetail = (group!! as FolderParentCatalog).items[childIndex] as ModuleDetail
        // A mandatoryOptional of "0" marks the module as mandatory, shown as "* " before its name.
        if(moduleDetail.mandatoryOptional=="0")
            holder!!.itemView.findViewById<TextView>(R.id.tvAssetName).text = "* ${moduleDetail.name}"
        else
            holder!!.itemView.findViewById<TextView>(R.id.tvAssetName).text = moduleDetail.name

        holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetInfo).setOnClickListener {
            // When folderId is null or empty the tap does nothing; otherwise the module is passed
            // to the popup callback.
            if(moduleDetail.folderId.isNullOrEmpty()){

            }
            else
            {
                folderAdapterCatalogClickListener.showAssetsInfoPopup(moduleDetail)
            }
        }

    }

    override fun onBindGroupViewHolder(
        holder: FolderViewHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?
    ) {
        holder!!.itemView.findViewById<TextView>(R.id.tvFolderName).text =
            (group as FolderParentCatalog).title
        holder.itemView.findViewById<ImageView>(R.id.ivFolder).setBackgroundColor(
            SharedPreferenceUtil.brandColor
        )
        // Stores the header's flat position on the group, then sets the expand or collapse hook
        // and the arrow icon from the group's expanded flag, since headers are recycled.
        group.position = flatPosition
        if (group.isExpanded) {
            holder.expand()
            holder.itemView.findViewById<ImageView>(R.id.ivArrow)
                .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.downarrow_ic))
        } else {
            holder.collapse()
            holder.itemView.findViewById<ImageView>(R.id.ivArrow)
                .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rightarrow_ic))
        }
    }


    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): AssestViewHolder {
        val view =
            LayoutInflater.from(parent!!.context).inflate(R.layout.row_catalog_child, parent, false)
        return AssestViewHolder(view)

    }

    /**
     * Header rows reuse the course list's row_parrent_course layout, so its ids must match the
     * lookups in onBindGroupViewHolder.
     */
    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): FolderViewHolder {
        val view =
            LayoutInflater.from(parent!!.context).inflate(R.layout.row_parrent_course, parent, false)
        return FolderViewHolder(view)
    }



    /**
     * The only callback, fired from the info icon of a child row that has a folder id.
     */
    interface FolderAdapterCatalogClickListener{
        fun showAssetsInfoPopup(moduleDetail: ModuleDetail)
    }
}
