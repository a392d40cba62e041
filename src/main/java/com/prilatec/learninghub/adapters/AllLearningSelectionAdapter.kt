/*
 * Binds a list of ProfileSelectionModel entries to checkbox rows, one row per entry, and reports
 * each toggle to the CheckChangeListener with the entry's index and new checked state. Which rows
 * are locked depends on the tab value, which is mutable, so the same adapter can be switched
 * between tabs. The adapter never writes the new checked state back into the model itself.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.prilatec.learninghub.R
import com.prilatec.learninghub.listeners.CheckChangeListener
import com.prilatec.learninghub.models.profile.ProfileSelectionModel
import com.prilatec.learninghub.utils.getBrandColor

import kotlinx.android.synthetic.main.single_profile_selection_item_layout.view.*

class AllLearningSelectionAdapter(val context: Context, val selectionFilterList: ArrayList<ProfileSelectionModel>, var tab: Int, var checkListener: CheckChangeListener) : RecyclerView.Adapter<AllLearningSelectionAdapter.ProfileSelectionViewHolder>() {
    override fun getItemCount(): Int {
        return selectionFilterList.size
    }

    override fun onBindViewHolder(holder: ProfileSelectionViewHolder, position: Int) {
        val info = selectionFilterList[position]
        holder.itemView.checkbox.text = info.category
        holder.itemView.checkbox.buttonTintList = ColorStateList.valueOf(getBrandColor())
        // The listener is removed before isChecked is set because a recycled row still carries the
        // listener of the entry it showed before, and setting the state would otherwise report a
        // change for that old index.
        holder.itemView.checkbox.setOnCheckedChangeListener(null)
        holder.itemView.checkbox.isChecked = info.isChecked
        // On tabs 1 and 2 some entries cannot be toggled
        if (tab == 1) {

            if (info.index == 1) {
                holder.itemView.checkbox.isEnabled = false
            } else {
                holder.itemView.checkbox.isEnabled = true
            }

        } else if (tab == 2) {
            // For example, on tab 2 entries with index 1 to 4 are locked and index 5 stays
            // toggleable, while on tab 1 only index 1 is locked.
            if (info.index == 1 || info.index == 2 || info.index == 3||info.index == 4) {
                holder.itemView.checkbox.isEnabled = false
            } else {
                holder.itemView.checkbox.isEnabled = true
            }
        }



        holder.itemView.checkbox.setOnCheckedChangeListener { buttonView, isChecked ->

            checkListener.onButtonChecked(info.index,isChecked)


        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileSelectionViewHolder {
        return ProfileSelectionViewHolder(LayoutInflater.from(context).inflate(R.layout.single_profile_selection_item_layout, parent, false))
    }

    class ProfileSelectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
