/*
 * Holds the course-detail response that Gson fills from JSON and that Android can pass between
 * components as a Parcelable. Gson matches each JSON key to a property through @SerializedName; a
 * property without it, such as modulesPreRules, coursePreRulesList or completion, is matched by
 * its Kotlin name instead. Every constructor parameter has a default, so Kotlin also emits a
 * no-argument constructor, and a key missing from the response leaves that default in place, for
 * example addedWaitlist at -1 or checkRequestPending at "". Several properties carry
 * @SerializedName but no @Expose; if the Gson instance is built to require @Expose, those keys are
 * not read.
 */
package com.prilatec.learninghub.models.coursedetails

import android.os.Parcelable
import com.prilatec.learninghub.gson.mycourse.CourseComments
import com.prilatec.learninghub.models.AssignSessionCompletionDetailModel
import com.prilatec.learninghub.models.ClassroomSessionDetails
import com.prilatec.learninghub.models.CourseRule
import com.prilatec.learninghub.models.Instructors
import com.prilatec.learninghub.models.OptOutPendingSessionsModel
import com.prilatec.learninghub.models.SessionDatesScheduleModel
import com.prilatec.learninghub.models.SessionDetailNewModel
import com.prilatec.learninghub.models.SessionDetailsModel
import com.prilatec.learninghub.models.mycourse.Course
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CourseDetails(
    @SerializedName("title")
    @Expose
    var title: String? = null,

    @SerializedName("course_details")
    @Expose
    var courseDetails: CourseDetails_? = null,

    @SerializedName("status")
    @Expose
    var status: Boolean? = null,

    @SerializedName("certificate_valid")
    @Expose
    var certificateValid: Boolean? = false,


    @SerializedName("assign_course_details")
    @Expose
    var assignCourseDetails: AssignCourseDetails? = null,

    @Expose
    var modulesPreRules: ModulesPreRule? =null,

    @SerializedName("session_dates")
    @Expose
    var sessionDatesScheduleModel: java.util.ArrayList<SessionDatesScheduleModel> = ArrayList(),

    @SerializedName("location_pic")
    @Expose
    var locations: java.util.ArrayList<String> = ArrayList(),

    @SerializedName("all_folders")
    @Expose
    var allFolders: List<AllFolder>? = arrayListOf(),

    @SerializedName("folders")
    @Expose
    var folders: List<String>? = arrayListOf(),

    @SerializedName("modules_details")
    @Expose
    var modulesDetails: List<ModulesDetail>? = arrayListOf(),

    @SerializedName("folder_id")
    @Expose
    var folderId: String? = null,

    @SerializedName("message")
    @Expose
    var message: String? = null,

    @SerializedName("AddNote")
    @Expose
    var addNote: AddNote? = null,

    @SerializedName("learning_path_course_details")
    @Expose
    var learningPathCourseList: ArrayList<Course> = arrayListOf(),

    @SerializedName("assign_completion_session_details")
    @Expose
    var assignCompletionSessionDetails: ArrayList<AssignSessionCompletionDetailModel> = ArrayList(),

    @SerializedName("check_request_pending")
    var checkRequestPending: String? = "",

    @SerializedName("added_waitlist")
    var addedWaitlist: Int? = -1,

    @SerializedName("classroom_session_details")
    @Expose
    var classroomSessionDetails: ArrayList<ClassroomSessionDetails>? = ArrayList(),

    var coursePreRulesList: ArrayList<CourseRule>? = ArrayList(),

    @SerializedName("course_details_rules")
    @Expose
    var courseDetailsRules: ArrayList<CourseDetailRules>? = arrayListOf(),
    var completion: Int? = 0,
    @SerializedName("unenroll_allowed")
    var unEnrollAllowed: Int = 0,
    @SerializedName("session_details")
    var sessionDetails: SessionDetailsModel? = null,
    @SerializedName("session_details_new")
    var sessionDetailsNew: SessionDetailNewModel? = null,
    @SerializedName("course_completion_id")
    var courseCompletionId: Int? = 0,
    @SerializedName("enable_certificate_button")
    var enableCertificateButton: String? = null,
    @SerializedName("choose_diff_button_status")
    var chooseDifferentSessionButtonStatus: Int? = null,
    @SerializedName("choose_diff_display_button")
    var chooseDifferentSessionButtonDisplay: String? = null,
    @SerializedName("opt_out_button_status")
    var optOutButtonStatus: Int? = null,
    @SerializedName("opt_out_display_button")
    var optOutButtonDisplay: String? = null,
    @SerializedName("optout_assign_waitlist_sessions")
    var optOutWaitingRequestSessions: ArrayList<OptOutPendingSessionsModel>? = null,
    @SerializedName("optout_assign_pending_request_sessions")
    var optOutPendingRequestSessions: ArrayList<OptOutPendingSessionsModel>? = null,
    @SerializedName("modules_details_rule")
    var moduleDetailRule: ModulesPreRule? = null,
    @SerializedName("lp_course_prerequisites")
    var lpCoursePreRequisite: ArrayList<Int> = arrayListOf(),
    @SerializedName("course_completion_percent")
    var courseCompletionPercentage: String? = null,
    @SerializedName("completed_course_percentage")
    var lpCourseCompletionPercentage: String? = null,
    @SerializedName("instructor_field")
    var instructorField: Boolean? = null,
    @SerializedName("instructors")
    var instructorList: ArrayList<Instructors>? = null,
    @SerializedName("all_session_allowed_to_learner")
    var isMultipleSessionAllowed: String? = null,
    @SerializedName("multiple_instructors_for_courses_session")
    var isMultipleInstructorAllowed: String? = null,
    @SerializedName("want_to_see_recommended_courses")
    var isRecommendedCourseAllowed: String? = null,
    @SerializedName("enable_discussion_forum")
    var enableDiscussionForum: String? = null,
    @SerializedName("want_to_rate_course")
    var wantToRateCourse: String? = null,
    @SerializedName("display_rating_criteria")
    var displayRatingCriteria: String? = null,
    @SerializedName("share_deep_linking")
    var shareDeepLink: String? = null,
    @SerializedName("want_to_share_course_with_team_members")
    var wantToShareCourse: String? = null,
    @SerializedName("course_comments")
    @Expose
    var courseComments : List<CourseComments>? = arrayListOf()

) : Parcelable {




}
