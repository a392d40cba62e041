/*
 * Describes one course in a catalog listing, read from JSON by Gson and passed between screens as
 * a Parcelable, with identity decided by its id alone through the overridden equality.
 */
package com.prilatec.learninghub.models.catalog

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

/**
 * Parcelize writes the two RawValue date fields with Parcel's generic value writing, so they must
 * hold types a Parcel accepts; courseStatus and isMultipleSessionAllowed lack Expose, so a Gson
 * that requires it leaves them unset.
 */
@Parcelize
data class CatalogCourse(
    @Expose
    @SerializedName("id")
    var id: String? = null,
    @Expose
    @SerializedName("type")
    var type: String? = null,
    @Expose
    @SerializedName("name")
    var name: String? = null,
    @Expose
    @SerializedName("description")
    var description: String? = null,
    @Expose
    @SerializedName("start_date")
    var startDate: String? = null,
    @Expose
    @SerializedName("end_date")
    var endDate: String? = null,
    @Expose
    @SerializedName("duration")
    var duration: String? = null,
    @Expose
    @SerializedName("enrollment")
    var enrollment: String? = null,
    @Expose
    @SerializedName("course_thum")
    var courseThum: String? = null,
    @Expose
    @SerializedName("subscription_status")
    var subscriptionStatus: String? = null,
    @Expose
    @SerializedName("subscription_from_date")
    var subscriptionFromDate: @RawValue Any? = null,
    @Expose
    @SerializedName("subscription_to_date")
    var subscriptionToDate: @RawValue Any? = null,
    @Expose
    @SerializedName("max_subscription_quota")
    var maxSubscriptionQuota: String? = null,
    @Expose
    @SerializedName("price")
    var price: String? = null,
    @Expose
    @SerializedName("sell_course")
    var sellCourse: String? = null,
    @Expose
    @SerializedName("created_by")
    var createdBy: String? = null,
    @Expose
    @SerializedName("btn_status")
    var btnStatus: Int? = null,
    var courseStatus: String? = null,
    @Expose
    @SerializedName("want_to_rate_course")
    var wantToRateCourse: String? = null,
    @Expose
    @SerializedName("rating")
    var rating: Int? = null,
    @SerializedName("all_sessions_allowed")
    var isMultipleSessionAllowed: String? = null
) : Parcelable {

    // Courses are compared by id only.
    override fun equals(other: Any?): Boolean {
        // The nullable-string equals treats two null ids as equal, so data-class copies with other
        // fields changed still compare equal.
        return id.equals((other as CatalogCourse).id)
    }

    override fun hashCode(): Int {
        // A null id hashes to 0, which matches equals, so sets and maps keyed by course stay
        // consistent.
        return id.hashCode()
    }
}
