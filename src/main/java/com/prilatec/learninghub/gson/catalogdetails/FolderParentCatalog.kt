/*
 * A titled expandable group of ModuleDetail items for the expandable RecyclerView adapter, with
 * its own position and expanded flags.
 */
package com.prilatec.learninghub.gson.catalogdetails

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class FolderParentCatalog(title : String? , items : List<ModuleDetail>?) : ExpandableGroup<ModuleDetail>(title, items) {
    var position = 0
    var isExpanded = false
}
