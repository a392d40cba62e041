/*
 * Sends a security-answer check to the server's check_valid_question endpoint and hands the parsed
 * reply back through LiveData. getInstance builds one shared instance on first use and returns it
 * after that. validateQuestion creates a fresh MutableLiveData for each call, posts the JSON body,
 * and sets that LiveData once from either the success or the error callback. On success the reply
 * text is parsed with Gson and, if parsing works, the same text is stored through RealmDb.
 */
package com.prilatec.learninghub.securityquestion.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.prilatec.learninghub.models.forgotpassword.securityvalidate.SecurityQueValidate
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson

import org.json.JSONObject

class SecurityQuestionRepository private constructor() {

    companion object {

        private var instance: SecurityQuestionRepository? = null

        @Synchronized
        fun getInstance(): SecurityQuestionRepository {
            return instance ?: synchronized(this) {
                instance ?: SecurityQuestionRepository().also { instance = it }
            }
        }
    }

    private fun <T> saveToRealm(json: String, clazz: Class<T>) {
        RealmDb().saveApiResponse(json, clazz)
    }

    fun validateQuestion(
        url: String,
        body: JSONObject
    ): LiveData<SecurityQueValidate?> {
        val data: MutableLiveData<SecurityQueValidate?> = MutableLiveData<SecurityQueValidate?>()
        WebServicesHelper.sendPostRequest(
            "$url/api/check_valid_question",
            jsonObject = body,
            listener = object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    var validate: SecurityQueValidate? = null
                    try {
                        // If Gson throws, the empty catch leaves validate null and skips the Realm
                        // save, so observers get null just as they do on a request error.
                        validate = Gson().fromJson(
                            response,
                            SecurityQueValidate::class.java
                        )
                        saveToRealm(response, SecurityQueValidate::class.java)
                    } catch (e: Exception) {
                    }
                    data.value = validate
                }

                override fun onError(errorMessage: String) {
                    // On a request error no answer exists for this check, so null is returned.
                    data.value = null
                }
            }
        )
        return data
    }

}
