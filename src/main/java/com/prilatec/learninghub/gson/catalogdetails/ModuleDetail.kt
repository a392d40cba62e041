/*
 * Holds one catalog module as Gson maps it from JSON, with each property bound to its snake_case
 * key by @SerializedName and left null when the key is missing. Most values, including counts,
 * flags and dates, are kept as String?. Fields whose JSON shape varies are typed Any? and hold
 * whatever Gson decodes.
 */
package com.prilatec.learninghub.gson.catalogdetails

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson builds instances through this empty primary constructor, so every initializer runs and
 * absent keys stay null. Because the class is Serializable, any value placed in the Any?
 * properties must itself be Serializable or writing the object fails.
 */
class ModuleDetail() : Serializable, Parcelable {

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("launch_type")
    @Expose
    var launchType: String? = null

    @SerializedName("mod_type")
    @Expose
    var modType: String? = null

    @SerializedName("mod_number")
    @Expose
    var modNumber: String? = null

    /**
     * Typed Any?, so Gson stores whatever JSON arrives: a String, a Double for any number, a
     * Boolean, a map for an object or a list for an array. Check the type before casting.
     */
    @SerializedName("embed_code")
    @Expose
    var embedCode: Any? = null

    @SerializedName("url")
    @Expose
    var url: Any? = null

    @SerializedName("original_file_name")
    @Expose
    var originalFileName: String? = null

    @SerializedName("file")
    @Expose
    var file: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("is_deleted")
    @Expose
    var isDeleted: String? = null

    @SerializedName("mandatory_optional")
    @Expose
    var mandatoryOptional: String? = null

    @SerializedName("delay_time")
    @Expose
    var delayTime: String? = null

    @SerializedName("until_completed_count")
    @Expose
    var untilCompletedCount: String? = null

    @SerializedName("modifed_on")
    @Expose
    var modifedOn: Any? = null

    @SerializedName("modifed_by")
    @Expose
    var modifedBy: Any? = null

    /**
     * Gson's string adapter also accepts a JSON number here, so both 3 and "3" arrive as "3";
     * parse the value before comparing counts.
     */
    @SerializedName("number_of_attempts")
    @Expose
    var numberOfAttempts: String? = null

    @SerializedName("number_of_views")
    @Expose
    var numberOfViews: String? = null

    @SerializedName("hide_module")
    @Expose
    var hideModule: String? = null

    @SerializedName("publish_to")
    @Expose
    var publishTo: String? = null

    @SerializedName("publish_from")
    @Expose
    var publishFrom: String? = null

    /**
     * Sorting on this text puts "10" before "9", so convert to Int first for numeric order.
     */
    @SerializedName("sequence_no")
    @Expose
    var sequenceNo: String? = null

    @SerializedName("module_id")
    @Expose
    var moduleId: String? = null

    @SerializedName("folder_id")
    @Expose
    var folderId: String? = null

    @SerializedName("course_id")
    @Expose
    var courseId: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("show_score_to_learner")
    @Expose
    var showScoreToLearner: String? = null

    @SerializedName("anonymous_status")
    @Expose
    var anonymousStatus: String? = null

    @SerializedName("analytics_updated_date")
    @Expose
    var analyticsUpdatedDate: Any? = null

    @SerializedName("analytics_report")
    @Expose
    var analyticsReport: String? = null

    @SerializedName("analytics_report_updated_by")
    @Expose
    var analyticsReportUpdatedBy: Any? = null

    @SerializedName("module_thumbnail")
    @Expose
    var moduleThumbnail: Any? = null

    @SerializedName("sa_module_id")
    @Expose
    var saModuleId: String? = null

    @SerializedName("created_by")
    @Expose
    var createdBy: String? = null

    @SerializedName("file_size")
    @Expose
    var fileSize: String? = null

    @SerializedName("modified_by")
    @Expose
    var modifiedBy: Any? = null

    @SerializedName("modified_date")
    @Expose
    var modifiedDate: Any? = null

    @SerializedName("created_date")
    @Expose
    var createdDate: String? = null

    @SerializedName("restricted_condition")
    @Expose
    var restrictedCondition: String? = null

    @SerializedName("max_score")
    @Expose
    var maxScore: String? = null

    @SerializedName("launch_data")
    @Expose
    var launchData: String? = null

    @SerializedName("launch_path")
    @Expose
    var launchPath: String? = null

    @Suppress("UNUSED_PARAMETER")
    constructor(source: Parcel) : this() {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    /**
     * Zero declares that the parcelled content holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ModuleDetail> = object : Parcelable.Creator<ModuleDetail> {
            override fun createFromParcel(source: Parcel): ModuleDetail {
                return ModuleDetail(source)
            }

            override fun newArray(size: Int): Array<ModuleDetail?> {
                return arrayOfNulls(size)
            }
        }
    }


}
