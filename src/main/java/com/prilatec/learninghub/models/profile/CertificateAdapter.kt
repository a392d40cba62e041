/*
 * Shows certificates in an expandable list: each CertificateUIMainModel is a group row with a
 * course name and an action icon, and each CertificateChildData is a label and value row under it.
 * The library adapter maps flat positions to groups and children, creates holders from two layouts
 * and calls the bind methods. During binding, group rows set an icon tag, and a click goes either
 * to LaunchAssetListener or to OnAddCertificateMenuClick depending on that tag.
 */
package com.prilatec.learninghub.models.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.core.content.ContextCompat

import com.prilatec.learninghub.R
import com.prilatec.learninghub.listeners.LaunchAssetListener
import com.prilatec.learninghub.listeners.OnAddCertificateMenuClick
import com.prilatec.learninghub.utils.Utils
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

import kotlinx.android.synthetic.main.single_profile_transcript_credit_layout.view.*
import kotlinx.android.synthetic.main.single_profit_transcript_credit_detail_layout.view.*

class CertificateAdapter(
    var context: Context,
    var isLinkedInSharedAllowed: Int,
    var list: ArrayList<CertificateUIMainModel>,
    var listener: LaunchAssetListener,
    var menuListener: OnAddCertificateMenuClick
) :
    ExpandableRecyclerViewAdapter<CertificateAdapter.CertificateListParentViewHolder, CertificateAdapter.CertificateListChildViewHolder>(
        list
    ), PopupMenu.OnMenuItemClickListener {

    // Set once in init from Utils.getLabelMap for this context; it is nullable, so code that reads
    // it must handle null.
    var labelMap: HashMap<String, String>?

    init {
        labelMap = Utils.getLabelMap(context)
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): CertificateListParentViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.single_profile_transcript_credit_layout,
                parent, false)
        return CertificateListParentViewHolder(layout)
    }


    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): CertificateListChildViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.single_profit_transcript_credit_detail_layout,
                parent, false)
        return CertificateListChildViewHolder(layout)
    }

    // Both casts throw ClassCastException if the group is not a CertificateUIMainModel or the
    // child is not a CertificateChildData, and the !! call requires a non-null holder.
    override fun onBindChildViewHolder(holder: CertificateListChildViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int) {
        val certificateModel: CertificateChildData = (group as CertificateUIMainModel).items[childIndex] as CertificateChildData
        holder!!.itemView.txtLabel.text = certificateModel.certificateKey
        holder.itemView.txtValue.text = certificateModel.certificateValue
    }

    override fun onBindGroupViewHolder(holder: CertificateListParentViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?) {
        val certificateMainModel = group as CertificateUIMainModel
        val courseName = certificateMainModel.cName
        holder!!.itemView.txtCourseName.text = courseName

        // The eye icon appears only when sharing is off (0) and the certificate is not external
        // ("No"). For example, flag 0 with "Yes", or flag 1 with "No", gets the menu icon. The tag
        // is reset to null in the other branch because a recycled holder would otherwise keep
        // "view".
        if (isLinkedInSharedAllowed == 0 && certificateMainModel.isExternalCertificate == "No") {
            holder.itemView.imgLaunchAsset.setImageResource(R.drawable.eye_visible_3x)
            holder.itemView.imgLaunchAsset.tag = "view"
        } else {
            holder.itemView.imgLaunchAsset.setImageResource(R.drawable.ic_menu)
            holder.itemView.imgLaunchAsset.tag = null
        }

        // The arrow and the bottom padding follow the model's isExpanded flag, not the adapter's
        // own expansion state.
        if (certificateMainModel.isExpanded) {
            holder.itemView.imgSessionDropDownState.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_angle_down_up))
            holder.itemView.setPadding(0, 0, 0, 8)
        } else {
            holder.itemView.imgSessionDropDownState.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_angle_down))
            holder.itemView.setPadding(0, 0, 0, 0)
        }
        // The listener reads the tag when the click happens, so it follows the icon chosen by the
        // bind above.
        holder.itemView.imgLaunchAsset?.setOnClickListener {
            if (it.tag == "view") {
                listener.launchCertificate(certificateMainModel.courseCompletionId,
                        certificateMainModel.certificateNumber, certificateMainModel.limitlessCertificateId)
            } else {
                menuListener.onMenuClick(certificateMainModel, holder.itemView.imgLaunchAsset)
            }
        }

    }



    // Keeps only one group open: collapses every other expanded group.
    override fun onGroupExpanded(positionStart: Int, itemCount: Int) {
        super.onGroupExpanded(positionStart, itemCount)
        // Walks flat positions from the end down to 0. Collapsing a group removes only rows after
        // it, so the indices still to be visited never shift. The group just expanded sits at
        // positionStart - 1, since its first child is at positionStart.
        for (i in getItemCount() - 1 downTo 0) {
            if (i != positionStart - 1) {
                if (getItemViewType(i) == ExpandableListPosition.GROUP) {
                    if (isGroupExpanded(i)) {
                        toggleGroup(i)
                    }
                }
            }
        }
    }


    // Returns false, so this adapter consumes no popup menu item click.
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return false
    }


    // The holders keep no fields; binding reaches child views through the synthetic properties on
    // itemView.
    class CertificateListParentViewHolder(itemView: View) : GroupViewHolder(itemView)
    class CertificateListChildViewHolder(itemView: View) : ChildViewHolder(itemView)
}
