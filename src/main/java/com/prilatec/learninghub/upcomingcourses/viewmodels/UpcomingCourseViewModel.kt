/*
 * Builds the request body once and passes it, with the stored base URL, to the repository on each
 * fetch, exposing the repository's result holder to the screen.
 */
package com.prilatec.learninghub.upcomingcourses.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prilatec.learninghub.models.upcommingcourse.UpCommingCourse
import com.prilatec.learninghub.upcomingcourses.repositories.UpcomingCoursesRepository
import com.prilatec.learninghub.utils.SharedPreferenceUtil

import org.json.JSONObject

class UpcomingCourseViewModel: ViewModel() {

    var repository: UpcomingCoursesRepository? = UpcomingCoursesRepository()
    /**
     * Set before any fetch, so the screen can observe it at once; getUpcomingCourses reassigns it
     * to this same instance.
     */
    var upcomingCourseLiveData: LiveData<UpCommingCourse>? = repository?.getUpcomingCourseLiveDataObject()

    private val params: JSONObject = JSONObject()

    init {
        params.put("lang_id", SharedPreferenceUtil.readString("language_id"))
    }

    fun getUpcomingCourses() {
        upcomingCourseLiveData = repository?.getUpcomingCourses(SharedPreferenceUtil.getBaseUrl(), params)
    }
}
