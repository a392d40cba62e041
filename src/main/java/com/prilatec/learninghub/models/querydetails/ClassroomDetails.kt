/*
 * Holds a classroom session's id and name.
 */
package com.prilatec.learninghub.models.querydetails

import com.google.gson.annotations.SerializedName

/**
 * Filled from "classroom_details" in QueryDetails_.
 */
class ClassroomDetails(

    @SerializedName("id")
    var id: Int,

    @SerializedName("session_name")
    var sessionName: String
)
