/*
 * RecyclerView adapter that lists profile categories as brand-tinted checkboxes, each checked from
 * its model's isChecked. Depending on tab, some indexes are shown disabled. Toggling a box only
 * reports the item's index and new state to checkListener; the adapter never updates isChecked
 * itself. The caller must therefore write the state back into the list returned by
 * getSelectionFilterList, or a rebind will restore the old state.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.listeners.CheckChangeListener
import com.prilatec.learninghub.models.profile.ProfileSelectionModel
import com.prilatec.learninghub.utils.brandColor

class ProfileSelectionAdapter(val context: Context, private val selectionFilterList: ArrayList<ProfileSelectionModel>, var tab: Int, var checkListener: CheckChangeListener) :
    RecyclerView.Adapter<ProfileSelectionAdapter.ProfileSelectionViewHolder>() {



    class ProfileSelectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileSelectionViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.single_profile_selection_item_layout, parent, false)
        return ProfileSelectionViewHolder(itemView)
    }

    override fun getItemCount(): Int= selectionFilterList.size

    override fun onBindViewHolder(holder: ProfileSelectionViewHolder, position: Int) {
        val selectionItem = selectionFilterList[position]
        holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).text = selectionItem.category
        holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).buttonTintList = ColorStateList.valueOf(brandColor)
        // Clearing the listener first stops the isChecked assignment below from reporting a
        // recycled row's earlier item to checkListener.
        holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).setOnCheckedChangeListener(null)
        holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = selectionItem.isChecked

        // isEnabled is set in every branch so a recycled view never keeps another row's disabled
        // state. Tab 1 disables index 2, and tab 2 disables indexes 0, 2, 4, 6 and 7. Every other
        // case is enabled.
        when {
            this.tab == 1 && selectionItem.index == 2 -> {
                holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).isEnabled = false
            }
            this.tab == 2 && (selectionItem.index == 0 || selectionItem.index == 2 || selectionItem.index == 4 || selectionItem.index == 6 || selectionItem.index == 7) -> {
                holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).isEnabled = false
            }
            else -> {
                holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).isEnabled = true
            }
        }


        holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).setOnCheckedChangeListener { _, isChecked ->
            run {
                // The callback passes selectionItem.index, not the adapter position, so the
                // listener identifies items by their model index.
                checkListener.onButtonChecked(selectionItem.index, isChecked)
            }
        }

    }

    fun getSelectionFilterList(): ArrayList<ProfileSelectionModel> {
        return selectionFilterList
    }


}
