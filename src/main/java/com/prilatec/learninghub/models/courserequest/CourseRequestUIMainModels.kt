/*
 * Groups CourseRequestChildData rows under a course name as an expandable group, and also carries
 * a userBadgesIconList string.
 */
package com.prilatec.learninghub.models.courserequest

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class CourseRequestUIMainModels(
    courseName: String,
    id: Int = 0,
    childList: ArrayList<CourseRequestChildData>,
    userBadgesIconList: String,
    isExpanded: Boolean = false,
    var position: Int = 0,
) : ExpandableGroup<CourseRequestChildData>(courseName, childList) {
    /**
     * Reassigning these copies leaves the superclass's title and items unchanged.
     */
    var courseName = courseName
    var id = id
    var childList = childList
    var userBadgesIconList = userBadgesIconList
    var isExpanded = isExpanded
}
