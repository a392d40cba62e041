package com.prilatec.learninghub.courserequest.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.courserequest.CourseApproveRejectDetail
import com.prilatec.learninghub.models.courserequest.CourseRequest
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.GsonBuilder
import org.json.JSONObject

/**
 * The constructor is private; get the single instance through getInstance().
 */
class CourseRequestRepository private constructor() {

    /* Read Cached Data */
    private fun <T> readCachedData(claz: Class<T>): T? {
        /* Fetch Data from Realm */
        return RealmDb().readRealmData(claz)
    }

    /* Cache Data in Realm */
    private fun <T> cacheApiResponse(json: String, clazz: Class<T>) {
        /* Cache JSON Data to Realm */
        val realm = RealmDb()
        // Stores the raw JSON with the model class so a failed call can fall back to it.
        realm.saveApiResponse(json, clazz)
    }

    /* API to fetch Course Request List */
    fun getCourseRequestList(body: JSONObject): LiveData<CourseRequest> {
        /* Wrap response in LiveData */
        val liveData: MutableLiveData<CourseRequest> = MutableLiveData()

        /* API Call to fetch Course Requests */
        WebServicesHelper.sendPostRequest("${SharedPreferenceUtil.getBaseUrl()}/api/course_request",
            null, body, object : WebServicesHelper.ResponseListener {
                // LiveData.value must be set on the main thread. The data is published before it
                // is cached, so observers get it first.
                override fun onSuccess(response: String) {
                    /* Initialize GSON */
                    val gson = GsonBuilder().create()
                    /* Get Response Data */
                    val data = gson.fromJson(
                        response,
                        CourseRequest::class.java
                    )
                    /* Publish Data */
                    liveData.value = data
                    /* Cache API Response */
                    cacheApiResponse(response, CourseRequest::class.java)
                }

                // Falls back to the last cached CourseRequest. If nothing was cached this
                // publishes null, so observers must handle null.
                override fun onError(errorMessage: String) {
                    /* Read Cached Data */
                    liveData.value = readCachedData(CourseRequest::class.java)
                }
            }, null, true, null, null)
        /* Return API Response Data */
        return liveData
    }

    /* API To Update Course Request */
    fun updateCourseApproveReject(body: JSONObject): LiveData<CourseApproveRejectDetail> {
        /* Wrap response in LiveData */
        val liveData: MutableLiveData<CourseApproveRejectDetail> = MutableLiveData()

        /* Get Course Request Update */
        WebServicesHelper.sendPostRequest("${SharedPreferenceUtil.getBaseUrl()}/api/update_course_request",
            null, body, object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    /* Initialize GSON */
                    val gson = GsonBuilder().create()
                    /* Get Response Data */
                    val data = gson.fromJson(
                        response,
                        CourseApproveRejectDetail::class.java
                    )
                    /* Publish Data */
                    liveData.value = data
                    /* Cache API Response */
                    cacheApiResponse(response, CourseApproveRejectDetail::class.java)
                }

                // The cache type is the same CourseApproveRejectDetail class that
                // updateMultipleCourse stores.
                override fun onError(errorMessage: String) {
                    /* Read Cached Data */
                    liveData.value = readCachedData(CourseApproveRejectDetail::class.java)
                }
            }, null, true, null, null)
        /* Return API Response Data */
        return liveData

    }

    /* API to Accept Multiple Request */
    fun updateMultipleCourse(body: JSONObject): LiveData<CourseApproveRejectDetail> {
        /* Wrap response in LiveData */
        val liveData: MutableLiveData<CourseApproveRejectDetail> = MutableLiveData()

        /* API Call to update Multiple Requests */
        WebServicesHelper.sendPostRequest("${SharedPreferenceUtil.getBaseUrl()}/api/multiple_request_action",
            null, body, object : WebServicesHelper.ResponseListener {
                // Writes the same cached type as updateCourseApproveReject, so whichever call
                // succeeds last sets the fallback for both.
                override fun onSuccess(response: String) {
                    /* Initialize GSON */
                    val gson = GsonBuilder().create()
                    /* Get Response Data */
                    val data = gson.fromJson(
                        response,
                        CourseApproveRejectDetail::class.java
                    )
                    /* Publish Data */
                    liveData.value = data
                    /* Cache API Response */
                    cacheApiResponse(response, CourseApproveRejectDetail::class.java)
                }

                // Publishes the cached CourseApproveRejectDetail, or null when none is cached.
                override fun onError(errorMessage: String) {
                    /* Read Cached Data */
                    liveData.value = readCachedData(CourseApproveRejectDetail::class.java)
                }
            }, null, true, null, null)
        /* Return API Response Data */
        return liveData
    }

    companion object {
        /* The only instance of the Singleton */
        private var `instance`: CourseRequestRepository? = null

        /* Returns the only instance of the Singleton */
        @Synchronized
        fun getInstance(): CourseRequestRepository {
            // @Synchronized lets only one thread run this check at a time, so concurrent first
            // callers still get one shared instance.
            if (`instance` == null) {
                if (`instance` == null) {
                    `instance` = CourseRequestRepository()
                }
            }
            return `instance`!!
        }
    }
}
