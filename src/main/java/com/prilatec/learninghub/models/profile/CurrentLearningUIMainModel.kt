/*
 * Expandable list group for one current learning course, listing its key/value rows.
 */
package com.prilatec.learninghub.models.profile

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

/**
 * courseName becomes the group title and childList the rows shown when expanded; isExpanded starts
 * false and position 0.
 */
class CurrentLearningUIMainModel(
    var courseName: String,
    var childList: ArrayList<CurrentLearningChildData>,
    var isExpanded: Boolean = false,
    var position: Int = 0
) : ExpandableGroup<CurrentLearningChildData>(courseName, childList)
