/*
 * Gives one key string for each value kept in the app's default preference store, so writers and
 * readers such as SharedPreferenceUtil agree on its name. The object shares its simple name with
 * Android's SharedPreferences interface, so code in this package that needs the interface spells
 * it out in full.
 */
package com.prilatec.learninghub.utils

/**
 * This file contains the constants used for the shared preferencds keys.
 */

object SharedPreferences {
    /**
     * Written by saveBaseUrl and also by savePortal, which stores its value here and under
     * "portal_url" in one edit.
     */
    const val BASE_URL = "base_url"
    const val ACCESS_TOKEN = "access_token"
    const val REFRESH_TOKEN = "refresh_token"
    const val TOKEN_TYPE = "token_type"
    const val EXPIRE_IN = "expire_in"
    const val USERNAME = "username"
    const val USERID = "userId"
    const val LOGGED_IN = "logged_in"
    const val PASSWORD = "password"
    const val USER_ROLE = "user_role"
    const val DEVICE_ID = "device_id"
    const val SELECTED_LANGUAGE = "selected_language"
    const val LANGUAGE_ID = "language_id"
    const val UNREAD_COUNT = "unreadCount"
    const val DEVICETOKEN = "deviceToken"
    const val PRIMARY_KEY = "primary_key"
    const val USER_TYPE = "user_type"
    const val USER_FULL_NAME = "user_name"
    const val UPLOAD_SIZE = "uploadSize"
    const val CLASSROOM_COLOR = "classroom_color"
    const val WEBINAR_COLOR = "webinar_color"
    const val ELEARNING_COLOR = "elearning_color"
    /**
     * Holds an Int colour; getBrandColor falls back to a colour parsed from a fixed hex string.
     */
    const val BRAND_COLOR = "brand_color"
    const val BRAND_TEXT_COLOR = "brand_text_color"
    const val BRAND_LOGO = "brand_logo"
    const val LABEL_MAP = "label_map"
    const val REPORT_TYPE = "report_type"
    const val ANNOUNCEMENT_COUNT = "announcement_count"
    const val REPORT_COUNT = "report_count"
    const val LEARNING_PATH_COLOR = "learning path color"
    const val SECRET_KEY = "secret_key"
    const val SECRET_ID = "secret_id"
    const val CATALOG_SEARCH_PARAMS = "catalog_search_params"
    const val COURSE_SEARCH_PARAMS = "course_search_params"
    const val MYTEAM_SEARCH_PARAMS = "myteam_search_params"
    const val CATLOG_MYCOURSE_VIEW = "catlog_mycourse_view"
    const val MYCOURSE_SORTING_VIEW = "mycourse_sorting_view"
    const val REPORT_SEARCH_PARAMS = "reportfilter_search_params"
    /**
     * Keys may contain spaces; a reader must match each one character for character.
     */
    const val LOGIN_BACKGROUND_IMAGE = "login background image"
    const val DATE_fORMAT = "date_format"
    const val SELECTED_ID_FOR_LABEL = "selected id for label"
    const val IS_SESSION_NAME_OPTIONAL = "is_session_name_optional"
    const val UPDATED_DATA_MESSAGE_STATUS = "updated_data_message_status"
    const val UPDATED_PROGRESS_DATA_MESSAGE_STATUS = "updated_progress_data_message_status"
    /**
     * getExpertWorkFlowStatus turns a missing or empty value into "0".
     */
    const val EXPERT_WORK_FLOW = "expert_work_flow"

    const val ENCRYPTION_KEY = "encryption key"

    const val USER_ACTIVITY_ID = "user activity id"

    //Setup credits
    const val SETUP_CREDIT = "setup_credits"

    /**
     * getKnowledgeRepositoryFlag reads this with "0" as the default.
     */
    const val KNOWLEDGE_REPOSITORY = "knowledge_repository"
}
