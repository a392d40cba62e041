/*
 * Integer page numbers 1 to 5 for the courses, progress, upcoming course, leaderboard and
 * announcement screens.
 */
package com.prilatec.learninghub.utils

object FragmentPage {
    const val MY_COURSES = 1
    const val MY_PROGRESS = 2
    const val UPCOMING_COURSE = 3
    const val MY_LEADERBOARD = 4
    const val ANNOUNCEMENT = 5

}
