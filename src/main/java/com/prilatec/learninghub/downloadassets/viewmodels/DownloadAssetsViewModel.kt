/*
 * Adds the stored language id to the caller's JSON body, then forwards that body and the stored
 * base URL to the shared DownloadAssetsRepository, returning the LiveData it produces.
 */
package com.prilatec.learninghub.downloadassets.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prilatec.learninghub.downloadassets.repositories.DownloadAssetsRepository
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.downloadassets.DownloadAsset
import com.prilatec.learninghub.utils.SharedPreferenceUtil

import org.json.JSONObject

/**
 * class to call api
 */
class DownloadAssetsViewModel : ViewModel() {

    fun downloadLearningAssetInfo(jsonObject: JSONObject): LiveData<DownloadAsset?> {
        // put changes the caller's JSONObject itself and replaces any lang_id already in it. A
        // missing language_id throws through !! before any request is made.
        jsonObject.put(
            "lang_id",
            SharedPreferenceUtil.readString("language_id")!!
        )
        return DownloadAssetsRepository.getInstance().downloadLearningAssetInfo(
            SharedPreferenceUtil.baseUrl, jsonObject
        )
    }

    fun getDownloadModuleAssetStatus(jsonObject: JSONObject): LiveData<Condition> {
        jsonObject.put(
            "lang_id",
            SharedPreferenceUtil.readString("language_id")!!
        )
        // The Condition comes from modules_download_status; on a failed request it falls back to
        // the cached copy.
        return DownloadAssetsRepository.getInstance().getAssetStatus(
            SharedPreferenceUtil.baseUrl, jsonObject
        )
    }
}
