/*
 * Keeps the server endpoint paths as string constants in one stateless object, so other code
 * refers to a name instead of repeating a literal. Every value except the first is a relative path
 * starting with /api/ and carries no scheme or host, while the first is a complete absolute
 * address. Each entry is a const val, so Kotlin copies its text into the reading code at compile
 * time, and an edited value reaches only code that is recompiled. Nothing here needs a particular
 * call order.
 */
package com.prilatec.learninghub.utils

object WebApi {
    /**
     * The only value that carries its own scheme and host, so it is complete without any prefix,
     * unlike every path below it.
     */
    const val GET_PORTAL_URL_FOR_CODE = "http://licence.learning-portal.example/api/get_portal_url"
    /**
     * The only path that ends with a slash, so text appended directly to it becomes a new path
     * segment rather than extending the last one.
     */
    const val GET_SLIDER_IMAGES = "/api/my_courses/get_material/"
    const val API_CONNECT = "/api/connect"
    const val GET_LABELS = "/api/get_labels"
    const val GET_USER_PROFILE = "/api/get_user_profile"
    const val GET_SETTINGS = "/api/get_settings"
    const val SAVE_SETTINGS = "/api/save_settings"
    const val SAVE_COMMENT_LIKE = "/api/comment/like"
    const val ADD_COURSE_COMMENT = "/api/comment/add"
    const val GET_COMMENT_DETAILS = "/api/comment/get"
    const val DELETE_COURSE_COMMENT = "/api/comment/delete"
    const val EDIT_COURSE_COMMENT = "/api/comment/edit"
    const val REPLY_COMMENT = "/api/comment/reply"
    /**
     * The trailing semicolons on this and the next ten entries are legal in Kotlin and change
     * neither the values nor how they compile.
     */
    const val OAUTH_ACCESS_TOKEN = "/api/oauth/access_token";
    const val LOGOUT_API = "/api/logout_app";
    const val GET_DASHBOARD_DATA = "/api/dashboard";
    const val GET_NEW_DASHBOARD_DATA = "/api/web_dashboard";
    const val SET_PASSWORD = "/api/set_password";
    /**
     * GET_PROFILE_DETAIL holds the same text; the two are separate constants, so editing one
     * leaves the other unchanged.
     */
    const val GET_USER_PROFILE_DETAIL = "/api/my_profile";
    const val CHANGE_LANG_LABELS = "/api/change_lang_labels";
    const val GET_CATALOG_CALENDAR_DATE = "/api/catalog/calendar_data";
    const val GET_MY_SCHEDULE_CALENDAR_DATE = "/api/get_dashboard_all_calendar_events";
    const val GET_CATALOG_VIEW_DETAILS = "/api/catalog/view_details";
    const val REQUEST_CATALOG_COURSE = "/api/catalog/request_course";
    const val CATALOGS = "/api/catalog"
    const val SORT_CATALOG_COURSES = "/api/catalog/search"
    const val GET_MY_COURSES = "/api/my_courses"
    const val SORT_MY_LEARNING_COURSES = "/api/my_courses/search"
    const val FORGOT_PASSWORD = "/api/forgot_password"
    const val DONT_SHOW_UPDATE = "/api/dont_show_update"
    const val GET_UPCOMING_COURSES = "/api/dashboard/upcoming_courses"
    const val LEADERBOARDS = "/api/dashboard/leaderboards"
    /**
     * PROFILE_COURSE_FILTER points to /api/my_progress, which is not this path, so the two are not
     * interchangeable.
     */
    const val GET_MY_PROGRESS = "/api/dashboard/my_progress"
    const val GET_ANNOUNCEMENTS = "/api/dashboard/announcements"
    const val GET_ANNOUNCEMENT_DETAILS = "/api/dashboard/get_announcement"
    const val GET_MY_BADGES = "/api/dashboard/my_badges"
    const val GET_MY_TEAM = "/api/my_team"
    const val GET_MY_TEAM_DETAIL = "/api/my_team/user_details"
    const val GET_PROFILE_DETAIL = "/api/my_profile"
    const val PROFILE_COURSE_FILTER = "/api/my_progress"
    const val GET_CERTIFICATE_LIST = "/api/api_certificates"
    const val SAVE_SCORM_DATA = "/api/my_courses/save_scorm_data"
    const val DOWNLOAD_LEARNING_ASSET = "/api/my_courses/downloadlearningasset"
    const val OPT_OUT_FROM_SESSION = "/api/my_courses/get_optout_from_session"
    const val OPT_OUT_FROM_SESSIONS = "/api/my_courses/optout_assign_pending_request_sessions"
    const val OPT_OUT_ASSIGN_WAITLIST_SESSION = "/api/my_courses/get_optout_assign_waitlist_sessions"
    const val RE_ENROLL = "/api/my_courses/reenroll"
    const val UN_ENROLL = "/api/my_courses/unenroll"
    const val UPDATE_MODULE_STATUS = "/api/my_courses/update_module_status"
    const val GET_NOTES = "/api/my_courses/note"
    const val UPDATE_NOTES = "/api/my_courses/update_note"
    const val GET_TRANSCRIPT_LIST = "/api/my_team/get_course_list"
    /**
     * The value ends in a query string that has only a parameter name and no equals sign or value,
     * so whatever is appended follows that name directly.
     */
    const val CHECK_USERNAME_EXISTS = "/api/profile/check_user_name?l_uname"
    const val ADD_COURSE_RATING = "/api/my_courses/give_course_rating"
    const val GET_COURSE_DETAILS = "/api/my_courses/view_details"
    const val SEND_QUERY = "/api/send_query"
    const val GET_QUERIES = "/api/view_query"
    const val GET_QUERY_CHAT_DETAIL_API = "/api/view_query_details"
    const val ADD_QUERY_CHAT_COMMENT = "/api/add_comment"
    const val GET_MESSAGES_API = "/api/inbox"
    /**
     * The sent-mail entries below use the segment sentbox while this list and the sent-mail
     * actions use sendbox, so each string is kept exactly as written.
     */
    const val GET_SENT_MESSAGES_API = "/api/sendbox"
    const val SEND_MESSAGE_API = "/api/send_new_message"
    const val GET_RECIPIENT_LIST = "/api/inbox/get_recipents"
    const val VIEW_INBOX_EMAIL = "/api/inbox/view_email"
    const val VIEW_SENTBOX_EMAIL = "/api/sentbox/view_email"
    const val GET_INBOX_REPLY_API = "/api/inbox/reply"
    const val GET_INBOX_ACTION_API = "/api/inbox/actions"
    const val GET_SEND_ACTION_API = "/api/sendbox/actions"
    const val SEND_MESSAGE_REPY_API = "/api/inbox/reply_action"
    const val SEND_DEVICE = "/api/send_device"
    const val UPDATE_PROFILE_PICTURE_API = "/api/profile/update_profile_picture"
    const val GET_EDIT_PROFILE_DETAIL_API = "/api/dashboard/get_all_profile_details"
    const val UPDATE_PROFILE_API = "/api/dashboard/update_user_profile"
    const val GET_CERTIFICATES = "/api/certificates"
    const val GET_UPDATE_ARCHIVE_LIST = "/api/certificates/update_certificate_status"
    const val CHECK_EMAIL_EXISTS = "/api/profile/check_email_exists"
    const val UPDATE_PASSWORD_API = "/api/update_profile_password"
    const val VALIDATE_QUESTION = "/api/check_valid_question"
    const val VALIDATE_USER = "/api/validate_user"
    const val UPDATE_PASSWORD_SECURITY_QUESTION =
        "/api/dashboard/update_password_security_question"
    const val DELETE_ANNOUNCEMENT = "/api/dashboard/announcement/delete"
    const val VIEW_CERTIFICATE = "/api/my_courses/view_certificate"
    const val SAVE_PASSWORD_SECURITY_QUESTION =
        "/api/dashboard/save_password_security_question"
    const val GET_COURSE_MODEL = "/api/my_courses/course_details"
    const val SET_SLIDER_CURRENT_STATUS =
        "/api/my_courses/update_slide_converter_bookmark"
    const val DELETE_EXTERNAL_CERTIFICATE_API = "/api/delete_external_certificate"
    /**
     * Unlike every other entry, this path holds a brace-wrapped placeholder segment followed by a
     * fixed trailing 0 segment, so it cannot be sent as it stands until that segment is replaced.
     */
    const val EDIT_EXTERNAL_CERTIFICATE_API = "/api/edit_external_certificate/{CertificateId}/0"
    const val UPDATE_EXTERNAL_CERTIFICATE_API = "/api/external_certificate_update_action"
    const val ADD_EXTERNAL_CERTIFICATE_API = "/api/add_external_certificate"
    const val GLOBAL_SEARCH_API = "/api/global_search"
    const val GET_COURSE_TYPE = "/api/my_courses/get_course_type"
    const val CHECK_SPLASH_PAGE = "/api/splash_page"

