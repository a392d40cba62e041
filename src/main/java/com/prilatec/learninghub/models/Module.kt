/*
 * Carries module settings that Gson parses from snake_case keys, each kept as a raw nullable
 * String that defaults to null.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Not a data class, so equals compares identity rather than field values.
 */
@Parcelize
class Module(
    @SerializedName("bookmark_time")
    var bookmarkTime: String? = null,
    @SerializedName("auto_complete_manual")
    var autoCompleteManual: String? = null,
    @SerializedName("auto_forward_video")
    var autoForwardVideo: String? = null,
    @SerializedName("mod_type")
    var modType: String? = null,
    @SerializedName("type")
    var type: String? = null
):Parcelable
