/*
 * Instructor name and id, read from JSON keys "name" and "id", passable as a Parcelable.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class Instructors(
    @SerializedName("name")
    var instructorName:String,
    @SerializedName("id")
    var instructorId:Int
):Parcelable
