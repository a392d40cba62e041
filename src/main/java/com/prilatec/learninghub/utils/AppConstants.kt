/*
 * Shared keys and fixed values for the app, mostly string keys and labels, plus a few Ints, a
 * Boolean and a Double. Public const vals are compile-time constants inlined at each use. The
 * private consts are exposed only through getter properties, which are read on each access and
 * which Java reaches through AppConstants.INSTANCE. Several differently named members hold the
 * same text, so writing under one name and reading under another hits the same key. SLIDECOUNT is
 * the only mutable member.
 */
package com.prilatec.learninghub.utils

/**
 * As an object it is created once, on first real access; reading a const member is inlined and
 * does not trigger that, but the getter properties, SLIDECOUNT and UPLOAD_SIZE_LIMIT do.
 */
object AppConstants {
    // Splash delay ms
    const val SPLASH_DELAY = 3000L
    const val USERNAME = "username"
    const val PASSWORD = "password"
    const val UPDATE_PASSWORD = "update_password"
    const val FORGOT_PASSOWRD = "forgot_password"
    const val IS_RECENTLY_LOGGED_IN = "is recently logged in"
    const val ABARAAPP = "abaraapp"
    const val LEARNINGHUB = "learninghub"
    const val PORTAL_URL = "portal_url"
    const val DEVICE_ID = "device_id"
    const val NA = "NA"
    const val SSO_URL = "sso url"
    /**
     * This value is upper case with spaces, unlike the snake_case keys around it, so a lookup only
     * matches when it uses this constant or that exact text.
     */
    const val IS_SSO_ENABLED = "IS SSO ENABLED"
    const val URL_VALIDATOR = "url_validator"
    const val GRANT_TYPE = "grant_type"
    const val IS_DELETE = "is_delete"
    const val IS_RE_ENROLL= "is_re_enroll"
    const val LANGUAGE_ID = "language_id"
    const val DATA_ID = "data_id"
    /**
     * Holds the same "progress_state" text as PROGRESS_STATE, so both names read and write one
     * key.
     */
    const val INTENT_PROGRESS_STATE = "progress_state"

    /**
     * Kept private as an Int of 4 and read only through PICK_FILE, whose getter returns it
     * unchanged.
     */
    private const val pickFileCode = 4
    const val MIME_TYPE = "mime_type"
    const val IMAGE = "image"
    const val VIDEO = "video"
    const val AUDIO = "audio"
    const val MESSAGE_BROADCAST = "message_broadcast"
    const val MESSAGES = "messages"
    /**
     * An Int rather than a string, so it is compared as a number and never equals any of the
     * string keys here.
     */
    const val MESSAGES_UPDATED = 897

    const val ACTION_TYPE = "action_type"
    /**
     * The standard HTTP header names Authorization and Content-Type, and the JSON media type.
     */
    const val AUTHORIZATION = "Authorization"
    const val CONTENT_TYPE = "Content-Type"
    const val APPLICATION_JSON = "application/json"
    const val APP_NAME = "app_name"

    const val SUCCESS="success"
    const val NOTE="note"

