/*
 * Fetches the upcoming-course list by POST, caches the raw JSON in Realm when it parses, and
 * publishes the result through one LiveData owned by the repository. Every call to
 * getUpcomingCourses returns that same instance, so an observer attached once sees each later
 * fetch.
 */
package com.prilatec.learninghub.upcomingcourses.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.prilatec.learninghub.models.upcommingcourse.UpCommingCourse
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson

import org.json.JSONObject

class UpcomingCoursesRepository {

    /**
     * Single holder for all results; it is never replaced, so callers may keep a reference taken
     * before the first request.
     */
    private val courseLiveData = MutableLiveData<UpCommingCourse>()

    private fun <T> readFromRealm(claz: Class<T>) = RealmDb().readRealmData(claz)

    private fun <T> saveToRealm(json: String, clazz: Class<T>) = RealmDb().saveApiResponse(json, clazz)

    fun getUpcomingCourseLiveDataObject(): MutableLiveData<UpCommingCourse> = courseLiveData

    fun getUpcomingCourses(url: String, jsonObject: JSONObject): LiveData<UpCommingCourse> {
        WebServicesHelper.sendPostRequest("$url/api/dashboard/upcoming_courses", jsonObject = jsonObject, listener = object : WebServicesHelper.ResponseListener {
            override fun onSuccess(response: String) {
                var course: UpCommingCourse? = null
                try {
                    // Parsing runs before saving, so a body that fails to parse is neither cached
                    // nor shown: course stays null and null is posted.
                    course = Gson().fromJson(response, UpCommingCourse::class.java)
                    saveToRealm(response, UpCommingCourse::class.java)
                } catch (ex: Exception) {}
                getUpcomingCourseLiveDataObject().value = course
            }

            override fun onError(errorMessage: String) {
                // Fall back to the last cached response
                getUpcomingCourseLiveDataObject().value = readFromRealm(UpCommingCourse::class.java)
            }

        })
        return courseLiveData
    }
}
