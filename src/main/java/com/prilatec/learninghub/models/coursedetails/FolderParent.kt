/*
 * Wraps a title and its module details as one collapsible group for the expandable RecyclerView
 * library.
 */
package com.prilatec.learninghub.models.coursedetails

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class FolderParent(title: String?, items: List<ModulesDetail?>?) :
    ExpandableGroup<ModulesDetail?>(title, items) {
    var position: Int = 0
    var isExpanded: Boolean = false
}
