/*
 * RecyclerView adapter that shows each pending session's name and status with a brand-tinted
 * checkbox bound to the model's isEnabled flag. Toggling a box writes straight into the shared
 * pendingSessions list. It then tells the listener whether any session in the whole list is now
 * enabled. getList hands back that same mutated list so the caller can read the choices.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.OptOutPendingSessionsModel
import com.prilatec.learninghub.utils.SharedPreferenceUtil

class OptOutPendingSessionAdapter(
    private val context: Context,
    private val pendingSessions: ArrayList<OptOutPendingSessionsModel>,
    private val listener: OptOutPendingSessionListener
) : RecyclerView.Adapter<OptOutPendingSessionAdapter.OptOutPendingSessionHolder>() {

    class OptOutPendingSessionHolder(courseView: View) : RecyclerView.ViewHolder(courseView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptOutPendingSessionHolder {
        val courseView = LayoutInflater.from(parent.context).inflate(R.layout.single_opt_out_pending_session, parent, false)
        return OptOutPendingSessionHolder(courseView)
    }


    override fun onBindViewHolder(holder: OptOutPendingSessionHolder, position: Int) {
        val session = pendingSessions[position]
        holder.itemView.findViewById<TextView>(R.id.titleTextView).text = session.name
        holder.itemView.findViewById<TextView>(R.id.statusTextView).text = session.status

        holder.itemView.findViewById<CheckBox>(R.id.checkBox).buttonTintList = ColorStateList.valueOf(SharedPreferenceUtil.brandColor)
        // The old listener is removed before isChecked is set. Otherwise a recycled view would
        // fire its previous row's callback and overwrite that row's isEnabled.
        holder.itemView.findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener(null)
        holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = session.isEnabled
        holder.itemView.findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener { _, isChecked ->
            session.isEnabled = isChecked
            // The check runs over every row, not just this one. For example, unchecking one of two
            // enabled sessions still reports true.
            val findEnableSetting = pendingSessions.any { it.isEnabled }
            listener.onCheckBoxChecked(findEnableSetting)
        }
    }

    override fun getItemCount(): Int = pendingSessions.size

    interface OptOutPendingSessionListener {
        fun onCheckBoxChecked(itemsSelected: Boolean)
    }

    fun getList(): ArrayList<OptOutPendingSessionsModel> = pendingSessions

}
