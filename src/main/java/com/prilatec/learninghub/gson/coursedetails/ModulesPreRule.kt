/*
 * Gson fills these three nullable strings from their matching JSON keys. A key missing from the
 * JSON leaves its field null, and Serializable lets instances pass through Java serialization.
 */
package com.prilatec.learninghub.gson.coursedetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ModulesPreRule : Serializable {

    @Expose
    @SerializedName("module_prequisite_id")
    var modulePrequisiteId: String? = null
    @Expose
    @SerializedName("module_id")
    var moduleId: String? = null
    @Expose
    @SerializedName("name")
    var name: String? = null
}
