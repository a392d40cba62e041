/*
 * Shows a list of ProfileSelectionModel entries as checkbox rows in a RecyclerView, with each
 * box's checked state taken from its entry. Every row starts disabled and is enabled only when its
 * index matches a value in the comma-separated uncheckedList. The tab field picks how that match
 * is made: tabs 1 and 2 compare the index directly, and tab 3 first subtracts one from each listed
 * value. When the user toggles an enabled box, the change goes to checkListener with the entry's
 * index.
 */
package com.prilatec.learninghub.myteam.views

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

class MyTeamSelectionAdapter(
    val context: Context,
    val uncheckedList: String,
    val selectionFilterList: ArrayList<ProfileSelectionModel>,
    var tab: Int,
    var checkListener: CheckChangeListener
) :
    RecyclerView.Adapter<MyTeamSelectionAdapter.MyTeamSelectionViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyTeamSelectionViewHolder {
        return MyTeamSelectionViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.single_profile_selection_item_layout, parent, false)
        )

    }

    class MyTeamSelectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return selectionFilterList.size

    }


    override fun onBindViewHolder(holder: MyTeamSelectionViewHolder, position: Int) {
        val selection = selectionFilterList[position]
        holder.itemView.checkbox.text = selection.category
        holder.itemView.checkbox.buttonTintList = ColorStateList.valueOf(getBrandColor())
        // The old listener is removed before isChecked is set, so a recycled row does not report
        // this programmatic change under the previous item's index.
        holder.itemView.checkbox.setOnCheckedChangeListener(null)
        holder.itemView.checkbox.isChecked = selection.isChecked
        // Rows are disabled by default; only the matching loops below turn them back on.
        holder.itemView.checkbox.isEnabled = false
        Log.e("checked", selection.index.toString())
        // For example, "2,5" splits into "2" and "5", so on tab 1 the entries with index 2 and 5
        // become enabled.
        val uncheckedValues = uncheckedList.split(',')
        if (tab == 1) {


            for (unchecked in uncheckedValues) {
                if (selection.index == unchecked.toInt()) {
                    Log.e("unchecked", unchecked.toString())
                    holder.itemView.checkbox.isEnabled = true

                } else {
                    Log.e("Chceked default", unchecked.toString())
                }
            }

        } else if (tab == 2) {
            for (unchecked in uncheckedValues) {
                if (selection.index == unchecked.toInt()) {
                    Log.e("unchecked", unchecked.toString())
                    holder.itemView.checkbox.isEnabled = true

                } else {
                    Log.e("Chceked default", unchecked.toString())
                }
            }

        } else if (tab == 3) {
            // on this tab the listed values are one-based
            for (unchecked in uncheckedValues) {
                // For example, with "3" in the list, the entry whose index is 2 is enabled here.
                if (selection.index == (unchecked.toInt() - 1)) {
                    Log.e("unchecked", selection.index.toString())
                    holder.itemView.checkbox.isEnabled = true
                }
            }

        }



            // The listener is attached after the state is set and captures this row's selection,
            // so it reports the current item's index. Because disabled boxes cannot be toggled,
            // only matched rows can fire it.
            holder.itemView.checkbox.setOnCheckedChangeListener { compoundButton, isChecked ->
                checkListener.onButtonChecked(selection.index, isChecked)
            }



    }

}
