/*
 * Two integer codes, 1 and 2, for horizontal and vertical layouts.
 */
package com.prilatec.learninghub.utils

object UpcomingCourseLayoutType {
    const val HORIZONTAL = 1
    const val VERTICAL = 2
}
