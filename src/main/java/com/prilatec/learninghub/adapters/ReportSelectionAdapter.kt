/*
 * Shows each ProfileSelectionModel as a checkbox row, labelled from category and ticked from
 * isChecked. uncheckedList is one ", "-separated string of indices. For five known tab names, a
 * row whose index appears in it is disabled. Binding first detaches the row's check listener,
 * applies the state, then attaches a fresh one that reports the row's index and new state to
 * checkListener.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.listeners.CheckChangeListener
import com.prilatec.learninghub.models.profile.ProfileSelectionModel
import com.prilatec.learninghub.utils.getBrandColor
import kotlinx.android.synthetic.main.single_profile_selection_item_layout.view.*

class ReportSelectionAdapter(

        val context: Context,
        val uncheckedList: String,
        val selectionFilterList: ArrayList<ProfileSelectionModel>,
        var tab: String,
        var checkListener: CheckChangeListener
) :
        RecyclerView.Adapter<ReportSelectionAdapter.ReportSelectionViewHolder>() {
    // Holds no fields of its own; rows reach their checkbox through the synthetic
    // itemView.checkbox lookup.
    class ReportSelectionViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // The count is read from selectionFilterList on each call, so it follows whatever the list
    // holds.
    override fun getItemCount(): Int {
        return selectionFilterList.size
    }

    override fun onBindViewHolder(holder: ReportSelectionViewHolder, position: Int) {
        val model=selectionFilterList[position]
        holder.itemView.checkbox.text = model.category
        holder.itemView.checkbox.buttonTintList = ColorStateList.valueOf(getBrandColor())
        // A recycled view still carries the previous row's listener, so setting isChecked before
        // clearing it would report a change for the wrong index.
        holder.itemView.checkbox.setOnCheckedChangeListener(null)
        holder.itemView.checkbox.isChecked = model.isChecked
        // Reset on every bind because a recycled view may have been disabled for another row, and
        // the loops below only ever disable.
        holder.itemView.checkbox.isEnabled = true
        Log.e("checked",model.index.toString())

        // Splitting on the exact ", " turns "3, 7" into ["3", "7"], but "3,7" stays one entry,
        // which toIntOrNull turns into null.
        val unchecked = uncheckedList.split(", ")

        // Tabs are matched by exact string; any other tab value leaves every row enabled.
        if (tab == "Users Courses") {
            for (index in unchecked) {
                if (
                        model.index
                        ==
                        index.toIntOrNull()
                         )
                {
                    Log.e("unchecked", "$index")
                    // Only isEnabled changes, so a disabled row still shows the tick state taken
                    // from model.isChecked.
                    holder.itemView.checkbox.isEnabled = false
                } else {
                    Log.e("Checked default", "$index")
                }
            }
        } else if (tab == "Users Learning Objects") {
            for (index in unchecked) {
                // toIntOrNull turns a non-numeric entry into null, so such entries are just
                // skipped.
                if (
                        model.index
                        ==
                        index.toIntOrNull()) {
                    Log.e("unchecked", "$index")
                    holder.itemView.checkbox.isEnabled = false
                } else {
                    Log.e("Checked default", "$index")
                }
            }
        } else if (tab == "Users Certifications") {
            for (index in unchecked) {
                if (
                        model.index
                        == index.toIntOrNull()) {
                    Log.e("unchecked", "$index")
                    holder.itemView.checkbox.isEnabled = false
                } else {
                    Log.e("Checked default", "$index")
                }
            }
        } else if (tab == "Users Badges") {
            // Here a non-numeric entry becomes null and is skipped, so the entries after it are
            // still checked.
            try {
                for (index in unchecked) {
                    if (model.index
                            ==
                            index.toIntOrNull()
                             ) {
                        Log.e("unchecked", "$index")
                        holder.itemView.checkbox.isEnabled = false
                    } else {
                        Log.e("Checked default", "$index")
                    }
                }
            } catch (e: Exception) {

            }
        } else if (tab == "Course Users") {
            for (index in unchecked) {
                if (
                        model.index
                        ==
                        index.toIntOrNull()) {
                    Log.e("unchecked", "$index")
                    holder.itemView.checkbox.isEnabled = false
                } else {
                    Log.e("Checked default", "$index")
                }
            }
        }

        // Attached after isChecked is set, so only later changes reach the callback. The adapter
        // never writes model.isChecked, so a rebind shows the stored value again.
        holder.itemView.checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            checkListener.onButtonChecked(model.index,isChecked)
        }


    }

    // attachToRoot is false because RecyclerView adds the row view to the parent itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportSelectionViewHolder {
        return ReportSelectionViewHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.single_profile_selection_item_layout, parent, false)
        )
                }
            }