    const val ENROLL_LEARNING_PATH = "/api/catalog/request_learning_path"
    const val GET_RECOMMENDATION_LIST = "/api/recommended_courses"
    const val UPDATE_AGREE_LOGIN_DETAILS = "/api/update_agree_login_details"
    const val LOGIN_HISTORY = "/api/login_history"
    const val SOCIAL_LOGIN = "/api/social_login"

    /**
     * This path and the next one differ only in a slash versus an underscore between
     * knowledge_repository and last_access, and each constant keeps its own spelling.
     */
    const val UPDATE_KNOWLEDGE_REPOSITORY_OBJECT_STATUS =
        "/api/knowledge_repository/last_access"
    const val UPDATE_KNOWLEDGE_REPOSITORY_OBJECT_STATUS_OLD =
        "/api/knowledge_repository_last_access"
    const val LAUNCH_ANSWER_SHEET = "/api/my_courses/launch_answersheet"
    const val LAUNCH_ASSETS = "/api/my_courses/launch_asset"
    const val ADD_BOOKMARK_STATUS = "/api/my_courses/update_bookmark_video"
    const val KNOWLEDGE_REPOSITORY_LIST = "/api/knowledge_repository"
    const val GET_MODULE_BOOKMARK = "/api/my_courses/get_module_columns"
    const val MODULE_DOWNLOAD_STATUS = "/api/my_courses/modules_download_status"
    /**
     * The report list paths that start here are each matched by a custom-fields path further down,
     * for example user badges with the user badges filter path.
     */
    const val REPORT_LIST = "/api/reports"
    const val USER_BADGES_REPORT_LIST = "/api/user_badges_reports"
    const val USER_CERTIFICATE_REPORT_LIST = "/api/user_certification_reports"
    const val CERTIFICATE_USERS_REPORT_LIST = "/api/certification_users_reports"
    const val COURSE_USERS_REPORT_LIST = "/api/course_users_reports"
    const val LEARNING_OBJECT_REPORT_LIST = "/api/user_learning_object_material_reports"
    const val USER_COURSE_REPORT_List = "/api/user_courses_reports_app"
    const val USER_BADGES_CUSTOM_FIELDS_REPORT = "/api/user_badges_filter_custom_fields"
    const val USER_COURSE_CUSTOM_FIELDS_REPORT = "/api/get_custom_fields"
    const val USER_CERTIFICATE_CUSTOM_FIELDS_REPORT =
        "/api/user_certification_filter_custom_fields"
    /**
     * This value breaks the pattern of its neighbours, which end in filter_custom_fields; it is
     * the view_certification_users path.
     */
    const val CERTIFICATE_USERS_CUSTOM_FIELDS_REPORT =
        "/api/view_certification_users"
    const val COURSE_USERS_CUSTOM_FIELDS_REPORT =
        "/api/course_users_filter_custom_fields"
    const val LEARNING_OBJECT_CUSTOM_FIELDS_REPORT =
        "/api/learning_object_filter_custom_fields"

    const val CHOOSE_DIFFERENT_SESSION = "/api/my_courses/assign_course_session"
    const val COURSE_APPROVE_REJECT = "/api/update_course_request"
    const val COURSE_MULTIPLE_REQUEST = "/api/multiple_request_action"
    const val COURSE_REQUEST = "/api/course_request"

    /**
     * The path is validate_module_availability, whatever the constant name suggests.
     */
    const val CHANGE_WEBINAR_SESSION_STATUS_API = "/api/my_courses/validate_module_availability"

    /**
     * Saving and reading these selections use unrelated path shapes, save_preferences under column
     * and get_disable_columns_list, so changing one does not imply changing the other.
     */
    const val SAVE_SELECTION_LIST = "/api/column/save_preferences"

    const val GET_SELECTION_LIST = "/api/get_disable_columns_list"

    const val GET_SESSION_LIST = "/api/catalog/session_month_list"
    const val GET_SESSION_DETAIL_API = "/api/catalog/get_session_details"

    /**
     * Unlike the snake_case paths above, this one is written in camel case, so its capital letters
     * are part of the value and must be kept when it is edited.
     */
    const val GET_TEAM_COURSE_COMPLETION_DATA = "/api/teamCourseCompletion"
}