    /**
     * Differs from COMPLETION_ID ("completion_id") in case and underscore, so the two are separate
     * keys; COURSEID and DEVICEID are camelCase in the same way.
     */
    const val COMPLETIONID="completionID"
    const val COMPLETION_ID = "completion_id"
    const val COURSEID="courseId"
    const val DEVICEID="deviceId"
    const val INVALID_FILE_SIZE = "invalid file size"
    const val INVALID_FILE_FORMAT = "invalid file format"
    const val ID = "id"
    const val COURSE_DETAILS = "course_details"
    const val ASSIGN_ID = "assign_id"
    const val CHOOSE_SESSION = "choose_session"
    const val SESSION_ID = "session_id"
    const val COURSE_COMPLETION_ID = "course_completion_id"
    const val COMMENTS = "comments"
    const val COMMENT_ID = "comment_id"
    const val COMMENT_VAL = "comment_val"
    const val LIKE_COMMENT_ID = "like_comment_id"
    const val QUERY_ID = "query_id"
    const val CHANNEL_ID="mylearninghubchannel"
    /**
     * Fixed at true; as a const it is inlined into every caller, so changing it takes effect only
     * after those callers are recompiled.
     */
    const val LOG = true
    const val PROGRESS_STATE = "progress_state"
    const val INTENT_MY_PROGRESS = "intent_my_progress"
    const val CHOOSE_DIFFERENT_SESSION="CHOOSE_DIFFERENT_SESSION"
    const val COMMON_FILTER = "common_filter"
    const val CATALOG_FILTER_PARAMS = "intent_catalog_filter"
    const val KNOWLEDGE_REPO_REQUEST_PARAMS = "KNOWLEDGE_REPO_REQUEST_PARAMS"
    const val KNOWLEDGE_REPO_RESPONSE = "KNOWLEDGE_REPO_RESPONSE"
    const val IS_LEARNING_OBJECT = "IS_LEARNING_OBJECT"
    const val FROM_COURSE_DETAILS="from_course"
    const val DEVICE_TOKEN = "device_token"
    const val IS_MOBILE_APP = "is_mobile_app"
    const val CLASSROOM_SESSION_ID = "classroom_session_id"
    const val MY_LEARNING_FRAGMENT ="learning fragment"
    const val IS_REFRESH ="is_refresh"
    const val SCREEN_RECORDING_FLAG ="screen_recording_flag"
    const val PARENT_ENTITY ="parent entity"
    const val LIGHT_MODE = "light_mode"
    const val DARK_MODE = "dark_mode"
    const val THEME_MODE = "theme_mode"
    const val LEADERBOARD_ID = "leaderboard_id"
    const val LANG ="lang"
    const val SELECTED_TAB = "selected_tab"
    const val LANGUAGE = "language"
    const val DASHBOARD_FRAGMENT ="dashboard fragment"
    const val DASHBOARD_GRID_COLUMN_COUNT=2
    const val BOOKMARK_TIME = "bookmark_time"
    const val LEARNING_PATH = "learning path"
    const val L_PATH_ID = "l_path_id"
    const val LIMIT = "limit"
    const val IS_ENROLL = "is_enroll"
    const val COURSES_SORT_KEY="courses sort key"
    const val KNOWLEDGE_REPO_SORT_KEY="knowledge repo sort key"
    const val CATALOG_SORT_KEY="catalog sort key"
    const val ALL = "all"
    const val UPDATE_PASSWORD_BUNDLE = "update_password_bundle"
    const val URL_VAL_BUNDLE = "url_val_bundle"
    const val COURSE_MODEL = "course_model"
    /**
     * Login screen modes: 1 usual, 2 SSO, 3 SSO already logged in. The three values are distinct,
     * so comparing against them picks exactly one mode.
     */
    const val SHOW_SSO_LOGIN = 2
    const val SHOW_USUAL_LOGIN = 1
    const val SHOW_SSO_LOGGED_IN_LOGIN = 3
    const val ORDER_BY = "order_by"
    /**
     * A string "0", not a number, so it equals only the text "0" and not "00" or an Int 0.
     */
    const val DEFAULT_VALUE = "0"
    const val CLIENT_ID = "client_id"
    const val CLIENT_SECRET = "client_secret"
    const val PAGE_NAME = "page_name"
    const val COURSE_COUNT = "courses_count"
    const val UNENROLLED = "unenrolled"
    const val ENROLLED = "enrolled"
    const val START = "start"
    /**
     * UN_ENROLLED is "un enrolled", with a space, while UNENROLLED is "unenrolled", so the two
     * never match each other.
     */
    const val UN_ENROLLED = "un enrolled"
    const val END_DATE = "end"
    /**
     * Holds the same "session_id" as SESSION_ID, so either name addresses one key.
     */
    const val SESSION_D = "session_id"
    const val MODULEID = "moduleId"
    const val ENABLE_START_BUTTON = "enable start button"
    const val COURSE_SUBSCRIPTION_CODE = "course_subscription_code"
    const val COURSE_ID = "course_id"
    const val STATUS = "status"
    const val DOWNLOAD_FILE = "download_file"
    const val COURSE_STATE = "course state"
    const val CO_ORDINATES = "co_ordinates"
    const val SELECT_FILE = "select_file"
    const val SET_CURRENT_PAGE = "set_current_page"
    const val LOGIN_BACKGROUND_IMAGE = "login background image"
    const val LOGIN_SCREEN_TYPE = "login screen type"
    const val INSTRUCTOR_LIST = "instructor_list"
    const val COURSE_RATING = "course_rating"
    const val COURSE_STATUS = "course_status"
    const val COURSE_BUTTON_STATUS = "button_status"
    const val SESSION_MODEL = "session_model"
    /**
     * The key text is "file_local_url", not "file_url".
     */
    const val FILE_URL = "file_local_url"
    const val SESSION_LOCATIONS = "session_locations"
    const val SESSION_DATES = "session_dates"
    const val IS_BACK_BUTTON_CLICKED = "is_back_button_clicked"
    const val IS_SUBMIT_BUTTON_CLICKED = "is_submit_button_clicked"
    const val IS_CLEAR_BUTTON_CLICKED = "is_clear_button_clicked"
    const val COURSE_DETAIL_MODEL = "course_detail_model"
    const val OPT_OUT_FROM = "optout_from"
    const val OPT_OUT_SESSION_ID = "optout_session_id"
    const val INTENT_FILTER_JSON = "intent_filter_json"
    const val SCORM = "scorm"
    const val NO_MEDIA = "noMedia"
    const val USER_IP_ADDRESS = "userIpAddress"
    const val FULL_SCREEN_PARAMETER = "fullScreenInd"
    const val FORGOT_LABELS = "forgotLabels"
    const val ANNOUNCEMENT_OBJECT_ID = "announcementObjectId"
    const val ANNOUNCEMENT_ID = "announcement_id"
    const val SEARCHTEXT = "searchText"
    const val PAGE = "page"
    const val PUBLISH_FROM = "publish from"
    const val PUBLISH_TO = "publish to"
    const val SUBCOMMENT = "subcomment"
    // One megabyte in bytes (decimal)
    const val BYTES = 1000000
    /**
     * "module_id" is a different key from MODULEID's "moduleId"; COURSE_ID and COURSEID split the
     * same way between snake_case and camelCase.
     */
    const val MODULE_ID = "module_id"
    const val MEDIA_TITLE = "media_title"
    const val ASSIGNED_SESSION = "assigned_session"
    const val LOAD_FRAGMENT = "load fragment"
    const val ADDRESS_DETAILS = "address_details"
    const val LINK = "link"
    const val KEYWORDS = "keywords"
    const val CATALOG_FRAGMENT = "catalog fragment"
    const val UNREAD_COUNT = "unreadCount"
    const val LANG_ID = "lang_id"
    const val REQUEST_FROM = "request_from"
    const val FOLDER_ID = "folder_id"
    const val FOLDER_NAME = "folder_name"
    const val FORUM_ROLE = "forum_role"

