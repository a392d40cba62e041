/*
 * String codes "0" to "4" for SCORM, reference material, video, assessment and survey learning
 * objects.
 */
package com.prilatec.learninghub.utils

object LearningObjectType {
    const val SCORM = "0"
    const val REFERENCE_MATERIAL = "1"
    const val VIDEO = "2"
    const val ASSESSMENT = "3"
    const val SURVEY = "4"
}
