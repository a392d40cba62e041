/*
 * Parcelable record of one progress item, with id, name, status text and an integer icon value.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ProgressModel(
    var progressId : String = "",
    var progressName : String = "",
    var progressStatus : String = "",
    var progressIcon : Int = 0,
): Parcelable
