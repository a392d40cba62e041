/*
 * Gson-mapped progress counts; when a key is missing from the JSON, the field keeps its
 * initializer value.
 */
package com.prilatec.learninghub.gson.myprogress

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MyProgress {

    @SerializedName("status")
    @Expose
    var status: Boolean? = false

    /**
     * These three counts are strings, unlike the Int notCompleted, so they must be parsed before
     * doing arithmetic.
     */
    @SerializedName("not_started")
    @Expose
    var notStarted: String? = "0"

    @SerializedName("in_progress")
    @Expose
    var inProgress: String? = "0"

    @SerializedName("completed")
    @Expose
    var completed: String? = "0"

    @SerializedName("not_completed")
    @Expose
    var notCompleted: Int? = 0
}
