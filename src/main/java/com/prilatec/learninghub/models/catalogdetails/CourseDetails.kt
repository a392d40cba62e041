package com.prilatec.learninghub.models.catalogdetails

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

/** Handed to the session screens as a Parcelable (course_detail_model). */
@Parcelize
class CourseDetails(
    @SerializedName("reenroll_validity")
    @Expose
    var reenrollValidity: String? = null,
    @SerializedName("reenroll_valid_days")
    @Expose
    var reenrollValidDays: @RawValue Any? = null,
    @SerializedName("reenroll_valid_date")
    @Expose
    var reenrollValidDate: @RawValue Any? = null,
    @SerializedName("instructor")
    @Expose
    var instructor: String? = null,
    /**
     * Null when the key is absent; a non-numeric value here makes Gson fail the whole parse.
     */
    @SerializedName("btn_status")
    @Expose
    var btnStatus: Int? = null,
    @SerializedName("id")
    @Expose
    var id: String? = null,
    @SerializedName("type")
    @Expose
    var type: String? = null,
    @SerializedName("name")
    @Expose
    var name: String? = null,
    @SerializedName("description")
    @Expose
    var description: String? = null,
    /**
     * Any because the value may be null or a non-string; check its type before use, since a JSON
     * number arrives as Double.
     */
    @SerializedName("start_date")
    @Expose
    var startDate: @RawValue Any? = null,
    @SerializedName("end_date")
    @Expose
    var endDate: @RawValue Any? = null,
    @SerializedName("duration")
    @Expose
    var duration: String? = null,
    @SerializedName("enrollment")
    @Expose
    var enrollment: String? = null,
    @SerializedName("course_thum")
    @Expose
    var courseThum: String? = null,
    @SerializedName("subscription_status")
    @Expose
    var subscriptionStatus: String? = null,
    @SerializedName("subscription_from_date")
    @Expose
    var subscriptionFromDate: @RawValue Any? = null,
    @SerializedName("subscription_to_date")
    @Expose
    var subscriptionToDate: @RawValue Any? = null,
    /**
     * Numeric values such as quota and price stay as text, so callers must parse them and handle
     * blank or malformed input.
     */
    @SerializedName("max_subscription_quota")
    @Expose
    var maxSubscriptionQuota: String? = null,
    @SerializedName("price")
    @Expose
    var price: String? = null,
    @SerializedName("sell_course")
    @Expose
    var sellCourse: String? = null,
    @SerializedName("created_by")
    @Expose
    var createdBy: String? = null,
    @SerializedName("session_id")
    @Expose
    var sessionId: String? = null,
    @SerializedName("session_name")
    @Expose
    var sessionName: @RawValue Any? = null,
    @SerializedName("capacity")
    @Expose
    var capacity: @RawValue Any? = null,
    @SerializedName("demo_material")
    @Expose
    var demoMaterial: String? = null,
    @SerializedName("credit")
    @Expose
    var credit: String? = null,
    /**
     * Unlike maxSubscriptionQuota above, this quota is Any, so the two can hold different types
     * for the same course.
     */
    @SerializedName("subscription_quota")
    @Expose
    var subscriptionQuota: @RawValue Any? = null,
    @SerializedName("subscription_date_from")
    @Expose
    var subscriptionDateFrom: @RawValue Any? = null,
    @SerializedName("subscription_date_to")
    @Expose
    var subscriptionDateTo: @RawValue Any? = null,
    @SerializedName("waitlist_allowed")
    @Expose
    var waitlistAllowed: @RawValue Any? = null,
    @SerializedName("reenroll")
    @Expose
    var reenroll: String? = null,
    @SerializedName("want_to_rate_course")
    @Expose
    var wantToRateCourse: String? = null,
    @SerializedName("rating")
    @Expose
    var rating: String? = null,
    @SerializedName("all_sessions_allowed")
    @Expose
    var isMultipleSessionAllowed: String? = null
) : Parcelable
