/*
 * Holds one course's details as parsed from JSON by Gson, and carries them between Android
 * components as a Parcelable. Gson fills each property from the JSON key named in its
 * @SerializedName, so a Kotlin name can differ from its key; for example, coursestatus fills
 * courseStatus. Every property is a nullable var, so callers must null-check any field before use
 * and may change it after parsing. Many flags, counts and dates are typed String rather than Int,
 * Boolean or a date type, so comparisons have to use the string form found in the JSON.
 */
package com.prilatec.learninghub.models.coursedetails

import android.os.Parcelable
import com.prilatec.learninghub.models.mycourse.Course
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

@Parcelize
class CourseDetails_(

    @SerializedName("id")
    var id: String? = null,
    @SerializedName("course_cat_id")
    var courseCatId: String? = null,
    @SerializedName("admin_course_id")
    var adminCourseId: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("topics")
    var topics: String? = null,
    @SerializedName("attempts")
    var attempts: String? = null,
    @SerializedName("free_type_duration")
    var freeTypeDuration: String? = null,
    @SerializedName("added_date")
    var addedDate: String? = null,
    @SerializedName("modified_date")
    var modifiedDate: String? = null,
    @SerializedName("course_thum")
    var courseThum: String? = null,
    @SerializedName("price")
    var price: String? = null,
    @SerializedName("sell_course")
    var sellCourse: String? = null,
    @SerializedName("path")
    var path: String? = null,
    @SerializedName("navigation")
    var navigation: Int? = null,
    @SerializedName("enrollment")
    var enrollment: Int? = null,
    @SerializedName("certificate_id")
    var certificateId: Int? = null,
    @SerializedName("cert_validity")
    var certValidity: String? = null,
    @SerializedName("cert_valid_days")
    var certValidDays: String? = null,
    @SerializedName("cert_valid_date")
    var certValidDate: String? = null,
    @SerializedName("max_subscription_quota")
    var maxSubscriptionQuota: String? = null,
    @SerializedName("subscription_status")
    var subscriptionStatus: String? = null,
    @SerializedName("subscription_from_date")
    var subscriptionFromDate: String? = null,
    @SerializedName("subscription_to_date")
    var subscriptionToDate: String? = null,
    @SerializedName("start_date")
    var startDate: String? = "",
    @SerializedName("end_date")
    var endDate: String? = "",
    @SerializedName("duration")
    var duration: String? = "NA",
    @SerializedName("existing_learner_enrollment")
    var existingLearnerEnrollment: String? = null,
    @SerializedName("completion")
    var completion: String? = null,
    @SerializedName("course_code")
    var courseCode: String? = null,
    @SerializedName("demo_material")
    var demoMaterial: String? = null,
    @SerializedName("credit")
    var credit: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("unenroll")
    var unenroll: String? = null,
    @SerializedName("reenroll")
    var reenroll: String? = null,
    @SerializedName("reenroll_validity")
    var reenrollValidity: String? = null,
    @SerializedName("reenroll_valid_days")
    var reenrollValidDays: String? = null,
    @SerializedName("reenroll_valid_date")
    var reenrollValidDate: String? = null,
    @SerializedName("subscription_code")
    var subscriptionCode: String? = null,
    @SerializedName("instructor_id")
    var instructorId: @RawValue Any? = null,
    @SerializedName("is_deleted")
    var isDeleted: String? = null,
    @SerializedName("created_by")
    var createdBy: String? = null,
    @SerializedName("sa_course_id")
    var saCourseId: String? = null,
    @SerializedName("can_make_changes_master_admin")
    var canMakeChangesMasterAdmin: String? = null,
    @SerializedName("is_change_certificate")
    var isChangeCertificate: String? = null,
    @SerializedName("allow_instructor_to_modify_training_mat")
    var allowInstructorToModifyTrainingMat: String? = null,
    @SerializedName("allow_instructor_to_download_training_mat")
    var allowInstructorToDownloadTrainingMat: String? = null,
    @SerializedName("product_id")
    var productId: String? = null,
    @SerializedName("product_sku")
    var productSku: String? = null,
    @SerializedName("assign_id")
    var assignId: String? = null,
    @SerializedName("user_id")
    var userId: String? = null,
    @SerializedName("course_id")
    var courseId: String? = null,
    @SerializedName("first_access_date")
    var firstAccessDate: String? = null,
    @SerializedName("last_access_date")
    var lastAccessDate: String? = null,
    @SerializedName("completion_date")
    var completionDate: String? = null,
    @SerializedName("keywords")
    var keywords: String? = null,
    @SerializedName("sub_catagory1")
    var subCatagory1: String? = null,
    @SerializedName("sub_catagory2")
    var subCatagory2: String? = null,
    @SerializedName("assign_date")
    var assignDate: String? = null,
    @SerializedName("classroom_session_id")
    var classroomSessionId: String? = null,
    @SerializedName("modified_on")
    var modifiedOn: String? = null,
    @SerializedName("modified_by")
    var modifiedBy: String? = null,
    @SerializedName("course_completion_id")
    var courseCompletionId: String? = null,
    @SerializedName("unenroll_btn")
    var unenrollBtn: Int? = null,
    @SerializedName("course_rating")
    var courseRating: Int? = null,
    @SerializedName("coursestatus")
    var courseStatus: Int? = null,
    @SerializedName("rating")
    var rating: Int? = null,
    @SerializedName("offline_availability")
    var offline_availability: String? = null,
    @SerializedName("learning_path_course_details")
    var learningPathCourseList: ArrayList<Course>? = ArrayList(),
    @SerializedName("all_sessions_allowed")
    var isAllSessionAllowed: String? = null,
    @SerializedName("demo_material_flag")
    var demoMaterialFlag: Boolean? = null,
    @SerializedName("check_learner_completed_object")
    var checkLearnerCompletedObject: String? = null,
    @SerializedName("check_learner_course_completed")
    var checkLearnerCourseCompleted: Int? = null,
    @SerializedName("no_of_course")
    var noOfCourses: String? = ""
) : Parcelable
