/*
 * Holds a titled group of assets for the expandable RecyclerView library, plus its own position
 * and expanded flag.
 */
package com.prilatec.learninghub.models.coursedetails

import com.prilatec.learninghub.models.downloadassets.Asset
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class FolderParentAsset(title: String?, items: List<Asset?>?) : ExpandableGroup<Asset?>(title, items) {
    var position: Int = 0
    var isExpanded: Boolean = false
}
