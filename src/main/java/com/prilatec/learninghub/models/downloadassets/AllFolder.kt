/*
 * Describes one folder of downloadable course material as Gson reads it from JSON, with every
 * field a nullable String that stays null when its key is absent.
 */
package com.prilatec.learninghub.models.downloadassets

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AllFolder {

    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("course_id")
    var courseId: String? = null

    @Expose
    @SerializedName("folder_name")
    var folderName: String? = null

    /**
     * Sequence numbers arrive as text, so any ordering must parse them.
     */
    @Expose
    @SerializedName("sequence_no")
    var sequenceNo: String? = null

    @Expose
    @SerializedName("no_of_materials")
    var noOfMaterials: String? = null

    @Expose
    @SerializedName("sa_folder_id")
    var saFolderId: String? = null
}
