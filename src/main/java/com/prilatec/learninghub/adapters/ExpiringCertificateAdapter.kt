/*
 * Lists ProgressModel rows, each showing a name, a count and a colour-tinted dot, and reports taps
 * to the listener as string ids. A tap on the whole row sends that model's progressId. Three inner
 * layouts send fixed ids instead, whatever the row's model.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.util.Log
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.ProgressModel
import kotlinx.android.synthetic.main.single_progress_layout.view.*

class ExpiringCertificateAdapter(private val progressList: ArrayList<ProgressModel>, var listener: ExpiringCertificateAdapterClickListener) : RecyclerView.Adapter<ExpiringCertificateAdapter.ViewHolder>() {

    private val selectedPositions = SparseBooleanArray()
    // This is assigned only in onCreateViewHolder, so reading it before the first holder is
    // created throws UninitializedPropertyAccessException.
    lateinit var context: Context

    interface ExpiringCertificateAdapterClickListener {
        fun onExpiringCertificatesClicked(id: String)
        fun onTeamExpiringCertificatesClicked(id: String, reportType: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.single_progress_layout, parent, false)
        context = parent.context
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return progressList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = progressList[position]

        holder.itemView.progressTextView.text = "${model.progressName}:"
        holder.itemView.progressCountTextView.text = model.progressStatus
        // progressIcon is used as a colour int for the tint, not as a drawable resource.
        holder.itemView.dotColorImageView.imageTintList = ColorStateList.valueOf(model.progressIcon)

        holder.itemView.setOnClickListener {
            Log.e("progress id", model.progressId)
            listener.onTeamExpiringCertificatesClicked(model.progressId, "Users Certifications")
        }

        // A view keeps only its most recent click listener, so this one replaces the one set
        // above. Row taps therefore go to onExpiringCertificatesClicked with the model's
        // progressId.
        holder.itemView.setOnClickListener {
            Log.e("progress id", model.progressId)
            listener.onExpiringCertificatesClicked(model.progressId)
        }

        // These ids are fixed strings that do not depend on the model, so every row that contains
        // these layouts sends the same three values: "0" here, "2" and "1" below.
        holder.itemView.layoutValidCertificate.setOnClickListener {
            listener.onExpiringCertificatesClicked("0")
        }

        holder.itemView.layoutAboutToExpire.setOnClickListener {
            listener.onExpiringCertificatesClicked("2")
        }

        holder.itemView.layoutExpired.setOnClickListener {
            listener.onExpiringCertificatesClicked("1")
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
