/*
 * Holds one module entry from a catalog-details JSON response. Gson fills it through the
 * @SerializedName keys, and the class declares both Serializable and Parcelable so it can be
 * passed between Android components. Gson builds each instance through the no-argument primary
 * constructor, so every property starts at null and keeps that value when its key is absent. The
 * Parcelable side routes through CREATOR, which calls the Parcel constructor, while writeToParcel
 * is the matching write half.
 */
package com.prilatec.learninghub.models.catalogdetails

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ModuleDetail() : Serializable, Parcelable {

    @SerializedName("launch_path")
    @Expose
    var launchPath: String? = null

    @SerializedName("launch_data")
    @Expose
    var launchData: String? = null

    /**
     * Gson's String adapter also accepts JSON numbers and booleans, so a "max_score" of 10 arrives
     * as "10" and must be parsed before any arithmetic.
     */
    @SerializedName("max_score")
    @Expose
    var maxScore: String? = null

    @SerializedName("restricted_condition")
    @Expose
    var restrictedCondition: String? = null

    @SerializedName("created_date")
    @Expose
    var createdDate: String? = null

    /**
     * Typed Any? so Gson keeps the raw JSON shape: null stays null, a string becomes a String, a
     * number a Double, an object a map and an array a list.
     */
    @SerializedName("modified_date")
    @Expose
    var modifiedDate: Any? = null

    @SerializedName("modified_by")
    @Expose
    var modifiedBy: Any? = null

    @SerializedName("file_size")
    @Expose
    var fileSize: String? = null

    @SerializedName("created_by")
    @Expose
    var createdBy: String? = null

    @SerializedName("sa_module_id")
    @Expose
    var saModuleId: String? = null

    @SerializedName("module_thumbnail")
    @Expose
    var moduleThumbnail: Any? = null

    @SerializedName("analytics_report_updated_by")
    @Expose
    var analyticsReportUpdatedBy: Any? = null

    @SerializedName("analytics_report")
    @Expose
    var analyticsReport: String? = null

    @SerializedName("analytics_updated_date")
    @Expose
    var analyticsUpdatedDate: Any? = null

    @SerializedName("anonymous_status")
    @Expose
    var anonymousStatus: String? = null

    @SerializedName("show_score_to_learner")
    @Expose
    var showScoreToLearner: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("course_id")
    @Expose
    var courseId: String? = null

    @SerializedName("folder_id")
    @Expose
    var folderId: String? = null

    @SerializedName("module_id")
    @Expose
    var moduleId: String? = null

    @SerializedName("sequence_no")
    @Expose
    var sequenceNo: String? = null

    @SerializedName("publish_from")
    @Expose
    var publishFrom: String? = null

    @SerializedName("publish_to")
    @Expose
    var publishTo: String? = null

    @SerializedName("hide_module")
    @Expose
    var hideModule: String? = null

    @SerializedName("number_of_views")
    @Expose
    var numberOfViews: String? = null

    @SerializedName("number_of_attempts")
    @Expose
    var numberOfAttempts: String? = null

    /**
     * "modifed_by" is a separate JSON key from "modified_by", so the two properties are filled
     * independently and either may be null while the other is set.
     */
    @SerializedName("modifed_by")
    @Expose
    var modifedBy: Any? = null

    @SerializedName("modifed_on")
    @Expose
    var modifedOn: Any? = null

    @SerializedName("until_completed_count")
    @Expose
    var untilCompletedCount: String? = null

    @SerializedName("delay_time")
    @Expose
    var delayTime: String? = null

    @SerializedName("mandatory_optional")
    @Expose
    var mandatoryOptional: String? = null

    @SerializedName("is_deleted")
    @Expose
    var isDeleted: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("file")
    @Expose
    var file: String? = null

    @SerializedName("original_file_name")
    @Expose
    var originalFileName: String? = null

    @SerializedName("url")
    @Expose
    var url: Any? = null

    @SerializedName("embed_code")
    @Expose
    var embedCode: Any? = null

    @SerializedName("mod_number")
    @Expose
    var modNumber: String? = null

    @SerializedName("mod_type")
    @Expose
    var modType: String? = null

    @SerializedName("launch_type")
    @Expose
    var launchType: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    // Nothing is read back from the parcel; all fields stay at their defaults.
    constructor(source: Parcel) : this() {

    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    // No fields are written to the parcel.
    override fun writeToParcel(dest: Parcel, flags: Int) {

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ModuleDetail> = object : Parcelable.Creator<ModuleDetail> {
            override fun createFromParcel(source: Parcel): ModuleDetail {
                return ModuleDetail(source)
            }

            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<ModuleDetail?> {
                return arrayOfNulls(size)
            }
        }
    }

}
