/*
 * Adds the stored language id to each request and forwards it, with the stored base URL, to the
 * shared UpdatePasswordRepository, returning the repository's LiveData unchanged.
 */
package com.prilatec.learninghub.updatepassword.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.models.splashpage.SplashPage
import com.prilatec.learninghub.models.updatepassword.SavePassword
import com.prilatec.learninghub.updatepassword.repository.UpdatePasswordRepository
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import org.json.JSONObject

class UpdatePasswordViewModel : ViewModel() {

    fun checkForSplashPage(): LiveData<SplashPage?> {
        // The language id is the only field sent with the splash page request.
        val postData: HashMap<String, String> = HashMap()
        postData["lang_id"] = SharedPreferenceUtil.readString("language_id")
        return UpdatePasswordRepository.getInstance().checkForSplashPage(SharedPreferenceUtil.baseUrl,postData)
    }

    fun savePasswordSecurityQuestionApiCall(jsonObject: JSONObject): LiveData<SavePassword?> {
        // Writes into the caller's object, so the caller's JSONObject also gains lang_id,
        // replacing any value already under that key.
        jsonObject.put("lang_id",SharedPreferenceUtil.readString("language_id"))
        return UpdatePasswordRepository.getInstance()
            .savePasswordSecurityQuestion(SharedPreferenceUtil.baseUrl,jsonObject)
    }
}
