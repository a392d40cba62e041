/*
 * Groups transcript child rows under one course title for an expandable RecyclerView.
 */
package com.prilatec.learninghub.models.profile

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

/**
 * The course name and child list go to ExpandableGroup as its title and items.
 */
class TranscriptCreditUIMainModel(
    var courseName: String,
    var childList: ArrayList<TranscriptChildData>,
    var isExpanded: Boolean = false,
    var position: Int = 0
) : ExpandableGroup<TranscriptChildData>(courseName, childList)
