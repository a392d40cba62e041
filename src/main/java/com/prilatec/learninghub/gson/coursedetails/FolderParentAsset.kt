/*
 * Wraps a titled list of Asset items as one expandable RecyclerView section, with a mutable
 * expanded flag and position.
 */
package com.prilatec.learninghub.gson.coursedetails

import com.prilatec.learninghub.gson.downloadassets.Asset
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class FolderParentAsset(title: String?, items: List<Asset>?) :
    ExpandableGroup<Asset>(title, items) {
    var isExpanded = false
    var position = 0
}
