/*
 * Adds the stored language id to course-list requests and passes them, with the base URL, to the
 * shared MyLearningRepository instance, returning its LiveData. The JSON methods put keys straight
 * into the JSONObject the caller supplies, so the caller's object is changed by each call. Search
 * and sorted lists both go through the repository's getSortedCoursesList, with progressStatus
 * forwarded unchanged.
 */
package com.prilatec.learninghub.mycourses.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prilatec.learninghub.models.mycourse.AssignCourse
import com.prilatec.learninghub.models.mycourse.MyCourse
import com.prilatec.learninghub.mycourses.repository.MyLearningRepository
import com.prilatec.learninghub.utils.SharedPreferenceUtil

import java.util.HashMap

import org.json.JSONObject

class MyLearningViewModel (): ViewModel() {

    /**
     * Get My Course Data
     */

    fun getMyCoursesData(progressStatus:String="",requestJson:JSONObject): LiveData<MyCourse> {

        // Only the full course list adds device_id; the search and sort requests send lang_id
        // alone.
        requestJson.put("device_id", SharedPreferenceUtil.readString("device_id"))
        requestJson.put(
            "lang_id", SharedPreferenceUtil.readString(
                "language_id"
            )
        )
        return MyLearningRepository.getInstance()
            .getMyCourses(progressStatus,SharedPreferenceUtil.getBaseUrl(), requestJson)

    }

    /**
     * Builds the same request as getSortedCoursesData and calls the same repository method.
     */
    fun getSearchCoursesData(progressStatus: String = "", requestJsonObject: JSONObject):LiveData<MyCourse> {
        requestJsonObject.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        return MyLearningRepository.getInstance()
            .getSortedCoursesList(progressStatus,SharedPreferenceUtil.getBaseUrl(), requestJsonObject)
    }


    /**
    Get Sorted Courses List
     */
    fun getSortedCoursesData(progressStatus: String = "", requestJsonObject: JSONObject): LiveData<MyCourse>{
        requestJsonObject.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        return MyLearningRepository.getInstance()
            .getSortedCoursesList(progressStatus, SharedPreferenceUtil.getBaseUrl(),requestJsonObject)
    }
    /**
    Course re-enrollment
     */
    fun reEnrollCourseRequest(
        id: String,
        subscriptionCode: String = "",
        sessionId: String = ""
    ): LiveData<AssignCourse> {
        // course_id is always sent. The subscription code and session id keys are added only when
        // they are not empty, so a call with just an id sends course_id and lang_id.
        val params = HashMap<String, String>()
        params["course_id"] = id
        if (subscriptionCode != "" && subscriptionCode.isNotEmpty()) {
            params["course_subscription_code"] = subscriptionCode;
        }
        if (sessionId != "") {
            params["session_id"]= sessionId
        }
        params["lang_id"] =
            SharedPreferenceUtil.readString("language_id")

        return MyLearningRepository.getInstance().reEnroll(SharedPreferenceUtil.getBaseUrl(), params)
    }
}
