/*
 * Adds the device and language identifiers from shared preferences to each request body and hands
 * it, with the stored base URL, to the shared MyTeamRepository.
 */
package com.prilatec.learninghub.myteam.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prilatec.learninghub.models.myteam.MyTeamData
import com.prilatec.learninghub.models.myteam.MyTeamDetail
import com.prilatec.learninghub.myteam.repositories.MyTeamRepository
import com.prilatec.learninghub.utils.SharedPreferenceUtil

import org.json.JSONObject

class MyTeamViewModel : ViewModel() {

    /**
     * The default empty progressStatus selects the repository's general team cache; put mutates
     * the caller's JSONObject, overwriting any device_id or lang_id already in it.
     */
    fun getMyTeamData(progressStatus : String = "", requestJson: JSONObject): LiveData<MyTeamData> {
        requestJson.put("device_id", SharedPreferenceUtil.readString("device_id"))
        requestJson.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        return MyTeamRepository.getInstance()
            .getMyTeam(progressStatus, SharedPreferenceUtil.getBaseUrl(), requestJson)
    }

    fun getMyTeamDetailData(requestJson: JSONObject): LiveData<MyTeamDetail> {
        requestJson.put("device_id", SharedPreferenceUtil.readString("device_id"))
        requestJson.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        return MyTeamRepository.getInstance()
            .getMyTeamDetails(SharedPreferenceUtil.getBaseUrl(), requestJson)
    }
}
