/*
 * Wraps session details as a titled group for the expandable RecyclerView library, plus a mutable
 * position and expanded flag.
 */
package com.prilatec.learninghub.models

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class SessionParent constructor(title: String?, items: List<SessionListDetailModel>?) :
    ExpandableGroup<SessionListDetailModel>(title, items) {
    var position: Int = 0
    var isExpanded: Boolean = false
}
