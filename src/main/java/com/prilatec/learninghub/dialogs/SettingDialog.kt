/*
 * Shows a list of choices for one setting type and returns the chosen item to the caller. The type
 * string picks the header label. It is also passed, with the settings model, to SettingsAdapter,
 * which builds the rows. A tapped row's item is forwarded unchanged to SettingDialogListener, and
 * then the dialog closes. It uses the same layout as the catalog filter dialog.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.SettingsAdapter
import com.prilatec.learninghub.models.getsettings.GetSettings
import com.prilatec.learninghub.utils.Utils

class SettingDialog(
    context: Context,
    private val settingsGson: GetSettings,
    private val type: String,
    private val settingsDialogListener: SettingDialogListener,
) : Dialog(context)
{
    interface SettingDialogListener
    {
        // Receives the item typed as Any, so the caller must cast it to whatever type it expects
        // for the setting type.
        fun onSettingSelected(item: Any)
    }

    init
    {

        setContentView(R.layout.dialog_new_theme_course_filter_layout)
        setCancelable(true)

        initializeViews()
    }

    private fun initializeViews()
    {
        when(type)
        {
            "language"      -> findViewById<TextView>(R.id.txtHeaderTitle).text = Utils.getLabelMap(context)["select_language"]
            "timezone"      -> findViewById<TextView>(R.id.txtHeaderTitle).text = Utils.getLabelMap(context)["set_your_time_zone"]
            "landingPage"   -> findViewById<TextView>(R.id.txtHeaderTitle).text = Utils.getLabelMap(context)["landing_page"]
        }

        findViewById<Button>(R.id.btnDismiss).setOnClickListener()
        {
            dismiss()
        }

        val drawable = ContextCompat.getDrawable(context, R.drawable.divider)
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)

        // Throws NullPointerException if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(drawable!!)

        findViewById<RecyclerView>(R.id.recyclerView).also()
        {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            it.addItemDecoration(dividerItemDecoration)
            it.adapter = SettingsAdapter(settingsGson, type, object : SettingsAdapter.SettingsAdapterListener
            {
                override fun onSettingSelected(item: Any)
                {
                    settingsDialogListener.onSettingSelected(item)
                    dismiss()
                }
            })
        }
    }
}
