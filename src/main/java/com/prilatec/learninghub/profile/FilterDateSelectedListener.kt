/*
 * Copies a picked date into the given TextView and into the activity's filter: type "from" sets
 * filterFromDate, and any other type sets filterToDate.
 */
package com.prilatec.learninghub.profile

import android.widget.TextView
import com.prilatec.learninghub.listeners.OnDateSelectedListener

class FilterDateSelectedListener(
    private val view: TextView,
    private val type: String,
    private val activity: TranscriptDetailScreenActivity
) : OnDateSelectedListener{

    override fun onDateSelected(item: String) {
        view.text = item
        if (type == "from")
        activity.filterFromDate = item
        else
            activity.filterToDate = item
    }
}
