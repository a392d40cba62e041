/*
 * Fetches report lists and report filter custom fields from the server with POST requests and
 * exposes each result as LiveData, falling back to a locally cached copy when a request fails.
 * Each public method builds its URL from the stored base URL plus an endpoint path and returns an
 * empty MutableLiveData at once. The response listener fills that LiveData later. On success it
 * parses the body with Gson, publishes it and stores the raw JSON through RealmDb, keyed by model
 * class. On error it publishes the cached object of that class instead. Two pairs of endpoints
 * share a model class, so the in-memory cachedBy map records which endpoint last wrote each shared
 * class, and readCachedDataOf uses it to hold back data the other endpoint wrote.
 */
package com.prilatec.learninghub.reports.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.prilatec.learninghub.models.reports.CertificateUsersReportList
import com.prilatec.learninghub.models.reports.CourseUsersCustomFields
import com.prilatec.learninghub.models.reports.CourseUsersReportList
import com.prilatec.learninghub.models.reports.LearningObjectCustomFields
import com.prilatec.learninghub.models.reports.LearningoBjectReportList
import com.prilatec.learninghub.models.reports.ReportsList
import com.prilatec.learninghub.models.reports.UserBadgesCustomFields
import com.prilatec.learninghub.models.reports.UserBadgesReportList
import com.prilatec.learninghub.models.reports.UserCertificateReportList
import com.prilatec.learninghub.models.reports.UserCourseReportFields
import com.prilatec.learninghub.models.reports.UserCourseReports
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.GsonBuilder

import org.json.JSONObject

/**
 * The private constructor leaves getInstance as the only way to get an instance, so every caller
 * shares one cachedBy map.
 */
class ReportsRepositories private constructor() {

    /**
     * Reads the cached object for the given model class through a fresh RealmDb. Only the class
     * selects the entry; which endpoint produced it is not considered. The result is nullable, and
     * the error handlers publish a null as it is.
     */
    private fun <T> readCachedData(claz: Class<T>): T? {
        val realm = RealmDb()
        return realm.readRealmData(claz)
    }

    /**
     * Saves the unparsed response string through a fresh RealmDb under the given class, so a later
     * readCachedData of that class can return it.
     */
    private fun <T> writeCachedData(json: String, clazz: Class<T>) {
        val realm = RealmDb()
        return realm.saveApiResponse(json, clazz)
    }

    /** Endpoint name whose response was last cached for a model class shared by two endpoints. */
    private val cachedBy = HashMap<Class<*>, String>()

    /**
     * Class-keyed read that checks ownership: if no endpoint is recorded for the class, or the
     * recorded one equals name, it delegates to readCachedData; otherwise it returns null.
     * Example: after getCustomFieldsCourseUsersList succeeds, CourseUsersCustomFields maps to
     * /api/course_users_filter_custom_fields, so a failing /api/view_certification_users call gets
     * null rather than the other endpoint's fields.
     */
    private fun <T> readCachedDataOf(name: String, claz: Class<T>): T? {
        // cachedBy starts empty with each instance, so until a shared-class request succeeds the
        // owner is null and whatever RealmDb holds is returned.
        val owner = cachedBy[claz]
        return if (owner == null || owner == name) readCachedData(claz) else null
    }

    /**
     * Posts body to the certification users report endpoint. The returned LiveData has no value
     * until the listener fires, so callers must observe it rather than read value straight after
     * the call.
     */
    fun getCertificateUserReportList(body: JSONObject): LiveData<CertificateUsersReportList> {
        val result = MutableLiveData<CertificateUsersReportList>()
        val NAME = "/api/certification_users_reports"
        val URL = SharedPreferenceUtil.getBaseUrl() + NAME
        // The trailing null and true arguments are passed the same way in every method except
        // getUserCoursesReportList. Their effect is decided inside WebServicesHelper.
        WebServicesHelper.sendPostRequest(URL, null, body,
            object : WebServicesHelper.ResponseListener {
                // A failure publishes the last cached CertificateUsersReportList, or null if none
                // was saved. errorMessage itself is not passed on to observers.
                override fun onError(errorMessage: String) {
                    // Assigning value uses LiveData.setValue, which must run on the main thread,
                    // so this relies on the listener being called there.
                    result.value = readCachedData(CertificateUsersReportList::class.java)
                }

                override fun onSuccess(response: String) {
                    val gson = GsonBuilder().create()
                    // Parsing comes before caching. If Gson throws on malformed JSON, neither the
                    // LiveData nor the cache is updated, so the previous good copy stays available
                    // to the error path.
                    val list = gson.fromJson(response, CertificateUsersReportList::class.java)
                    result.value = list
                    writeCachedData(response, CertificateUsersReportList::class.java)
                }
            }, null, true)
        return result
    }

