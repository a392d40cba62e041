/*
 * Holds one module record that Gson fills from JSON, with each @SerializedName binding a
 * snake_case key to a nullable field, so absent keys keep their defaults. Scores, counts and flags
 * stay as strings for callers to parse, a few loosely typed keys are Any? and two access keys are
 * Int?. A transient selection flag lives beside the JSON data, and Parcelable support rebuilds
 * instances through the Parcel constructor.
 */
package com.prilatec.learninghub.models.coursedetails

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ModulesDetail() : Serializable,Parcelable {


    @Expose
    @SerializedName("launch_path")
    var launchPath: String? = null
    @Expose
    @SerializedName("launch_data")
    var launchData: String? = null
    @Expose
    @SerializedName("max_score")
    var maxScore: String? = null
    @Expose
    @SerializedName("restricted_condition")
    var restrictedCondition: String? = null
    @Expose
    @SerializedName("created_date")
    var createdDate: String? = null
    /**
     * Typed Any? so Gson accepts any JSON shape here: a string stays a String, a number becomes a
     * Double, an object becomes a LinkedTreeMap, and null stays null.
     */
    @Expose
    @SerializedName("modified_date")
    var modifiedDate: Any? = null
    @Expose
    @SerializedName("modified_by")
    var modifiedBy: Any? = null
    @Expose
    @SerializedName("file_size")
    var fileSize: String? = null
    @Expose
    @SerializedName("created_by")
    var createdBy: String? = null
    @Expose
    @SerializedName("sa_module_id")
    var saModuleId: String? = null
    @Expose
    @SerializedName("module_thumbnail")
    var moduleThumbnail: String? = null
    @Expose
    @SerializedName("analytics_report_updated_by")
    var analyticsReportUpdatedBy: Any? = null
    @Expose
    @SerializedName("analytics_report")
    var analyticsReport: String? = null
    @Expose
    @SerializedName("analytics_updated_date")
    var analyticsUpdatedDate: Any? = null
    @Expose
    @SerializedName("anonymous_status")
    var anonymousStatus: String? = null
    @Expose
    @SerializedName("attendance_data")
    var attendanceData: String? = null
    /**
     * Gson accepts a JSON number or a quoted integer such as "1" here. A non-numeric string makes
     * the whole parse fail with JsonSyntaxException.
     */
    @Expose
    @SerializedName("access")
    var access: Int? = null
    @Expose
    @SerializedName("webinar_response_data")
    var webinarResponseData: WebinarResponseData? = null
    @Expose
    @SerializedName("classroom_session_id")
    var classroomSessionId: String? = null
    // Selection state of the learning-object lists, not part of the JSON.
    @Transient
    var isSelected: Boolean = false
    var selected: Boolean
        @JvmName("selectedValue") get() = isSelected
        @JvmName("selectedValue") set(value) { isSelected = value }
    @Expose
    @SerializedName("attempts_remain")
    var attemptsRemain: String? = null
    @Expose
    @SerializedName("first_access_date")
    var firstAccessDate: String? = null
    @Expose
    @SerializedName("last_access_date")
    var lastAccessDate: String? = null
    @Expose
    @SerializedName("completion_date")
    var completionDate: String? = null
    @Expose
    @SerializedName("module_status")
    var moduleStatus: String? = null
    @Expose
    @SerializedName("is_downloaded")
    var isDownloaded: String? = null
    @Expose
    @SerializedName("score")
    var score: String? = null
    @Expose
    @SerializedName("show_score_to_learner")
    var showScoreToLearner: String? = null
    @Expose
    @SerializedName("id")
    var id: String? = null
    @Expose
    @SerializedName("answersheet_access")
    var answersheetAccess: Int? = null
    @Expose
    @SerializedName("course_id")
    var courseId: String? = null
    @Expose
    @SerializedName("folder_id")
    var folderId: String? = null
    @Expose
    @SerializedName("module_id")
    var moduleId: String? = null
    @Expose
    @SerializedName("sequence_no")
    var sequenceNo: String? = null
    @Expose
    @SerializedName("hide_module")
    var hideModule: String? = null
    @Expose
    @SerializedName("number_of_views")
    var numberOfViews: String? = null
    @Expose
    @SerializedName("number_of_attempts")
    var numberOfAttempts: String? = null
    /**
     * Bound to the key modifed_by, which is separate from modified_by; each field receives only
     * its own key.
     */
    @Expose
    @SerializedName("modifed_by")
    var modifedBy: Any? = null
    @Expose
    @SerializedName("modifed_on")
    var modifedOn: Any? = null
    @Expose
    @SerializedName("until_completed_count")
    var untilCompletedCount: String? = null
    @Expose
    @SerializedName("delay_time")
    var delayTime: String? = null
    @Expose
    @SerializedName("mandatory_optional")
    var mandatoryOptional: String? = null
    @Expose
    @SerializedName("is_deleted")
    var isDeleted: String? = null
    @Expose
    @SerializedName("name")
    var name: String? = null
    @Expose
    @SerializedName("description")
    var description: String? = null
    @Expose
    @SerializedName("file")
    var file: String? = null
    @Expose
    @SerializedName("original_file_name")
    var originalFileName: String? = null
    @Expose
    @SerializedName("url")
    var url: Any? = null
    @Expose
    @SerializedName("embed_code")
    var embedCode: String? = null
    @Expose
    @SerializedName("mod_number")
    var modNumber: String? = null
    @Expose
    @SerializedName("mod_type")
    var modType: String? = null
    @Expose
    @SerializedName("launch_type")
    var launchType: String? = null
    @Expose
    @SerializedName("type")
    var type: String? = null
    @Expose
    @SerializedName("publish_from")
    var publishFrom: String? = ""
    @Expose
    @SerializedName("publish_to")
    var publishTo: String? = ""

    // No fields are read from the parcel
    constructor(source: Parcel) : this()

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Nothing is written, so createFromParcel returns an instance with every field at its
     * initializer value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ModulesDetail> = object : Parcelable.Creator<ModulesDetail> {
            override fun createFromParcel(source: Parcel): ModulesDetail = ModulesDetail(source)
            // Returns size null slots for the framework to fill when it unparcels an array.
            override fun newArray(size: Int): Array<ModulesDetail?> = arrayOfNulls(size)
        }
    }
}
