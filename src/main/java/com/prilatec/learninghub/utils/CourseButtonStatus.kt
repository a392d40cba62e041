package com.prilatec.learninghub.utils

/**
 * Button state codes. CLOSED is 2 here but 0 in CourseEnrollmentStatus, so the two sets aren't
 * interchangeable.
 */
object CourseButtonStatus {
    const val BLANK = 0
    const val SELF_ASSIGN = 1// can enroll the course self assign
    const val CLOSED = 2  //can not enroll the course
    const val ADMIN_APROVAL_REQUIRED = 3//You must get course admins approval before enroll the course
    const val PENDING_APPROVAL = 4//Waiting for admins approval to enroll the course
    const val SELL_COURSE = 5// need to purchase the course
    const val ONLY_TO_ENTER_ACCESS_CODE_QUOTA_NOT_AVAILABLE = 6
    const val IN_WAIT_LIST = 7
}
