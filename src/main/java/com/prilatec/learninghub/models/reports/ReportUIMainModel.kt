package com.prilatec.learninghub.models.reports

import com.prilatec.learninghub.models.courserequest.CourseRequestChildData
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

import java.util.ArrayList

/**
 * A data model class for the UI of a report's main content.
 */
class ReportUIMainModel(
    var courseName: String, // The name of the course.
    var childList: ArrayList<CourseRequestChildData>, // The child data of the course.
    var isExpanded: Boolean = false, // Whether the course section is expanded or collapsed.
    var position: Int = 0 // The position of the course item.
) : ExpandableGroup<CourseRequestChildData>(courseName, childList)
