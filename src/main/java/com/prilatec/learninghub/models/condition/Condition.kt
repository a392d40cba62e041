/*
 * Carries a status flag, a message and a course type parsed by Gson, each starting at false or
 * empty until a matching key overwrites it.
 */
package com.prilatec.learninghub.models.condition

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Condition {

    @Expose
    @SerializedName("status")
    var status: Boolean? = false

    @Expose
    @SerializedName("message")
    var message: String? = ""

    @Expose
    @SerializedName("course_type")
    var courseType: String? = ""

    /**
     * Only status and message are printed, and courseType is left out of the text.
     */
    override fun toString(): String {
        return "Condition(status=$status, message=$message)"
    }


}
