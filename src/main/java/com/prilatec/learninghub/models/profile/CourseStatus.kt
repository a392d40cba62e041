/*
 * Gson model holding counts of courses per status.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

/**
 * Every count is a non-null Int, read from the JSON key in its annotation.
 */
class CourseStatus(
    @SerializedName("not_started") var notStarted: Int,
    @SerializedName("in_progress") var inProgress: Int,
    @SerializedName("completed") var completed: Int,
    @SerializedName("not_completed") var notCompleted: Int
)
