/*
 * Gson model for two column preference strings.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

/**
 * The two fields read the user's column_prefs_course key and the admin_default_column_pref_course
 * key.
 */
class Data(
    @SerializedName("column_prefs_course") var columnPrefCourse: String,
    @SerializedName("admin_default_column_pref_course") var adminDefaultColumnPrefCourse: String
)
