/*
 * Gson-mapped badge record that is also Parcelable, so one badge can be passed between Android
 * components.
 */
package com.prilatec.learninghub.models.mybadges

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class Badge ( @SerializedName("logo") var logo: String? = null,
              @SerializedName("badge_id") var badgeId: Int = 0,
              @SerializedName("name") var name: String = "",
              @SerializedName("points") var points: String = "",
              @SerializedName("icon") var icon: String = "",
              var addSeeAllView: Boolean = false): Parcelable {
}
