/*
 * Gson response wrapper whose nested object carries the course status counts.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

/**
 * course_status is parsed into a CourseStatus.
 */
class CourseStatusFilter(
    @SerializedName("status") var status: String,
    @SerializedName("message") var message: String,
    @SerializedName("course_status") var courseStatus: CourseStatus
)
