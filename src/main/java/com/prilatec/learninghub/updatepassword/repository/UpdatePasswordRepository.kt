/*
 * Posts requests through WebServicesHelper and turns each reply into a LiveData that the caller
 * observes for that one call. Each public method builds its URL from the given base URL, parses a
 * successful reply with Gson, stores the raw reply through RealmDb with the model class, and
 * publishes the parsed object, or null on an error or a parse failure. One shared instance comes
 * from getInstance.
 */
package com.prilatec.learninghub.updatepassword.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.splashpage.SplashPage
import com.prilatec.learninghub.models.updatepassword.SavePassword
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import org.json.JSONObject

class UpdatePasswordRepository {

    /**
     * Hands the raw JSON text to RealmDb together with the model class it was parsed as.
     */
    private fun <T> cacheResponse(response: String, type: Class<T>) =
        RealmDb().saveApiResponse(response, type)


    fun checkForSplashPage(
        baseUrl: String,
        postData: HashMap<String, String>
    ): LiveData<SplashPage?> {

        // A fresh LiveData for each call, so observers of one request never see another request's
        // result.
        val result = MutableLiveData<SplashPage?>()
        val url = "$baseUrl/api/splash_page"
        WebServicesHelper.sendPostRequest(url, null, null, object :
            WebServicesHelper.ResponseListener {
            override fun onSuccess(response: String) {
                var splashPage: SplashPage? = null
                try {
                    splashPage =
                        Gson().fromJson(
                            response,
                            SplashPage::class.java
                        )
                    // Runs only after parsing succeeded; if saving throws, the parsed value is
                    // already assigned and is still published.
                    cacheResponse(response, SplashPage::class.java)
                } catch (e: Exception) {
                }
                result.value = splashPage
            }

            override fun onError(error: String) {
                result.value = null
            }
        }, postData, false, null, null)
        return result
    }

    fun savePasswordSecurityQuestion(
        baseUrl: String,
        jsonObject: JSONObject
    ): LiveData<SavePassword?> {
        val result = MutableLiveData<SavePassword?>()
        val url = baseUrl+"/api/dashboard/save_password_security_question"
        WebServicesHelper.sendPostRequest(url, null, jsonObject, object :
            WebServicesHelper.ResponseListener {
            override fun onSuccess(response: String) {
                var savePassword: SavePassword? = null
                try {
                    savePassword =
                        Gson().fromJson(
                            response,
                            SavePassword::class.java
                        )
                    cacheResponse(response, SavePassword::class.java)
                } catch (e: Exception) {
                }
                result.value = savePassword
            }

            override fun onError(error: String) {
                result.value = null
            }
        }, null, false, null, null)
        return result
    }

    companion object {
        /**
         * Created on the first request and kept for the life of the process.
         */
        private var instance: UpdatePasswordRepository? = null
        /**
         * Synchronized on the companion, so two threads calling at once still get the same object.
         */
        @Synchronized
        fun getInstance(): UpdatePasswordRepository {
            if (instance == null) {
                instance = UpdatePasswordRepository()
            }
            return instance!!
        }
    }
}
