/*
 * Shows a read-only dialog with a localized header and the query text rendered from HTML. Its
 * close icon dismisses it.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY
import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.Utils

class OriginalQueryDialog(context: Context, var query: String) : Dialog(context) {

    private var labelMap: HashMap<String, String> = Utils.getLabelMap(context)

    init {

        setContentView(R.layout.original_query_dialog)
        initializeViews()
    }

    private fun initializeViews() {
        findViewById<TextView>(R.id.txtOrignalQueryHeader).text = labelMap["original_enquiry"]
        // In legacy mode, HtmlCompat separates block-level elements such as paragraphs with blank
        // lines. Plain text without tags passes through unchanged.
        findViewById<TextView>(R.id.txtOriginalQuery).text = HtmlCompat.fromHtml(query, FROM_HTML_MODE_LEGACY)

        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            this.dismiss()
        }
    }
}
