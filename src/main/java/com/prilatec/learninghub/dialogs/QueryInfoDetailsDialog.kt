/*
 * Displays query details with localized labels: the title, a "title" row and an "added by" row
 * formatted through a string resource, and the first original query's description. Each field is
 * reached through safe calls, so missing parts leave the view with empty text.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.querydetails.QueryDetails
import com.prilatec.learninghub.utils.Utils

/**
 * queryDetails is typed Any. Fields are filled only when it is a QueryDetails; otherwise the
 * layout's own text stays and only Close works.
 */
class QueryInfoDetailsDialog(context: Context, private val queryDetails: Any) : Dialog(context) {

    private var labelMap = Utils.getLabelMap(context)

    init {

        setContentView(R.layout.dialog_query_info_new_theme)
        initializeViews()
    }

    private fun initializeViews() {

        if (queryDetails is QueryDetails) {

            findViewById<TextView>(R.id.tvQueryDetailsName).text =
                queryDetails.queryDetails?.title
            // R.string.colon is formatted with two arguments: a label and a value. A missing label
            // or value is passed as null.
            findViewById<TextView>(R.id.tvQueryEnquiryTitle).text =
                context.getString(
                    R.string.colon,
                    labelMap["title"],
                    queryDetails.queryDetails?.title
                )
            findViewById<TextView>(R.id.tv_QueryEnquiryAddedBy).text =
                context.getString(
                    R.string.colon,
                    labelMap["added_by"],
                    queryDetails.queryDetails?.createdAt
                )
            // Only the first originalQueryData entry is used. An empty or null list leaves the
            // description empty.
            findViewById<TextView>(R.id.tvQueryDescDetail).text =
                queryDetails.queryDetails?.originalQueryData?.firstOrNull()?.description

        }



        findViewById<Button>(R.id.btn_Close).setOnClickListener {
            this.dismiss()
        }

    }
}
