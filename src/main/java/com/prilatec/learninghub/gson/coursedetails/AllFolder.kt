/*
 * Describes one course folder as parsed by Gson, with every value, counts included, kept as a
 * nullable string.
 */
package com.prilatec.learninghub.gson.coursedetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AllFolder : Serializable{

    @SerializedName("id")
    @Expose
    var id: String? = null
    @SerializedName("course_id")
    @Expose
    var courseId: String? = null
    @SerializedName("folder_name")
    @Expose
    var folderName: String? = null
    /**
     * Ordering folders by this needs parsing first, since as text "10" sorts before "9".
     */
    @SerializedName("sequence_no")
    @Expose
    var sequenceNo: String? = null
    @SerializedName("no_of_materials")
    @Expose
    var noOfMaterials: String? = null
    @SerializedName("sa_folder_id")
    @Expose
    var saFolderId: String? = null

}
