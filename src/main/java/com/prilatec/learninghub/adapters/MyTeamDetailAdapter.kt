/*
 * Shows a list of strings, one per row, each written into a single text field of the detail
 * profile layout. There are no click handlers, and the list is read only through getItemCount and
 * onBindViewHolder.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R

class MyTeamDetailAdapter(
    private val context: Context,
    private var list: List<String>
) :
    RecyclerView.Adapter<MyTeamDetailAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        try {

            val item = list[position]

            // An exception here is printed and the row keeps whatever text a recycled holder had
            // before.
            holder.itemView.findViewById<TextView>(R.id.txtProfileField).text =
                "$item"

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return MyViewHolder(inflater.inflate(R.layout.layout_my_team_detail_profile, parent, false))
    }

}
