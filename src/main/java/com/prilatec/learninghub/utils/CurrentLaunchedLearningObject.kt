/*
 * Integer codes, one through six, for the kinds of launchable learning content.
 */
package com.prilatec.learninghub.utils

object CurrentLaunchedLearningObject {
    const val SCORM = 1
    const val VIDEO = 2
    const val REFERENCE_MATERIAL = 3
    const val ASSESSMENT = 4
    const val SURVEY = 5
    const val SLIDER = 6
}
