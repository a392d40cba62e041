/*
 * Parcelable navigation entry pairing a heading and image Int with selection state and default
 * paddings.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NavigationModel(
    var heading: String,
    var image: Int,
    var isSelected: Boolean = false,
    var padding: Int = 64,
    var paddingText: Int = 8,
) : Parcelable
