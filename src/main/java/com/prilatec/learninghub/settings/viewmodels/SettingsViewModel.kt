/*
 * Exposes the settings repository calls to the UI, reading the base URL from shared preferences on
 * every call so that a changed URL applies to the next request.
 */
package com.prilatec.learninghub.settings.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prilatec.learninghub.models.Label.Labels
import com.prilatec.learninghub.models.getsettings.GetSettings
import com.prilatec.learninghub.models.savemessage.SaveMessage
import com.prilatec.learninghub.settings.repositories.SettingsRepository
import com.prilatec.learninghub.utils.SharedPreferenceUtil

import org.json.JSONObject

class SettingsViewModel : ViewModel() {
    fun getLabels(jsonObject: JSONObject): LiveData<Labels?> {
        return SettingsRepository.getInstance()
            .getLabelAPI(SharedPreferenceUtil.getBaseUrl(), jsonObject)
    }

    /**
     * Each call starts a new request and returns a new LiveData; calling it again does not reuse
     * the previous result.
     */
    fun getSettings(): LiveData<GetSettings?> {
        return SettingsRepository.getInstance()
            .getSettings(SharedPreferenceUtil.getBaseUrl())
    }

    fun saveSettings(jsonObject: JSONObject): LiveData<SaveMessage?> {
        return SettingsRepository.getInstance()
            .saveSettings(SharedPreferenceUtil.getBaseUrl(), jsonObject)
    }
}
