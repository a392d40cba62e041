package com.prilatec.learninghub.classroom.view

/**
 * Older name of the enrolled-course session screen, still used by its callers and by the two
 * fragments it hosts.
 */
typealias MyCoursesSessionDetailActivity = CourseSessionDetailActivity
