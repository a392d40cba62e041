/*
 * Passes session detail, opt-out and status-update requests to the shared ClassroomRepository
 * instance, always with the stored base URL, and returns LiveData for the caller to observe. Only
 * the detail request gets extra fields added here. The other requests go through exactly as the
 * caller builds them.
 */
package com.prilatec.learninghub.classroom.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.classroom.repository.ClassroomRepository
import com.prilatec.learninghub.models.ResponseStatus
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import org.json.JSONArray
import org.json.JSONObject

class SessionDetailViewModel : ViewModel() {

    /**
     * Adds lang_id to the caller's object, overwriting any value already there, so the detail
     * comes back in the stored language.
     */
    fun getSessionDetail(jsonObject: JSONObject): LiveData<String?> {
        jsonObject.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        return ClassroomRepository.instance.getSessionDetail(SharedPreferenceUtil.baseUrl, jsonObject)
    }

    /**
     * Both payloads default to null and are forwarded unchanged. Nothing here checks that at least
     * one is given, so the repository decides which one it reads.
     */
    fun optOutFromSession(jsonObject: JSONObject? = null, jsonArray: JSONArray? = null): LiveData<Condition?> {
        return ClassroomRepository.instance.optOutFromSession(SharedPreferenceUtil.baseUrl, jsonObject, jsonArray)
    }

    fun optOutFromSessions(jsonObject: JSONObject? = null, jsonArray: JSONArray? = null): LiveData<Condition?> {
        return ClassroomRepository.instance.optOutFromSessions(SharedPreferenceUtil.baseUrl, jsonObject, jsonArray)
    }

    /**
     * Forwards to the repository's plural wait-list method with the same optional object and array
     * pair.
     */
    fun optOutFromWaitListSession(jsonObject: JSONObject? = null, jsonArray: JSONArray? = null): LiveData<Condition?> {
        return ClassroomRepository.instance.optOutFromWaitListSessions(SharedPreferenceUtil.baseUrl, jsonObject, jsonArray)
    }

    /**
     * Unlike getSessionDetail, this adds no language id. The caller's object is sent as it is.
     */
    fun updateSessionStatusAPI(jsonObject: JSONObject): LiveData<ResponseStatus?> {
        return ClassroomRepository.instance.updateSessionStatus(SharedPreferenceUtil.baseUrl, jsonObject)
    }

}
