/*
 * Wraps a single join URL read from JSON, and is both Parcelable and Serializable for passing
 * between components.
 */
package com.prilatec.learninghub.models.coursedetails

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize
import java.io.Serializable

@Parcelize
class WebinarResponseData(

  @SerializedName("joinUrl")
  var joinUrl: String,
) : Parcelable, Serializable
