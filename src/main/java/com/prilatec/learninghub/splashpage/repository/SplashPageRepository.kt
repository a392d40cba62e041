/*
 * Posts string-map bodies to two terms-and-conditions endpoints and returns a LiveData per call
 * that receives the parsed Condition. Parseable replies are stored in Realm, and a request error
 * falls back to the stored Condition instead. Both endpoints save and read under the same
 * Condition type, so one endpoint's cached reply can be what the other hands back when its request
 * fails. The repository is a lazily built process-wide singleton with no fields of its own.
 */
package com.prilatec.learninghub.splashpage.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson

import java.util.HashMap

class SplashPageRepository private constructor() {
    companion object {
        private var instance: SplashPageRepository? = null

        /**
         * Synchronized so that concurrent first calls all receive the same instance.
         */
        @Synchronized
        fun getInstance(): SplashPageRepository {
            if (instance == null) {
                instance = SplashPageRepository()
            }
            return instance!!
        }
    }

    /**
     * Returns null when nothing of this type has been stored yet.
     */
    private fun <T> readFromRealm(responseType: Class<T>): T? {
        // A new RealmDb wrapper is created for each read, and no handle is kept between calls.
        return RealmDb().readRealm(responseType)
    }

    private fun <T> saveToRealm(response: String, responseType: Class<T>) {
        // Stores the raw reply text, not the parsed object, together with its type.
        RealmDb().saveApiResponse(response, responseType)
    }

    /**
     * On a request error, observers get the last cached Condition, or null when nothing is cached;
     * a reply that fails to parse gives null.
     */
    fun dontShowUpdate(url: String, bodyMap: HashMap<String, String>): LiveData<Condition?> {
        val mutableLiveData = MutableLiveData<Condition?>()
        WebServicesHelper.sendPostRequest(
            url + "/api/dont_show_update",
            listener = object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    val condition: Condition? = readFromRealm<Condition>(Condition::class.java)
                    mutableLiveData.setValue(condition)
                }

                override fun onSuccess(response: String) {
                    var condition: Condition? = null
                    try {
                        condition = Gson().fromJson(
                                response,
                                Condition::class.java
                        )
                        // Reached only when parsing did not throw, so an unparseable reply is
                        // never cached. A failure while saving is swallowed too, and the parsed
                        // condition is still delivered.
                        saveToRealm<Condition>(response, Condition::class.java)
                    } catch (e: Exception) {
                    }
                    mutableLiveData.setValue(condition)
                }
            },
            jsonBodyMap = bodyMap
        )
        return mutableLiveData
    }

    /**
     * Same flow as dontShowUpdate against update_agree_login_details, reading and writing the same
     * cached Condition.
     */
    fun updateTermsAndConditions(
        url: String,
        bodyMap: HashMap<String, String>
    ): LiveData<Condition?> {
        val mutableLiveData = MutableLiveData<Condition?>()
        WebServicesHelper.sendPostRequest(
            url + "/api/update_agree_login_details",
            listener = object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    val condition: Condition? = readFromRealm<Condition>(Condition::class.java)
                    mutableLiveData.setValue(condition)
                }

                override fun onSuccess(response: String) {
                    var condition: Condition? = null
                    try {
                        condition = Gson().fromJson(
                                response,
                                Condition::class.java
                        )
                        // Saves under the Condition type that dontShowUpdate also reads when its
                        // own request fails.
                        saveToRealm<Condition>(response, Condition::class.java)
                    } catch (e: Exception) {
                    }
                    mutableLiveData.setValue(condition)
                }
            },
            jsonBodyMap = bodyMap
        )
        return mutableLiveData
    }
}
