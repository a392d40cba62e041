/*
 * Holds one course record read from JSON by Gson, each field filled from the key named in its
 * @SerializedName, and made Parcelable by @Parcelize so it can travel in an Android Intent or
 * Bundle. Almost every field is a nullable String, so numbers and dates stay as the server sent
 * them and callers parse them. The id and status fields are Any? marked @RawValue, so their
 * runtime type follows the JSON, for example Double or String, and they are written to the Parcel
 * as raw values. @Expose only has an effect when Gson is built with
 * excludeFieldsWithoutExposeAnnotation, which would skip every field without it, id and name among
 * them.
 */
package com.prilatec.learninghub.models.mycourse

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

/**
 * Because every constructor parameter has a default, Kotlin also generates a no-argument
 * constructor that Gson can use. That is why a missing key keeps its default: duration becomes
 * "NA" and the other fields stay null. An explicit JSON null still overwrites "NA" with null.
 */
@Parcelize
class Course(

    @SerializedName("lear_path_course_id")
    var learningPathCourseId: String? = null,
    @SerializedName("id")
    var id: @RawValue Any? = null,

    @SerializedName("type")
    var type: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("course_start_date")
    var courseStartDate: String? = null,

    @Expose
    @SerializedName("course_end_date")
    var courseEndDate: String? = null,
    @Expose
    @SerializedName("course_duration")
    var courseDuration: String? = null,
    @Expose
    @SerializedName("course_thum")
    var courseThum: String? = null,


    @Expose
    @SerializedName("start_date")
    var startDate: String? = null,
    @Expose
    @SerializedName("sub_catagory1")
    var subCategory1: String? = null,

    @Expose
    @SerializedName("sub_catagory2")
    var subCategory2: String? = null,
    @Expose
    @SerializedName("end_date")
    var endDate: String? = null,
    @Expose
    @SerializedName("duration")
    var duration: String? = "NA",
    @Expose
    @SerializedName("reenroll")
    var reenroll: String? = null,
    @Expose
    @SerializedName("max_subscription_quota")
    var maxSubscriptionQuota: String? = null,
    @Expose
    @SerializedName("subscription_status")
    var subscriptionStatus: String? = null,
    @Expose
    @SerializedName("subscription_from_date")
    var subscriptionFromDate: String? = null,
    @Expose
    @SerializedName("subscription_to_date")
    var subscriptionToDate: String? = null,
    @Expose
    @SerializedName("enrollment")
    var enrollment: String? = null,
    @Expose
    @SerializedName("sell_course")
    var sellCourse: String? = null,
    @Expose
    @SerializedName("price")
    var price: String? = null,
    @Expose
    @SerializedName("created_by")
    var createdBy: String? = null,
    @Expose
    @SerializedName("reenroll_validity")
    var reenrollValidity: String? = null,
    @Expose
    @SerializedName("reenroll_valid_days")
    var reenrollValidDays: String? = null,
    @Expose
    @SerializedName("reenroll_valid_date")
    var reenrollValidDate: String? = null,

    @Expose
    @SerializedName("classroom_session_id")
    var classroomSessionId: String? = null,

    @Expose
    @SerializedName("is_allowed")
    var isAllowed: Int? = null,

    @Expose
    @SerializedName("btn_status")
    var btnStatus: Int? = null,

    @Expose
    @SerializedName("status")
    var status: @RawValue Any? = null,
    @Expose
    @SerializedName("is_downloaded")
    var is_downloaded: String? = null,
    var addSeeAllView: Boolean = false,
    @Expose
    @SerializedName("course_completion_percent")
    var courseCompletionPercentage: String? = null,
    @Expose
    @SerializedName("completed_course_percentage")
    var lpCourseCompletionPercentage: String? = null,
    @Expose
    @SerializedName("want_to_rate_course")
    var wantToRateCourse: String? = null,
    @Expose
    @SerializedName("rating")
    var rating: Int? = null

) : Parcelable {
    // Two courses are equal when their ids are equal, and no other field is compared. The other
    // object must be a Course, and this course's id must be non-null, or the result is false.
    // Since id is Any?, Gson may read a JSON 5 as Double 5.0, which never equals the String "5".
    override fun equals(other: Any?): Boolean {
        // A null other.id also gives false. So two courses that both have a null id are never
        // equal, and such a course is not even equal to itself.
        return other is Course && id?.equals(other.id) == true
    }

}
