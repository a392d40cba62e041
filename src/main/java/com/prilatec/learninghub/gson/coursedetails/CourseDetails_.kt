/*
 * Holds one course record parsed by Gson, with each property filled from the snake_case JSON key
 * named in its SerializedName annotation. Expose only matters when the Gson instance is built with
 * excludeFieldsWithoutExposeAnnotation, and every property here carries it, so that setting drops
 * none of them. Most values stay as the raw text the server sends, so whoever reads the flags, ids
 * and dates must parse them. Serializable lets a parsed instance be written with Java
 * serialization, for example into an Intent extra.
 */
package com.prilatec.learninghub.gson.coursedetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CourseDetails_ : Serializable {
    /**
     * Gson's String adapter also accepts a JSON number or boolean here and keeps its text, so a
     * duration of 30 becomes "30". A key missing from the JSON leaves the null initializer in
     * place.
     */
    @SerializedName("duration")
    @Expose
    var duration: String? = null

    @SerializedName("existing_learner_enrollment")
    @Expose
    var existingLearnerEnrollment: String? = null


    @SerializedName("completion")
    @Expose
    var completion: String? = null

    @SerializedName("course_code")
    @Expose
    var courseCode: String? = null

    @SerializedName("demo_material")
    @Expose
    var demoMaterial: String? = null

    @SerializedName("credit")
    @Expose
    var credit: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("unenroll")
    @Expose
    var unenroll: String? = null

    @SerializedName("reenroll")
    @Expose
    var reenroll: String? = null

    @SerializedName("reenroll_validity")
    @Expose
    var reenrollValidity: String? = null

    /**
     * Typed Any, so Gson picks the value type from the JSON itself: a number becomes a Double (15
     * reads as 15.0), text becomes a String, an object a map and an array a list. Readers must
     * check the runtime type before casting.
     */
    @SerializedName("reenroll_valid_days")
    @Expose
    var reenrollValidDays: Any? = null

    @SerializedName("reenroll_valid_date")
    @Expose
    var reenrollValidDate: Any? = null

    @SerializedName("subscription_code")
    @Expose
    var subscriptionCode: String? = null

    @SerializedName("instructor_id")
    @Expose
    var instructorId: String? = null

    @SerializedName("is_deleted")
    @Expose
    var isDeleted: String? = null

    @SerializedName("created_by")
    @Expose
    var createdBy: String? = null

    @SerializedName("sa_course_id")
    @Expose
    var saCourseId: String? = null

    @SerializedName("can_make_changes_master_admin")
    @Expose
    var canMakeChangesMasterAdmin: String? = null

    @SerializedName("is_change_certificate")
    @Expose
    var isChangeCertificate: String? = null

    @SerializedName("allow_instructor_to_modify_training_mat")
    @Expose
    var allowInstructorToModifyTrainingMat: String? = null

    @SerializedName("allow_instructor_to_download_training_mat")
    @Expose
    var allowInstructorToDownloadTrainingMat: String? = null

    @SerializedName("product_id")
    @Expose
    var productId: String? = null

    @SerializedName("product_sku")
    @Expose
    var productSku: String? = null

    @SerializedName("assign_id")
    @Expose
    var assignId: String? = null

    @SerializedName("user_id")
    @Expose
    var userId: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("course_id")
    @Expose
    var courseId: String? = null

    @SerializedName("course_cat_id")
    @Expose
    var courseCatId: String? = null

    @SerializedName("first_access_date")
    @Expose
    var firstAccessDate: String? = null

    @SerializedName("admin_course_id")
    @Expose
    var adminCourseId: String? = null

    @SerializedName("last_access_date")
    @Expose
    var lastAccessDate: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("completion_date")
    @Expose
    var completionDate: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("assign_date")
    @Expose
    var assignDate: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("classroom_session_id")
    @Expose
    var classroomSessionId: String? = null

    @SerializedName("topics")
    @Expose
    var topics: String? = null

    /**
     * Also typed Any, so the same runtime-type rules apply as for reenrollValidDays, and a JSON
     * null stays null.
     */
    @SerializedName("modified_on")
    @Expose
    var modifiedOn: Any? = null

    @SerializedName("attempts")
    @Expose
    var attempts: String? = null

    @SerializedName("modified_by")
    @Expose
    var modifiedBy: Any? = null

    @SerializedName("free_type_duration")
    @Expose
    var freeTypeDuration: String? = null

    @SerializedName("course_completion_id")
    @Expose
    var courseCompletionId: String? = null

    @SerializedName("added_date")
    @Expose
    var addedDate: String? = null

    /**
     * Read as an Int, so Gson needs an integral value here. A fractional number or non-numeric
     * text makes the whole parse fail rather than leaving this field null.
     */
    @SerializedName("unenroll_btn")
    @Expose
    var unenrollBtn: Int? = null

    @SerializedName("modified_date")
    @Expose
    var modifiedDate: String? = null

    @SerializedName("offline_availability")
    @Expose
    var offline_availability: String? = null

    @SerializedName("course_thum")
    @Expose
    var courseThum: String? = null

    @SerializedName("price")
    @Expose
    var price: String? = null

    @SerializedName("sell_course")
    @Expose
    var sellCourse: String? = null

    @SerializedName("path")
    @Expose
    var path: String? = null

    /**
     * The same Int rule applies as for unenrollBtn: one bad value here stops the whole record from
     * parsing.
     */
    @SerializedName("navigation")
    @Expose
    var navigation: Int? = null

    @SerializedName("enrollment")
    @Expose
    var enrollment: String? = null

    @SerializedName("certificate_id")
    @Expose
    var certificateId: String? = null

    @SerializedName("cert_validity")
    @Expose
    var certValidity: String? = null

    @SerializedName("cert_valid_days")
    @Expose
    var certValidDays: String? = null

    @SerializedName("cert_valid_date")
    @Expose
    var certValidDate: String? = null

    @SerializedName("max_subscription_quota")
    @Expose
    var maxSubscriptionQuota: String? = null

    @SerializedName("subscription_status")
    @Expose
    var subscriptionStatus: String? = null

    /**
     * Both subscription dates are typed Any, unlike the String date fields, so their runtime type
     * depends on how the server encodes them.
     */
    @SerializedName("subscription_from_date")
    @Expose
    var subscriptionFromDate: Any? = null

    @SerializedName("subscription_to_date")
    @Expose
    var subscriptionToDate: Any? = null

    /**
     * Starts as an empty string instead of null. When the JSON omits start_date, an instance built
     * through this class's no-argument constructor holds "", but an explicit JSON null still
     * overwrites it with null.
     */
    @SerializedName("start_date")
    @Expose
    var startDate: String? = ""

    @SerializedName("end_date")
    @Expose
    var endDate: String? = ""

}
