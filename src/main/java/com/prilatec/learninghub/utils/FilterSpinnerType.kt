/*
 * String keys naming filter categories such as course status, request type, category, certificate
 * type, line manager, enrollment and file type. Constant names and values do not always match:
 * LINE_MANAGER is "l_manager" and REQUESTYPE is "request_type".
 */
package com.prilatec.learninghub.utils

object FilterSpinnerType {
    const val COURSE_STATUS = "course_status"
    const val CRITERIA = "criteria"
    const val STATUS = "status"
    const val REQUESTYPE = "request_type"
    const val CATEGORY = "category"
    const val COURSE_CATEGORY = "course_category"
    const val COURSE_TYPE = "course_type"
    const val COMPLETION_STATUS = "completion_status"
    const val CERTIFICATE_TYPE = "certificate_type"
    const val USER_CERTIFICATION_TYPE = "user_certification_type"
    const val ACCESSED = "accessed"
    const val CERTIFICATE = "certificate"
    const val LINE_MANAGER = "l_manager"
    const val ENROLL_MENT = "enrollment"
    const val LEARNING_OBJECT_TYPE = "learning_object_type"
    const val FILE_TYPE = "file_type"
}
