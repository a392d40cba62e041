/*
 * Parcelable Gson holder of a team member's l_id, which is null when the key is absent.
 */
package com.prilatec.learninghub.models.myteam

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TeamMembers(
    @Expose
    @SerializedName("l_id")
    var lId: String? = null
) : Parcelable