    /**
     * Private values behind the getter properties below. Outside this object they are reachable
     * only through those getters, each of which returns its value unchanged on every read.
     */
    private const val inboxFragment = "inbox fragment"
    private const val sentboxFragment = "sentbox fragment"
    private const val queryOpen = "query open"
    private const val position = "position"
    private const val isAttachmentMandatory = "is attachment mandatory"
    private const val assetList = "asset list"
    private const val courseDetailJson = "course detail json"
    private const val moduleDetail = "module detail"
    /**
     * The value starts with a space, and that space is part of the key LOGO_BACKGROUND_IMAGE
     * returns, so a lookup written without it does not match.
     */
    private const val logoBackgroundImage = " logo background image"
    private const val selectLanguage = "Select Language"
    private const val learnerId = "learner_id"
    private const val userId = "user_id"
    private const val reportType = "report_type"
    private const val userType= "user_type"
    private const val sauid = "sauid"
    private const val urole = "urole"
    private const val emailId= "email_id"
    private const val externalCertificateAllowed = "external_certificate_allowed"
    private const val allowLinemanagerToArchiveCertificate = "allow_linemanager_to_archive_certificate"
    private const val requestType = "request_type"
    private const val lineManager = "line_manager"
    private const val stack = "stack"
    private const val back = "back"
    private const val enableDisable = "enable_disable"
    private const val toDate = "to_date"
    private const val fromDate = "from_date"
    private const val andOr = "and_or"
    private const val approveReject = "approve_reject"
    private const val requestId = "request_id"
    private const val action = "action"
    private const val requestIds = "request_ids"
    private const val courseName = "course_name"
    private const val criteria = "criteria"
    private const val courseCategory = "course_category"
    private const val courseType = "course_type"
    private const val sessionName = "session_name"
    private const val learningAssetName = "learning_asset_name"
    private const val learningAssetType = "learning_asset_type"
    private const val completionStatus= "course_status"
    private const val certificateName = "certificate_name"
    private const val certificateNumber = "certificate_number"
    private const val issuedToDate ="issued_to_date"
    private const val issuedFromDate = "issued_from_date"
    private const val validityToDate = "validity_to_date"
    private const val validityFromDate = "validity_from_date"
    private const val sector = "sector"
    private const val chartId = "chart_id"
    private const val lStatus = "l_status"
    private const val tab = "tab"
    private const val badgeName = "badge_name"
    private const val courseCode = "course_code"
    private const val creditTo = "ceu_to"
    private const val creditFrom = "ceu_from"
    private const val durationFrom = "duration_from"
    private const val durationTo = "duration_to"
    private const val lineManagers = "l_manager"
    private const val startDateFrom = "start_date_from"
    private const val startDateTo = "start_date_to"
    private const val endDateFrom = "end_date_from"
    private const val endDateTo = "end_date_to"

