/*
 * Integer codes 1 to 5, one for each online meeting or training tool.
 */
package com.prilatec.learninghub.utils

object ToolType {
    const val GO_TO_MEETING = 1
    const val GO_TO_WEBINAR = 2
    const val GO_TO_TRAINING = 3
    const val SKYPE_FOR_BUSINESS = 4
    const val ZOOM_MEETING = 5
}
