/*
 * Gson model for one folder entry of the catalog-details response, as held in
 * CatalogDetails.allFolders. Each JSON key maps to a nullable String, so keys absent from the JSON
 * stay null and numeric ids arrive as text.
 */
package com.prilatec.learninghub.gson.catalogdetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AllFolder : Serializable {
    @SerializedName("id")
    @Expose
    var id: String? = null
    @SerializedName("course_id")
    @Expose
    var courseId: String? = null
    @SerializedName("folder_name")
    @Expose
    var folderName: String? = null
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
