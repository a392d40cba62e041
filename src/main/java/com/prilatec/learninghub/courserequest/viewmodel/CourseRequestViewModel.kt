/*
 * Each method adds the stored language id under lang_id to the caller's JSONObject. It then
 * forwards that same object to the shared CourseRequestRepository instance and returns the
 * LiveData it produces, so results arrive later through observation.
 */
package com.prilatec.learninghub.courserequest.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.courserequest.repository.CourseRequestRepository
import com.prilatec.learninghub.models.courserequest.CourseApproveRejectDetail
import com.prilatec.learninghub.models.courserequest.CourseRequest
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import org.json.JSONObject

class CourseRequestViewModel : ViewModel() {
    fun getCourseRequestList(requestJsonObject: JSONObject
    ): LiveData<CourseRequest> {
        // put changes the argument itself, so a caller that reuses one JSONObject sees lang_id
        // added or overwritten on every call. The same holds for the two methods below.
        requestJsonObject.put("lang_id",SharedPreferenceUtil.readString("language_id"))
        return CourseRequestRepository.getInstance()
            .getCourseRequestList(requestJsonObject)
    }

    fun updateCourseApproveReject(requestJsonObject: JSONObject
    ): LiveData<CourseApproveRejectDetail> {
        requestJsonObject.put("lang_id",SharedPreferenceUtil.readString("language_id"))
        return CourseRequestRepository.getInstance()
            .updateCourseApproveReject(requestJsonObject)
    }

    fun updateMultipleCourse(requestJsonObject: JSONObject
    ): LiveData<CourseApproveRejectDetail> {
        requestJsonObject.put("lang_id",SharedPreferenceUtil.readString("language_id"))
        return CourseRequestRepository.getInstance()
            .updateMultipleCourse(requestJsonObject)
    }
}
