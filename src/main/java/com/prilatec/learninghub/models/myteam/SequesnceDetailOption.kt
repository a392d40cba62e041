/*
 * Holds one option entry listed under SequenceDetails, as read by Gson; every parameter has a
 * default, so a missing id stays 0, and the class is Parcelable.
 */
package com.prilatec.learninghub.models.myteam

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SequesnceDetailOption(
    @SerializedName("id")
    var id: Int? = 0,

    @SerializedName("custom_field_id")
    var customFieldId: String? = null,

    @SerializedName("option_value")
    var optionvalue: String? = null,

    @SerializedName("custom_key_name")
    var customKeyName: String? = null,

    @SerializedName("custom_translation")
    var customTranslation: String? = null
) : Parcelable
