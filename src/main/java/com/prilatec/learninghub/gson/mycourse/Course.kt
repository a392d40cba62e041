/*
 * Maps one course record from JSON through Gson. Every field is nullable, so a missing key becomes
 * null instead of making parsing fail. Values that look numeric, such as price, duration and the
 * subscription quota, stay strings that callers must parse. Only isAllowed and btnStatus arrive as
 * integers. Because the class implements Serializable, the whole object can be written with Java
 * serialization.
 */
package com.prilatec.learninghub.gson.mycourse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The Any? date fields accept whatever JSON type the server sends. Gson leaves null for JSON null
 * and gives a String for text, a Double for numbers and a map for objects, so callers must check
 * the runtime type before use. The property is_downloaded keeps the raw key as its Kotlin name.
 * Because every parameter has a default, Kotlin emits a no-argument constructor, which Gson calls
 * so that these defaults apply.
 */
class Course(
    @field:Expose
    @SerializedName("id")
    var id: String? = null,
    @field:Expose
    @SerializedName("type")
    var type: String? = null,
    @field:Expose
    @SerializedName("name")
    var name: String? = null,
    @field:Expose
    @SerializedName("description")
    var description: String? = null,
    @field:Expose
    @SerializedName("course_start_date")
    var courseStartDate: Any? = null,
    @field:Expose
    @SerializedName("course_end_date")
    var courseEndDate: Any? = null,
    @field:Expose
    @SerializedName("course_duration")
    var courseDuration: String? = null,
    @field:Expose
    @SerializedName("course_thum")
    var courseThum: String? = null,
    @field:Expose
    @SerializedName("start_date")
    var startDate: String? = null,
    @field:Expose
    @SerializedName("end_date")
    var endDate: String? = null,
    @field:Expose
    @SerializedName("duration")
    var duration: String? = null,
    @field:Expose
    @SerializedName("reenroll")
    var reenroll: String? = null,
    @field:Expose
    @SerializedName("max_subscription_quota")
    var maxSubscriptionQuota: String? = null,
    @field:Expose
    @SerializedName("subscription_status")
    var subscriptionStatus: String? = null,
    @field:Expose
    @SerializedName("subscription_from_date")
    var subscriptionFromDate: Any? = null,
    @field:Expose
    @SerializedName("subscription_to_date")
    var subscriptionToDate: Any? = null,
    @field:Expose
    @SerializedName("enrollment")
    var enrollment: String? = null,
    @field:Expose
    @SerializedName("sell_course")
    var sellCourse: String? = null,
    @field:Expose
    @SerializedName("price")
    var price: String? = null,
    @field:Expose
    @SerializedName("created_by")
    var createdBy: String? = null,
    @field:Expose
    @SerializedName("reenroll_validity")
    var reenrollValidity: String? = null,
    @field:Expose
    @SerializedName("reenroll_valid_days")
    var reenrollValidDays: String? = null,
    @field:Expose
    @SerializedName("reenroll_valid_date")
    var reenrollValidDate: Any? = null,
    @field:Expose
    @SerializedName("classroom_session_id")
    var classroomSessionId: String? = null,
    @field:Expose
    @SerializedName("is_allowed")
    var isAllowed: Int? = null,
    @field:Expose
    @SerializedName("btn_status")
    var btnStatus: Int? = null,
    @field:Expose
    @SerializedName("status")
    var status: String? = null,
    @field:Expose
    @SerializedName("is_downloaded")
    var is_downloaded: String? = null
) : Serializable
