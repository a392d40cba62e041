/*
 * Holds a user profile read from JSON by Gson, with each field bound to its key by
 * @SerializedName. The fields are mutable properties with no logic, so callers parse and check the
 * values themselves. Most fields are nullable and stay null when their key is absent.
 */
package com.prilatec.learninghub.models.userprofile

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The implicit no-arg constructor runs the field initializers before Gson sets any keys.
 */
class UserProfile {
    /**
     * Boolean? has three states: true, false, or null when the key is missing.
     */
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("user_name")
    @Expose
    var userName: String? = null

    @SerializedName("enable_catalog")
    @Expose
    var enable_catalog: String? = null

    @SerializedName("profile_photo")
    @Expose
    var profilePhoto: String? = null

    @SerializedName("landing_page_admin")
    @Expose
    var landing_page_admin: String? = null

    @SerializedName("dateformat")
    @Expose
    var dateformat: String? = null

    @SerializedName("time_zone")
    @Expose
    var timeZone: String? = null

    /**
     * Counts arrive as strings; parse them before doing arithmetic and allow for null or
     * non-numeric text.
     */
    @SerializedName("msg_unread_count")
    @Expose
    var msgUnreadCount: String? = null

    @SerializedName("announcement_count")
    @Expose
    var announcementCount: String? = null

    @SerializedName("want_to_see_passport")
    @Expose
    var seePassport: String? = null

    @SerializedName("file_size")
    @Expose
    var fileSize: String? = null

    @SerializedName("user_id")
    @Expose
    var userId: String? = null

    @SerializedName("expert_workflow")
    @Expose
    var expertWorkflow: String? = null

    /**
     * This field is non-null with a default of "0", so an absent key leaves "0" rather than null.
     */
    @SerializedName("want_session_name_optional")
    @Expose
    var wantSessionNameOptional: String = "0"

    /**
     * This field follows the same default rule as wantSessionNameOptional.
     */
    @SerializedName("knowledge_repository")
    @Expose
    var knowledgeRepository: String = "0"

    @SerializedName("catlog_mycourse_view")
    @Expose
    var catlogMycourseview: String? = null

    @SerializedName("mycourse_sorting_view")
    @Expose
    var mycourseSortingView: String? = null

    @SerializedName("user_type")
    @Expose
    var userType: String? = null
}
