/*
 * String codes for course completion states, listed out of numeric order.
 */
package com.prilatec.learninghub.utils

object CourseCompletionStatus {
    const val COURSE_NOT_COMPLETED = "4"
    const val COURSE_NOT_STARTED = "0"
    const val COURSE_IN_PROGRESS = "1"
    const val COURSE_STARTED = "2"
    const val COURSE_COMPLETED = "3"

}
