/*
 * Groups module details under a title as one expandable group, with its own expanded flag and
 * position.
 */
package com.prilatec.learninghub.models.catalogdetails

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class FolderParentCatalog(title: String?, items: List<ModuleDetail>?) :
    ExpandableGroup<ModuleDetail>(title, items) {
    var isExpanded = false
    var position = 0
}
