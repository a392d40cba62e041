/*
 * Describes one course folder as Gson reads it, keeping every field, numeric ones included, as a
 * nullable String.
 */
package com.prilatec.learninghub.models.coursedetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AllFolder : Serializable {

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
     * sequenceNo is text, so ordering folders by it directly would put "10" before "9" unless it
     * is converted to a number first.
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
