/*
 * Carries a message and a success flag that Gson parses from a JSON reply.
 */
package com.prilatec.learninghub.gson.mycourse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Missing keys leave message empty and status false rather than null.
 */
class AssignCourse(
    @field:Expose
    @SerializedName("message")
    var message: String? = "",
    @field:Expose
    @SerializedName("status")
    var status: Boolean? = false
) : Serializable
