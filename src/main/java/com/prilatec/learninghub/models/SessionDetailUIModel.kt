/*
 * Makes a session into an expandable list group whose children are its schedule rows.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import kotlinx.android.parcel.Parcelize

/**
 * sessionTitle and childList are handed to the ExpandableGroup constructor as its title and items,
 * while position and isExpanded start at 0 and false.
 */
@Parcelize
class SessionDetailUIModel(
    var sessionTitle: String,
    var childList: List<SessionDetailScheduleDatesUIModel>,

    var position: Int = 0,
    var isExpanded: Boolean = false
) :
    ExpandableGroup<SessionDetailScheduleDatesUIModel>(sessionTitle, childList), Parcelable
