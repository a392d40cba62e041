/*
 * Shows a closable panel of search-syntax tips whose texts all come from the label map.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.Utils

class SearchInfoDialog
(
    context: Context
) : Dialog(context)
{
    private val labelMap = Utils.getLabelMap(context)

    init
    {
        setContentView(R.layout.search_info_dialog)

        initializeViews()
    }

    private fun initializeViews()
    {
        findViewById<TextView>(R.id.searchTipCaptionTextView).text = labelMap["search_tips"]

        // Builds one HTML string with the first note in bold and two line breaks after every note.
        // It is parsed in legacy mode so the TextView shows styled text rather than raw tags.
        findViewById<TextView>(R.id.searchTipTextView).text =
            HtmlCompat.fromHtml("<b>${labelMap["for_specific_search"]}</b><br><br>" +
                    "${labelMap["and_search_note"]}<br><br>" +
                    "${labelMap["or_search_note"]}<br><br>" +
                    "${labelMap["not_search_note"]}<br><br>" +
                    "${labelMap["parenthesis_search_note"]}<br><br>" +
                    "${labelMap["quotes_search_note"]}<br><br>",
                HtmlCompat.FROM_HTML_MODE_LEGACY)

        // Only the close icon is wired to dismiss. Because setCancelable is not called, back
        // presses follow Dialog's default cancel behaviour.
        findViewById<ImageView>(R.id.searchCloseImageView).setOnClickListener()
        {
            dismiss()
        }
    }
}
