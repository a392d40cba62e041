package com.prilatec.learninghub.utils

import android.content.Context
import android.graphics.Color
import android.util.Log
import androidx.preference.PreferenceManager

/**
 * Common function to perform the curd using common shared preference
 */

abstract class SharedPreferenceUtil {
    /**
     * Every accessor below except initialize uses sharedPreference with !!, so initialize must run
     * first or the call throws NullPointerException.
     */
    companion object {

        /**
         * Set once by initialize and shared by every caller in the process.
         */
        var sharedPreference: android.content.SharedPreferences? = null

        /**
         * Get the instance of shared preference
         */

        fun initialize(context: Context): android.content.SharedPreferences {

            // Only the first call loads the default preferences file; later calls return the
            // cached instance and ignore the Context they pass.
            if (sharedPreference == null) {
                sharedPreference = PreferenceManager.getDefaultSharedPreferences(context)
            }
            return sharedPreference!!
        }

        fun getExpertWorkFlowStatus(): String {
            // The "0" default covers a missing key, and the empty check also maps a stored "" to
            // "0", so callers never get an empty status.
            if (sharedPreference!!.getString(SharedPreferences.EXPERT_WORK_FLOW, "0")
                    .isNullOrEmpty()
            ) {
                return "0"
            }
            return sharedPreference!!.getString(SharedPreferences.EXPERT_WORK_FLOW, "0")!!

        }

        fun saveExpertWorkFlowStatus(value: String) {
            val editor = sharedPreference!!.edit()
            editor.putString(SharedPreferences.EXPERT_WORK_FLOW, value)
            // apply makes the value visible to getters in this process at once and writes it to
            // disk in the background.
            editor.apply()
        }

        /**
         * read a string key value
         */

        fun readString(key: String): String {
            // A missing key gives "", so an unset value and a saved empty string look the same.
            return sharedPreference!!.getString(key, "") ?: ""
        }

        /**
         * write a string key value
         */

        fun writeString(key: String, value: String?) {
            val editor = sharedPreference!!.edit()
            editor.putString(key, value)
            editor.apply()
        }

        // Property forms of the getters below, as most callers write them.
        @get:JvmName("baseUrlProperty")
        val baseUrl: String get() = getBaseUrl()
        @get:JvmName("brandColorProperty")
        val brandColor: Int get() = getBrandColor()
        @get:JvmName("usernameProperty")
        val username: String? get() = getUsername()
        @get:JvmName("userActivityIdProperty")
        val userActivityId: String get() = getUserActivityId()
        @get:JvmName("screenRecordingFlagProperty")
        val screenRecordingFlag: String? get() = getScreenRecordingFlag()
        @get:JvmName("expertWorkFlowStatusProperty")
        val expertWorkFlowStatus: String get() = getExpertWorkFlowStatus()
        @get:JvmName("isSSOURLProperty")
        val isSSOURL: Boolean get() = isSSOURL()
        @get:JvmName("isSSOLoggedInProperty")
        val isSSOLoggedIn: Boolean get() = isSSOLoggedIn()
        @get:JvmName("updatedDataMessageIndicationStatusProperty")
        val updatedDataMessageIndicationStatus: Boolean get() = getUpdatedDataMessageIndicationStatus()

        /**
         * Get the saved username
         */
        fun getUsername(): String? {
            // Returns "" when unset; the nullable type only mirrors getString.
            return sharedPreference!!.getString(SharedPreferences.USERNAME, "")
        }

        /**
         * Save The getUsername in Shared Pref
         */

        fun saveUserName(username: String) {
            val editor = sharedPreference!!.edit()
            editor.putString(SharedPreferences.USERNAME, username)
            editor.apply()
        }

        /**
         * Get Security Key
         */

        fun getSecretKey(): String? {
            return sharedPreference!!.getString(SharedPreferences.ENCRYPTION_KEY, "")
        }


        /**
         * Get User activity id
         */
        fun getUserActivityId(): String {
            // The !! relies on the non-null "" default, which is returned when the id was never
            // saved.
            return sharedPreference!!.getString(SharedPreferences.USER_ACTIVITY_ID, "")!!
        }

        /**
         * Save User activity id
         */

        fun saveUserActivityId(id: String) {
            val editor = sharedPreference!!.edit()
            editor.putString(SharedPreferences.USER_ACTIVITY_ID, id)
            editor.apply()
        }

        /**
         * Save Security Key
         */

        fun saveEncryptionKey(encodedKey: String?) {
            val editor = sharedPreference!!.edit()
            // A null encodedKey removes the key rather than storing a value, so getSecretKey then
            // returns "".
            editor.putString(SharedPreferences.ENCRYPTION_KEY, encodedKey)
            editor.apply()
        }

        /**
         * Get the screen recording flag
         */
        fun getScreenRecordingFlag(): String? {
            // This literal key is not in SharedPreferences; the saver below must use the same
            // string.
            return sharedPreference!!.getString("screen_recording_flag", "")
        }

        /**
         * Save the screen recording flag
         */
        fun saveScreenRecordingFlag(key: String) {

            val editor = sharedPreference!!.edit()
            editor.putString("screen_recording_flag", key)
            editor.apply()
        }

        /**
         * Get the knowledge repository flag
         */
        fun getKnowledgeRepositoryFlag(): String? {
            // Reads as "0" until a flag is saved.
            return sharedPreference!!.getString(SharedPreferences.KNOWLEDGE_REPOSITORY, "0")
        }

        /**
         * Save the knowledge repository flag
         */
        fun saveKnowledgeRepositoryFlag(knowledgeRepository: String) {
            val editor = sharedPreference!!.edit()
            editor.putString(SharedPreferences.KNOWLEDGE_REPOSITORY, knowledgeRepository)
            editor.apply()
        }

        /**
         * Save the Updated Data Message Indication
         */
        fun saveUpdatedDataMessageIndicationStatus(key: Boolean) {
            val editor = sharedPreference!!.edit()
            editor.putBoolean(SharedPreferences.UPDATED_DATA_MESSAGE_STATUS, key)
            editor.apply()
        }

        /**
         * Fetch the Updated Data Message Indication
         */
        fun getUpdatedDataMessageIndicationStatus(): Boolean {
            return sharedPreference!!.getBoolean(
                SharedPreferences.UPDATED_DATA_MESSAGE_STATUS,
                false
            )
        }

        /**
         * write a integer key value
         */

        fun writeInt(key: String, value: Int) {
            val editor = sharedPreference!!.edit()
            editor.putInt(key, value)
            editor.apply()
        }

        /**
         * get a integer key value
         */

        fun getInt(key: String): Int {
            // A missing key reads as 0, the same as a stored 0.
            return sharedPreference!!.getInt(key, 0)
        }

        /**
         * Get Brand color
         * */
        fun getBrandColor(): Int {
            // Falls back to a fixed default color when no brand color has been stored.
            return sharedPreference!!.getInt(
                SharedPreferences.BRAND_COLOR,
                Color.parseColor("#FD0C0C")
            )
        }

        /**
         * set a boolean key value
         */

        fun setBool(key: String, value: Boolean) {
            val editor = sharedPreference!!.edit()
            editor.putBoolean(key, value)
            editor.apply()
        }

        /**
         * get a boolean key value
         */

        fun getBool(key: String): Boolean {
            return sharedPreference!!.getBoolean(key, false)
        }


        /**
         * Set User logged in status for SSO
         */
        fun saveSSOLoginStatus(key: Boolean) {
            Log.e("SSO Key=", key.toString())
            val editor = sharedPreference!!.edit()
            // The key contains spaces and is matched exactly; isSSOLoggedIn must use the same
            // literal.
            editor.putBoolean("IS SSO ENABLED", key)
            editor.apply()
        }

        /**
         * Get User logged in status for SSO
         */
        fun isSSOLoggedIn(): Boolean {
            return sharedPreference!!.getBoolean("IS SSO ENABLED", false)
        }

        /**
         * Get selected tab value
         */
        fun getSelectedTab(): String? {
            return sharedPreference!!.getString("selected_tab", "")
        }

        /**
         * Save selected tab value
         */
        fun saveSelectedTab(key: String) {
            val editor = sharedPreference!!.edit()
            editor.putString("selected_tab", key)
            editor.apply()
        }

        /**
         * Set whether SSO need to be performed using SSO URL or the mobile app
         */
        fun saveSSOURLStatus(key: Boolean) {
            Log.e("SSO Key=", key.toString())
            val editor = sharedPreference!!.edit()
            // Shares the literal "sso url" with isSSOURL; the two must stay identical.
            editor.putBoolean("sso url", key)
            editor.apply()
        }

        /**
         * Get whether SSO need to be performed using SSO URL or the mobile app
         */
        fun isSSOURL(): Boolean {
            return sharedPreference!!.getBoolean("sso url", false)
        }

        /**
         * Save sort key for Catalog
         */
        fun saveCatalogSortKey(key: String) {
            val editor = sharedPreference!!.edit()
            editor.putString("catalog sort key", key)
            editor.apply()
        }

        /**
         * Get sort key for Catalog
         */
        fun getCatalogSortKey(): String? {
            return sharedPreference!!.getString("catalog sort key", "")
        }

        /**
         * Save sort key for courses
         */
        fun saveCoursesSortKey(key: String) {
            val editor = sharedPreference!!.edit()
            editor.putString("courses sort key", key)
            editor.apply()
        }

        /**
         * Get sort key for courses
         */
        fun getCoursesSortKey(): String? {
            return sharedPreference!!.getString("courses sort key", "")
        }

        /**
         * Save sort key for Knowledge_Repo
         */
        fun saveKnowledgeRepoSortKey(key: String) {
            val editor = sharedPreference!!.edit()
            editor.putString("knowledge repo sort key", key)
            editor.apply()
        }

        /**
         * Get sort key for Knowledge_Repo
         */
        fun getKnowledgeRepoSortKey(): String? {
            // Defaults to "1", unlike the catalog and course sort keys, which default to "".
            return sharedPreference!!.getString("knowledge repo sort key", "1")
        }

        /**
         * Save Base_URL
         */
        fun saveBaseUrl(key: String) {
            val editor = sharedPreference!!.edit()
            editor.putString(SharedPreferences.BASE_URL, key)
            editor.apply()
        }

        /**
         * Get Base_URL
         */
        fun getBaseUrl(): String {
            // The !! relies on the "" default, so an unset base URL comes back as "".
            return sharedPreference!!.getString(SharedPreferences.BASE_URL, "")!!
        }

        /**
         * Save Login background image
         */
        fun saveLoginBackground(key: String) {
            val editor = sharedPreference!!.edit()
            editor.putString(SharedPreferences.LOGIN_BACKGROUND_IMAGE, key)
            editor.apply()
        }

        /**
         * Get Login background image
         */
        fun getLoginBackground(): String? {
            return sharedPreference!!.getString(SharedPreferences.LOGIN_BACKGROUND_IMAGE, "")
        }

        /**
         * Save whether user is recently logged in or not
         */
        fun saveUserRecentlyLoggedInStatus(value: Boolean) {
            val editor = sharedPreference!!.edit()
            editor.putBoolean("is recently logged in", value)
            editor.apply()
        }

        /**
         * Get User recently logged in status
         */
        fun isRecentlyLoggedIn(): Boolean {
            return sharedPreference!!.getBoolean("is recently logged in", false)
        }

        /**
         * Get Upload Size
         */
        fun getUploadSize(): String {
            // Stored as a string with a "0" default; callers must parse it themselves.
            return sharedPreference!!.getString(SharedPreferences.UPLOAD_SIZE, "0")!!
        }

        /**
         * Get theme mode
         */
        fun getThemeMode(): String? {
            // Reads as "light_mode" until saveThemeMode is called.
            return sharedPreference!!.getString("theme_mode", "light_mode")
        }

        /**
         * Save theme mode
         */
        fun saveThemeMode(key: String) {
            val editor = sharedPreference!!.edit()
            editor.putString("theme_mode", key)
            editor.apply()
        }

        /**
         * Get portal url
         */
        fun getPortalURL(): String? {
            return sharedPreference!!.getString("portal_url", "")
        }

        /**
         * Save portal url
         */
        fun savePortal(key: String) {
            val editor = sharedPreference!!.edit()
            editor.putString("portal_url", key)
            // Also overwrites BASE_URL in the same apply, so getBaseUrl returns this portal value
            // until saveBaseUrl changes it.
            editor.putString(SharedPreferences.BASE_URL, key)
            editor.apply()
        }

        /**
         * Save the setup credits
         */
        fun saveSetupCredits(setupCredits: String) {
            val editor = sharedPreference!!.edit()
            editor.putString(SharedPreferences.SETUP_CREDIT, setupCredits)
            editor.apply()
        }

        /**
         * Fetch the setup credits
         */
        fun getSetupCredits(): String? {
            // Reads as "1" until credits are saved.
            return sharedPreference!!.getString(SharedPreferences.SETUP_CREDIT, "1")
        }

        fun clear() {
            sharedPreference!!.edit().clear().apply()
        }

        /**
         * remove key
         */
        fun remove(key: String) {
            println("######## Removed Called ########")
            val editor = sharedPreference!!.edit()
            // Removing a key that is not stored leaves the file unchanged.
            editor.remove(key)
            editor.apply()
        }

        fun getDateFormat(defaultFormat: String): String {
            // Returns the caller's defaultFormat when none is saved; the !! holds because that
            // default is non-null.
            return sharedPreference!!.getString(SharedPreferences.DATE_fORMAT, defaultFormat)!!

        }

        /**
         * Save Selected label id
         */
        fun saveSelectedIDForLabels(selectedId: String) {
            val editor = sharedPreference!!.edit()
            editor.putString(SharedPreferences.SELECTED_ID_FOR_LABEL, selectedId)
            editor.apply()
        }

        /**
         * Get Selected label id
         */
        fun getSelectedIDForLabels(): String? {
            // Reads as "0" until a label id is saved.
            return sharedPreference!!.getString(SharedPreferences.SELECTED_ID_FOR_LABEL, "0")
        }

        /**
         * Save whether user wants to make session name optional or not
         */
        fun saveSessionNameOptionalFlag(wantSessionNameOptional: String) {
            val editor = sharedPreference!!.edit()
            editor.putString(SharedPreferences.IS_SESSION_NAME_OPTIONAL, wantSessionNameOptional)
            editor.apply()
        }

        /**
         * Get Is session name optional flag
         */
        fun getSessionNameOptionalFlag(): String? {
            // Reads as "0" until the flag is saved.
            return sharedPreference!!.getString(SharedPreferences.IS_SESSION_NAME_OPTIONAL, "0")
        }


        /**
         * Save the Updated Progress Data Message Indication
         */
        fun saveUpdatedProgressDataMessageIndicationStatus(key: Boolean) {
            val editor = sharedPreference!!.edit()
            editor.putBoolean(SharedPreferences.UPDATED_PROGRESS_DATA_MESSAGE_STATUS, key)
            editor.apply()
        }

        /**
         * Fetch the Updated Progress Data Message Indication
         */
        fun getUpdatedProgressDataMessageIndicationStatus(): Boolean {
            return sharedPreference!!.getBoolean(
                SharedPreferences.UPDATED_PROGRESS_DATA_MESSAGE_STATUS,
                false
            )
        }
    }
}