    /**
     * A var, so any code can reassign it, and every later read anywhere in the app sees the new
     * text; it is shared mutable state rather than a constant.
     */
    var SLIDECOUNT = "slide_count"

    /**
     * Holds "start", the same text as START, while END_DATE holds "end".
     */
    const val START_DATE = "start"

    /**
     * Getter properties are not compile-time constants, so they cannot appear in annotation
     * arguments or const initializers; from Java this reads as
     * AppConstants.INSTANCE.getPICK_FILE().
     */
    val PICK_FILE: Int get() {
        return pickFileCode
    }

    val INBOX_FRAGMENT: String get() {
        return inboxFragment
    }

    val SENTBOX_FRAGMENT: String get() {
        return sentboxFragment
    }

    val QUERY_OPEN: String get() {
        return queryOpen
    }

    val POSITION: String get() {
        return position
    }

    val IS_ATTACHMENT_MANDATORY: String get() {
        return isAttachmentMandatory
    }


    val ASSET_LIST: String get() {
        return assetList
    }

    val COURSE_DETAIL_JSON: String get() {
        return courseDetailJson
    }

    val MODULE_DETAIL: String get() {
        return moduleDetail
    }

    val LOGO_BACKGROUND_IMAGE: String get() {
        return logoBackgroundImage
    }

    val SELECT_LANGUAGE: String get() {
        return selectLanguage
    }
    val LEARNER_ID: String get() {
        return learnerId
    }
    val USER_ID: String get() {
        return userId
    }

    val REPORT_TYPE: String get() {
        return reportType
    }
    val USER_TYPE: String get() {
        return userType
    }
    val SAUID: String get() {
        return sauid
    }
    val UROLE: String get() {
        return urole
    }
    val EMAILID: String get() {
        return emailId
    }

