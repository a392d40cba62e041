/*
 * String keys for dashboard sections, in two sets: spaced title-style labels and lowercase
 * underscore identifiers.
 */
package com.prilatec.learninghub.utils

object DashboardKeys {

    const val UPCOMING_COURSES = "Upcoming Courses"
    const val MY_LEADERBOARD = "My Leaderboard"
    /**
     * Lowercase, unlike the capitalised ANNOUNCEMENT_SETTING value, so the two differ only by
     * letter case.
     */
    const val ANNOUNCEMENTS = "announcements"
    const val My_Learning = "My Learning"
    const val PROGRESS = "My Progress"
    const val PROGRESS_TEAM = "My Progress/Team Progress"
    const val EXPIRING_CERTIFICATE = "Expiring Certificates"
    const val TEAM_COURSE_COMPLETION = "Team Course Completions"
    const val ANNOUNCEMENT_SETTING = "Announcements"
    /**
     * Keys from here down use lowercase underscore form rather than spaced titles.
     */
    const val MY_COURSES = "my_courses"
    const val UPCOMING = "upcoming"
    const val CATALOG = "catalog"
    const val LEADERBOARD = "leaderboard"
    const val MY_TEAM_COURSE_COMPLETION = "my_team_course_completion"
    const val MY_CALENDAR = "my_calendar"
    const val PROFILE = "profile"

}
