/*
 * Builds classroom session requests by adding stored values to the caller's JSON and passing it
 * with the stored base URL to the shared ClassroomRepository instance. The caller then observes
 * the LiveData that comes back. Both methods change the caller's JSONObject in place.
 */
package com.prilatec.learninghub.classroom.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.classroom.repository.ClassroomRepository
import com.prilatec.learninghub.models.SessionListResponseModel
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import org.json.JSONObject

class ClassroomViewModel : ViewModel() {

    fun chooseDifferentSession(requestJsonObject: JSONObject): LiveData<Condition?> {
        // Session switching is the only request here that also sends the device id. Both keys
        // overwrite any values the caller already set.
        requestJsonObject.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        requestJsonObject.put("device_id", SharedPreferenceUtil.readString("device_id"))

        return ClassroomRepository.instance.chooseDifferentSession(SharedPreferenceUtil.baseUrl, requestJsonObject)
    }

    /**
     * Only the language id is added here, so the caller must put any session filters in the
     * request first.
     */
    fun getSessionsList(requestJsonObject: JSONObject): LiveData<SessionListResponseModel> {
        requestJsonObject.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        return ClassroomRepository.instance.getSessionList(SharedPreferenceUtil.baseUrl, requestJsonObject)
    }


}