    fun getCourseUserReportList(body: JSONObject): LiveData<CourseUsersReportList> {
        val result = MutableLiveData<CourseUsersReportList>()
        val NAME = "/api/course_users_reports"
        val URL = SharedPreferenceUtil.getBaseUrl() + NAME
        WebServicesHelper.sendPostRequest(URL, null, body,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    result.value = readCachedData(CourseUsersReportList::class.java)
                }

                override fun onSuccess(response: String) {
                    val gson = GsonBuilder().create()
                    val list = gson.fromJson(response, CourseUsersReportList::class.java)
                    result.value = list
                    writeCachedData(response, CourseUsersReportList::class.java)
                }
            }, null, true)
        return result
    }

    /**
     * Same fetch, parse and cache flow. UserBadgesCustomFields is written by no other method here,
     * so reading the cache by class alone cannot return another endpoint's data.
     */
    fun getCustomFieldUserBadgesList(body: JSONObject): LiveData<UserBadgesCustomFields> {
        val result = MutableLiveData<UserBadgesCustomFields>()
        val NAME = "/api/user_badges_filter_custom_fields"
        val URL = SharedPreferenceUtil.getBaseUrl() + NAME

        WebServicesHelper.sendPostRequest(URL, null, body,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    result.value = readCachedData(UserBadgesCustomFields::class.java)
                }

                override fun onSuccess(response: String) {
                    val gson = GsonBuilder().create()
                    val list = gson.fromJson(response, UserBadgesCustomFields::class.java)
                    result.value = list
                    writeCachedData(response, UserBadgesCustomFields::class.java)
                }
            }, null, true)
        return result
    }

    /**
     * This shares CourseUsersCustomFields with getCustomFieldsCourseUsersList. The cache is read
     * by class only, so an error here returns it only when the other endpoint is not known to
     * have written it last.
     */
    fun getCustomFieldsCertificateUsersList(body: JSONObject): LiveData<CourseUsersCustomFields> {
        // Its cache read on error goes through readCachedDataOf with this method's own NAME.
        val result = MutableLiveData<CourseUsersCustomFields>()
        val NAME = "/api/view_certification_users"
        val URL = SharedPreferenceUtil.getBaseUrl() + NAME
        WebServicesHelper.sendPostRequest(URL, null, body,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    // NAME is a local captured by the listener, so it is the same string that
                    // onSuccess stores as owner. A match, or no recorded owner, returns the cache.
                    result.value = readCachedDataOf(NAME, CourseUsersCustomFields::class.java)
                }

                override fun onSuccess(response: String) {
                    val gson = GsonBuilder().create()
                    val list = gson.fromJson(response, CourseUsersCustomFields::class.java)
                    result.value = list
                    writeCachedData(response, CourseUsersCustomFields::class.java)
                    // Recorded only after a successful parse and write, so a failed parse leaves
                    // the previous owner in place.
                    cachedBy[CourseUsersCustomFields::class.java] = NAME
                }
            }, null, true)
        return result
    }

    /**
     * Returns the same model type as getCustomFieldsCertificateUsersList, and both write the same
     * class-keyed cache entry.
     */
    fun getCustomFieldsCourseUsersList(body: JSONObject): LiveData<CourseUsersCustomFields> {
        val result = MutableLiveData<CourseUsersCustomFields>()
        val NAME = "/api/course_users_filter_custom_fields"
        val URL = SharedPreferenceUtil.getBaseUrl() + NAME
        WebServicesHelper.sendPostRequest(URL, null, body,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    result.value = readCachedData(CourseUsersCustomFields::class.java)
                }

                override fun onSuccess(response: String) {
                    val gson = GsonBuilder().create()
                    val list = gson.fromJson(response, CourseUsersCustomFields::class.java)
                    result.value = list
                    writeCachedData(response, CourseUsersCustomFields::class.java)
                    // Claiming ownership here makes a later error in
                    // getCustomFieldsCertificateUsersList return null instead of these course-user
                    // fields.
                    cachedBy[CourseUsersCustomFields::class.java] = NAME
                }
            }, null, true)
        return result
    }

    /**
     * Shares LearningObjectCustomFields with getCustomFieldsUserCertificateList, so the two write
     * one class-keyed cache entry.
     */
    fun getCustomFieldsLearningObjectList(body: JSONObject): LiveData<LearningObjectCustomFields> {
        val result = MutableLiveData<LearningObjectCustomFields>()
        val NAME = "/api/learning_object_filter_custom_fields"
        val URL = SharedPreferenceUtil.getBaseUrl() + NAME
        WebServicesHelper.sendPostRequest(URL, null, body,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    result.value = readCachedData(LearningObjectCustomFields::class.java)
                }

                override fun onSuccess(response: String) {
                    val gson = GsonBuilder().create()
                    val list = gson.fromJson(response, LearningObjectCustomFields::class.java)
                    result.value = list
                    writeCachedData(response, LearningObjectCustomFields::class.java)
                    // Records this endpoint as owner, so the ownership check in
                    // getCustomFieldsUserCertificateList's error path returns null instead of
                    // these fields.
                    cachedBy[LearningObjectCustomFields::class.java] = NAME
                }
            }, null, true)
        return result
    }

    /**
     * This uses LearningObjectCustomFields, like getCustomFieldsLearningObjectList. Its error
     * fallback reads the same cached class only when the other request is not known to have
     * written it last.
     */
    fun getCustomFieldsUserCertificateList(body: JSONObject): LiveData<LearningObjectCustomFields> {
        val result = MutableLiveData<LearningObjectCustomFields>()
        val NAME = "/api/user_certification_filter_custom_fields"
        val URL = SharedPreferenceUtil.getBaseUrl() + NAME
        WebServicesHelper.sendPostRequest(URL, null, body,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    // If this endpoint was the last to write the class, or no write is recorded,
                    // the cache is returned. If getCustomFieldsLearningObjectList wrote last, the
                    // result is null.
                    result.value = readCachedDataOf(NAME, LearningObjectCustomFields::class.java)
                }

                override fun onSuccess(response: String) {
                    val gson = GsonBuilder().create()
                    val list = gson.fromJson(response, LearningObjectCustomFields::class.java)
                    result.value = list
                    writeCachedData(response, LearningObjectCustomFields::class.java)
                    // The write and the ownership update come after the parse, so both are skipped
                    // when Gson rejects the response.
                    cachedBy[LearningObjectCustomFields::class.java] = NAME
                }
            }, null, true)
        return result
    }

    /**
     * LearningoBjectReportList has a single writer in this repository, so its cache entry needs no
     * ownership check.
     */
    fun getLearningObjectReportList(body: JSONObject): LiveData<LearningoBjectReportList> {
        val result = MutableLiveData<LearningoBjectReportList>()
        val NAME = "/api/user_learning_object_material_reports"
        val URL = SharedPreferenceUtil.getBaseUrl() + NAME
        WebServicesHelper.sendPostRequest(URL, null, body,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    result.value = readCachedData(LearningoBjectReportList::class.java)
                }

                override fun onSuccess(response: String) {
                    val gson = GsonBuilder().create()
                    val list = gson.fromJson(response, LearningoBjectReportList::class.java)
                    result.value = list
                    writeCachedData(response, LearningoBjectReportList::class.java)
                }
            }, null, true)
        return result
    }

    /**
     * Lists the available reports. It follows the same pattern, and its cache entry under
     * ReportsList has no other writer here.
     */
    fun getReportList(body: JSONObject): LiveData<ReportsList> {
        val result = MutableLiveData<ReportsList>()
        val NAME = "/api/reports"
        val URL = SharedPreferenceUtil.getBaseUrl() + NAME
        WebServicesHelper.sendPostRequest(URL, null, body,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    result.value = readCachedData(ReportsList::class.java)
                }

                override fun onSuccess(response: String) {
                    val gson = GsonBuilder().create()
                    val list = gson.fromJson(response, ReportsList::class.java)
                    result.value = list
                    writeCachedData(response, ReportsList::class.java)
                }
            }, null, true)
        return result
    }

    /**
     * User badge report rows, cached by UserBadgesReportList with this method as the only writer.
     */
    fun getUserBadgesReportList(body: JSONObject): LiveData<UserBadgesReportList> {
        val result = MutableLiveData<UserBadgesReportList>()
        val NAME = "/api/user_badges_reports"
        val URL = SharedPreferenceUtil.getBaseUrl() + NAME
        WebServicesHelper.sendPostRequest(URL, null, body,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    result.value = readCachedData(UserBadgesReportList::class.java)
                }

                override fun onSuccess(response: String) {
                    val gson = GsonBuilder().create()
                    val list = gson.fromJson(response, UserBadgesReportList::class.java)
                    result.value = list
                    writeCachedData(response, UserBadgesReportList::class.java)

                }
            }, null, true)
        return result
    }

    /**
     * User certification report rows. On error the cached UserCertificateReportList is published,
     * or null if none was saved.
     */
    fun getUserCertificateReportList(body: JSONObject): LiveData<UserCertificateReportList> {
        val result = MutableLiveData<UserCertificateReportList>()
        val NAME = "/api/user_certification_reports"
        val URL = SharedPreferenceUtil.getBaseUrl() + NAME
        WebServicesHelper.sendPostRequest(URL, null, body,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    result.value = readCachedData(UserCertificateReportList::class.java)
                }

                override fun onSuccess(response: String) {
                    val gson = GsonBuilder().create()
                    val list = gson.fromJson(response, UserCertificateReportList::class.java)
                    result.value = list
                    writeCachedData(response, UserCertificateReportList::class.java)

                }
            }, null, true)
        return result
    }

    /**
     * Fetches custom fields for user course reports. UserCourseReportFields is cached by class,
     * with this method as the only writer.
     */
    fun getUserCoursesCustomFieldsList(body: JSONObject): LiveData<UserCourseReportFields> {
        val result = MutableLiveData<UserCourseReportFields>()
        val NAME = "/api/get_custom_fields"
        val URL = SharedPreferenceUtil.getBaseUrl() + NAME
        WebServicesHelper.sendPostRequest(URL, null, body,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    result.value = readCachedData(UserCourseReportFields::class.java)
                }

                override fun onSuccess(response: String) {
                    val gson = GsonBuilder().create()
                    val list = gson.fromJson(response, UserCourseReportFields::class.java)
                    result.value = list
                    writeCachedData(response, UserCourseReportFields::class.java)
                }
            }, null, true)
        return result
    }

    /**
     * Takes a string map rather than a JSONObject, so the request is built differently from the
     * other methods.
     */
    fun getUserCoursesReportList(body: HashMap<String, String> ): LiveData<UserCourseReports> {
        val result = MutableLiveData<UserCourseReports>()
        val NAME = "/api/user_courses_reports_app"
        val URL = SharedPreferenceUtil.getBaseUrl() + NAME
        // The JSONObject slot is null here, and body goes in the fifth argument instead. How
        // WebServicesHelper encodes the map is decided there.
        WebServicesHelper.sendPostRequest(URL, null, null ,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    // On failure the cached UserCourseReports is published, so observers may get
                    // stale data or null without being told the request failed.
                    result.value = readCachedData(UserCourseReports::class.java)
                }

                override fun onSuccess(response: String) {
                    val gson = GsonBuilder().create()
                    val list = gson.fromJson(response, UserCourseReports::class.java)
                    result.value = list
                    writeCachedData(response, UserCourseReports::class.java)
                }
            }, body, true)
        return result
    }

    companion object {
        private var instance: ReportsRepositories? = null

        @Synchronized
        fun getInstance(): ReportsRepositories {
            if (instance == null) {
                if (instance == null) {
                    instance = ReportsRepositories()
                }
            }
            // instance is assigned whenever it was null and is never reset, so the non-null
            // assertion holds once the block above has run.
            return instance!!
        }
    }
}
