/*
 * Lists one kind of setting, chosen by the type string, from a GetSettings object: time zones,
 * languages or landing pages. The constructor picks the matching collection once, each row shows
 * that entry's display text, and a tap passes the raw entry back through SettingsAdapterListener.
 */
package com.prilatec.learninghub.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.getsettings.GetSettings
import com.prilatec.learninghub.models.getsettings.LandingPage
import com.prilatec.learninghub.models.getsettings.Language
import com.prilatec.learninghub.models.getsettings.Timezone

class SettingsAdapter(getSettingsObject: GetSettings, val type: String, private val settingsAdapterListener: SettingsAdapterListener) : RecyclerView.Adapter<SettingsAdapter.SettingsSpinnerHolder>() {

    /**
     * Holds entries of only the one class picked in init, typed as Any so one adapter serves all
     * three kinds.
     */
    lateinit var list: List<Any>

    /**
     * A type other than the three strings leaves list unset, so getItemCount throws on first
     * access; a null source collection throws at the !! here.
     */
    init {
        when (type) {
            "timezone" -> {
                list = getSettingsObject.timezones!!.toList()
            }
            "language" -> {
                list = getSettingsObject.languages!!.toList()
            }
            "landingPage" -> {
                list = getSettingsObject.landingPages!!.toList()
            }
        }
    }

    interface SettingsAdapterListener{
        fun onSettingSelected(item: Any)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: SettingsSpinnerHolder, position: Int) {
        when (type) {
            "timezone" -> {
                // filterIsInstance rebuilds a list on every bind; because list holds only Timezone
                // entries here, the filtered index matches position.
                holder.itemView.findViewById<TextView>(R.id.criteriaTextView).text = list.filterIsInstance<Timezone>()[position].timezone
            }
            "language" -> {
                holder.itemView.findViewById<TextView>(R.id.criteriaTextView).text = list.filterIsInstance<Language>()[position].languageName
            }
            "landingPage" -> {
                holder.itemView.findViewById<TextView>(R.id.criteriaTextView).text = list.filterIsInstance<LandingPage>()[position].name
            }
        }
        // The listener receives an Any and must cast it according to the type it asked for.
        holder.itemView.setOnClickListener {
            settingsAdapterListener.onSettingSelected(list[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsSpinnerHolder {
        return SettingsSpinnerHolder (
            LayoutInflater.from(parent.context).inflate(
                R.layout.single_filter_layout,
                parent,
                false
            )
        )
    }

    inner class SettingsSpinnerHolder(courseView: View) : RecyclerView.ViewHolder(courseView)

}
