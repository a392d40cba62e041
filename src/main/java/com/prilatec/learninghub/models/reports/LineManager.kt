/*
 * Line manager entry parsed from the "managers" array; Serializable rather than Parcelable, with
 * id defaulting to 0 instead of null.
 */
package com.prilatec.learninghub.models.reports

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LineManager : Serializable {

    @SerializedName("l_fname")
    @Expose
    var lFirstName: String? = null

    @SerializedName("l_lname")
    @Expose
    var lLastName: String? = null

    @SerializedName("l_id")
    @Expose
    var id: Int? = 0

}
