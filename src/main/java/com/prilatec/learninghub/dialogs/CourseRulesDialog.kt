/*
 * Shows a course's completion policy and its rules, taken from a CourseDetails object. The
 * course's completion code is mapped to a label key, and the policy text is looked up under that
 * key in the localized label map. CourseRulesAdapter draws the rule rows and receives the same
 * CourseDetails. The layout is set in init before the views are filled, and the close button only
 * dismisses the dialog.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.CourseRulesAdapter
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.utils.Utils

class CourseRulesDialog(
    context: Context,
    private var courseDetailsGson: CourseDetails
): Dialog(context) {

    /**
     * Kotlin runs property initializers and init blocks in source order, and this is declared
     * above init, so the map is ready when initializeViews reads it.
     */
    private var labelMap = Utils.getLabelMap(context)

    init {
        setContentView(R.layout.dialog_course_rules_new_theme)
        initializeViews()
    }

    private fun initializeViews() {
        findViewById<TextView>(R.id.txtAddRulesLabel).text = labelMap["rule"]
        findViewById<Button>(R.id.btnRulesClose).text = "Dismiss"
        val courseRules = courseDetailsGson.courseDetails
        // Completion codes are the strings 0 to 7; for example, code 5 selects the
        // when_user_joins_webinar label. A null courseDetails or any other code leaves the view's
        // layout text unchanged. A key absent from labelMap sets the text to null, which shows as
        // empty.
        when (courseRules?.completion){
            "0"-> findViewById<TextView>(R.id.tvCompletionPolicy).text = labelMap["complete_all_assets"]
            "1"-> findViewById<TextView>(R.id.tvCompletionPolicy).text = labelMap["final_mandatory_assessment"]
            "2"-> findViewById<TextView>(R.id.tvCompletionPolicy).text = labelMap["present_all_days"]
            "3"-> findViewById<TextView>(R.id.tvCompletionPolicy).text = labelMap["complete_all_learning_material_present_all_days"]
            "4"-> findViewById<TextView>(R.id.tvCompletionPolicy).text = labelMap["final_test_present_all_days"]
            "5"-> findViewById<TextView>(R.id.tvCompletionPolicy).text = labelMap["when_user_joins_webinar"]
            "6"-> findViewById<TextView>(R.id.tvCompletionPolicy).text = labelMap["mandatory_assessment_and_joins_webinar"]
            "7"-> findViewById<TextView>(R.id.tvCompletionPolicy).text = labelMap["complete_all_learning_material_and_joins_webinar"]
        }

        // The adapter receives the whole CourseDetails and works out the rule rows itself.
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvCourseRules).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rvCourseRules).adapter = CourseRulesAdapter(context, courseDetailsGson)

        findViewById<Button>(R.id.btnRulesClose).setOnClickListener {
            dismiss()
        }
    }
}
