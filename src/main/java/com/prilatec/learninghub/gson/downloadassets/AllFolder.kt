/*
 * Describes one folder entry from the download-assets response. Gson stores every field as a
 * string, so values such as sequence_no and no_of_materials arrive as text and callers must parse
 * them themselves.
 */
package com.prilatec.learninghub.gson.downloadassets

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AllFolder {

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
