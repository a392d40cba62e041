/*
 * Shows a list of sessions, one row per SessionListDetailModel, with name, date and location
 * filled into the inflated child row layout. Tapping a row hands the item and its bound position
 * to the SessionAdapterChildListener1 supplied by the caller.
 */
package com.prilatec.learninghub.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.SessionListDetailModel

class SessionListChildAdapter(
    private var items: MutableList<SessionListDetailModel>,
    private val sessionAdapterListener: SessionAdapterChildListener1
) : RecyclerView.Adapter<SessionListChildAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface SessionAdapterChildListener1 {
        fun onChildSessionSelected(queryItem: SessionListDetailModel, position: Int)

    }

    /**
     * Empties the same list object passed into the constructor, so the caller's list is cleared
     * too, then redraws everything.
     */
    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Each position gets its own view type, so a row is only ever recycled into the same position;
     * onCreateViewHolder ignores the value.
     */
    override fun getItemViewType(position: Int): Int = position

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val queryItem = items[position]
        val txtName: TextView = holder.itemView.findViewById(R.id.txtSessionName)
        val txtDate: TextView = holder.itemView.findViewById(R.id.txtSessionDate)
        val txtTime: TextView = holder.itemView.findViewById(R.id.txtSessionTime)
        txtName.text = queryItem.name
        txtDate.text = queryItem.sessionDate
        txtTime.text = queryItem.location
        // The position is captured at bind time, so it is the index the item had when the row was
        // last bound.
        holder.itemView.setOnClickListener {
            sessionAdapterListener.onChildSessionSelected(queryItem, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_new_theme_session_date_child,
                parent,
                false
            )
        )
    }

}
