/*
 * String codes naming each course delivery format, compared as text.
 */
package com.prilatec.learninghub.utils

object CourseType {
    const val ELEARNING = "0"
    const val CLASS_ROOM = "1"
    const val WEBINAR = "2"
    const val LEARNING_PATH = "3"
}
