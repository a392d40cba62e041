/*
 * Shows a list of CourseRule entries in a RecyclerView, one inflated single_lp_rules row per rule.
 * Each bind fills in the course name, its prerequisites and a type label looked up in labelMap,
 * which defaults to Utils.getLabelMap(context) when no map is passed.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.CourseRule
import com.prilatec.learninghub.utils.Utils

class LearningPathRulesAdapter(private val context: Context, private val list: ArrayList<CourseRule>, var labelMap: HashMap<String, String> = Utils.getLabelMap(context)) :
    RecyclerView.Adapter<LearningPathRulesAdapter.RuleHolder>() {


    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RuleHolder, position: Int) {
        var course = list[position]
        holder.itemView.findViewById<TextView>(R.id.txtCourseName).text = course.courseName
        holder.itemView.findViewById<TextView>(R.id.txtPrerequisite).text = course.coursePreRequisites
        // Type "1" maps to the classroom label and "2" to webinar; any other value, null included,
        // falls through to elearning, and a key absent from labelMap gives null text.
        holder.itemView.findViewById<TextView>(R.id.txtCourseType).text = when (course.type) {
            "1" -> labelMap["classroom"]
            "2" -> labelMap["webinar"]
            else -> labelMap["elearning"]
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RuleHolder {
        // The row is inflated against the parent so its layout params resolve, but it is not
        // attached, because RecyclerView attaches rows itself.
        var inflatedView: View = LayoutInflater.from(parent.context).inflate(R.layout.single_lp_rules, parent, false)
        return RuleHolder(inflatedView)
    }

    /**
     * RuleHolder caches no views, so every bind looks up the TextViews by id again.
     */
    class RuleHolder(courseView: View) : RecyclerView.ViewHolder(courseView)

}
