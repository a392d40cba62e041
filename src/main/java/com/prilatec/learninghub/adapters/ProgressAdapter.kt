/*
 * RecyclerView adapter that renders each ProgressModel as a name, a status text and a dot tinted
 * with progressIcon. Taps on a row go to the ProgressAdapterClickListener with that row's
 * progressId. The context field is only assigned in onCreateViewHolder, so reading it before the
 * first holder is created throws.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.util.Log
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.ProgressModel

class ProgressAdapter (

    private var progressList: ArrayList<ProgressModel>,
    var listener: ProgressAdapterClickListener,

): RecyclerView.Adapter<ProgressAdapter.ViewHolder>() {


    private val checkedStates = SparseBooleanArray()
    lateinit var context: Context

    interface ProgressAdapterClickListener{
         fun onProgressClicked(id: String)
        fun onTeamProgressClicked(id: String, reportType: String)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.single_progress_layout, parent, false)
        // Reassigned for each new holder, so it always holds the most recent parent's context.
        context = parent.context
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val progressItem = progressList[position]

        holder.itemView.findViewById<TextView>(R.id.progressTextView).text = progressItem.progressName
        holder.itemView.findViewById<TextView>(R.id.progressCountTextView).text = progressItem.progressStatus
        // progressIcon goes to ColorStateList.valueOf, so it must hold a colour value, not a
        // drawable resource id.
        holder.itemView.findViewById<ImageView>(R.id.dotColorImageView).imageTintList = ColorStateList.valueOf(progressItem.progressIcon)
        holder.itemView.setOnClickListener {
            Log.e("progress id", progressItem.progressId)
            listener.onProgressClicked(progressItem.progressId)
        }
        holder.itemView.setOnClickListener {
            Log.e("progress id", progressItem.progressId)
            // The report type passed is the fixed string "Users Certifications" for every row.
            listener.onTeamProgressClicked(progressItem.progressId, "Users Certifications")
        }
    }

    override fun getItemCount(): Int = progressList.size
}