    val External_certificate_allowed: String get(){
        return externalCertificateAllowed
    }

    val Allow_linemanager_to_archive_certificate: String get(){
        return allowLinemanagerToArchiveCertificate
    }

    val REQUEST_TYPE: String get(){
        return requestType
    }

    val LINE_MANAGER: String get(){
        return lineManager
    }

    val STACK: String get(){
        return stack
    }

    val BACK: String get(){
        return back
    }

    val ENABELE_DISABLE: String get(){
        return enableDisable
    }

    /**
     * Its JVM getter is getTo_DATE. The lowercase to_DATE below would derive that same name, which
     * is why it is renamed with JvmName; it returns this property, so both give "to_date".
     */
    val To_DATE: String get(){
        return toDate
    }
    // Some screens spell it with a small "t".
    @get:JvmName("getToDateLowerCase")
    val to_DATE: String get() = To_DATE

    val FROM_DATE: String get(){
        return fromDate
    }

    /**
     * The name reads OR_AND, but the value is "and_or".
     */
    val OR_AND: String get(){
        return andOr
    }

    val APPROVE_REJECT: String get(){
        return approveReject
    }

    val REQUEST_ID: String get(){
        return requestId
    }

    val ACTION: String get(){
        return action
    }

    val REQUEST_IDS: String get(){
        return requestIds
    }

    val COURSE_NAME: String get(){return courseName}

    val CRITERIA: String get(){return criteria}

    val COURSE_CATEGORY: String get(){return courseCategory}

    val COURSE_TYPE: String get(){return courseType}

    val SESSION_NAME: String get(){return sessionName}

    /**
     * LOBJECT_TYPE and LOBJECT_NAME return the keys "learning_asset_type" and
     * "learning_asset_name".
     */
    val LOBJECT_TYPE: String get(){return learningAssetType}

    val LOBJECT_NAME: String get(){return learningAssetName}

    /**
     * Returns "course_status", the same text as COURSE_STATUS, so the two names address one key.
     */
    val COMPLETION_STATUS: String get(){return completionStatus}

    val CERTIFICATE_NAME: String get(){return certificateName}

    val CERTIFICATE_NUMBER: String get(){return certificateNumber}

    val ISSUED_TO_DATE: String get(){return issuedToDate}

    val ISSUED_FROM_DATE: String get(){return issuedFromDate}

    val VALIDITY_TO_DATE: String get(){return validityToDate}

    val VALIDITY_FROM_DATE: String get(){return validityFromDate}

    val SECTOR: String get(){return sector}

    val CHART_ID: String get(){return chartId}

    val L_STATUS: String get(){return lStatus}

    val TAB: String get(){return tab}

    val BADGE_NAME: String get(){return badgeName}

    val COURSE_CODE: String get(){return courseCode}

    /**
     * The credit bounds use the "ceu_" prefix in their values: "ceu_to" and "ceu_from".
     */
    val CREDIT_TO: String get(){return creditTo}

    val CREDIT_FROM: String get(){return creditFrom}

    val DURATION_FROM: String get(){return durationFrom}

    val DURATION_TO: String get(){return durationTo}

    /**
     * Gives "l_manager", a different key from LINE_MANAGER's "line_manager".
     */
    val LINE_MANAGERS: String get(){return lineManagers}

    val START_DATE_FROM: String get(){return startDateFrom}

    val START_DATE_TO: String get(){return startDateTo}

    val END_DATE_FROM: String get(){return endDateFrom}

    val END_DATE_TO: String get(){return endDateTo}




    /**
     * Not const, so its type is inferred as Double and Java reads it through a getter. Taken with
     * BYTES as one decimal megabyte, 5.0 stands for 5,000,000 bytes.
     */
    val UPLOAD_SIZE_LIMIT = 5.0
}
