package com.prilatec.learninghub.utils

/**
 * Plain Int codes 1 to 5; nothing here checks a value's range.
 */
object WebinarType {
    //type 1 goto meeting
    const val GOTO_MEETING = 1
    //type 2 goto webinar
    const val GOTO_WEBINAR = 2
    //type 3 goto trainings
    const val GOTO_TRAINING = 3
    //type 4 skype for business
    const val GOTO_SKYPE_FOR_BUSINESS = 4
    //type 5 for Zoom
    const val ZOOM = 5
}
