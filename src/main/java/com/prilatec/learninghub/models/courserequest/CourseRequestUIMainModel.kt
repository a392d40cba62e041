/*
 * Groups CourseRequestChildData rows under a course name, which serves as the title of an
 * expandable group.
 */
package com.prilatec.learninghub.models.courserequest

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class CourseRequestUIMainModel(
    courseName: String,
    id: Int = 0,
    childList: ArrayList<CourseRequestChildData>,
    isExpanded: Boolean = false,
    var position: Int = 0
) : ExpandableGroup<CourseRequestChildData>(courseName, childList) {
    /**
     * Reassigning these copies leaves the superclass's title and items unchanged.
     */
    var courseName = courseName
    var id = id
    var childList = childList
    var isExpanded = isExpanded
}
