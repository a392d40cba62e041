/*
 * Wraps a titled list of ModulesDetail items as one expandable RecyclerView section, with a
 * mutable expanded flag and position.
 */
package com.prilatec.learninghub.gson.coursedetails

import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class FolderParent(title: String?, items: List<ModulesDetail>?) :
    ExpandableGroup<ModulesDetail>(title, items) {
    var isExpanded = false
    var position = 0
}
