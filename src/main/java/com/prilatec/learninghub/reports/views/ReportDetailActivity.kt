package com.prilatec.learninghub.reports.views

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.getBrandColor

/**
 * The detail of one report, opened with its type (AppConstants.REPORT_TYPE) from the dashboard's
 * report widgets and the reports list. Only the screen's frame is here so far; the report itself
 * comes with the reports screens.
 */
class ReportDetailActivity : BaseActivity() {

    var reportTypeIntent: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)
        reportTypeIntent = intent.getStringExtra(AppConstants.REPORT_TYPE) ?: ""
        findViewById<View>(R.id.toolbar).setBackgroundColor(getBrandColor())
        findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.txtHeaderTitle).text = reportTypeIntent
    }
}
