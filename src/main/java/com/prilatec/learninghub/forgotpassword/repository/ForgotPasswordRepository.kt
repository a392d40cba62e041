/*
 * Posts a username validation request and exposes the parsed UserValidate as LiveData, which holds
 * null when the request or the parsing fails. A successfully parsed response is also stored as raw
 * JSON through RealmDb, and callers share the single instance from getInstance.
 */
package com.prilatec.learninghub.forgotpassword.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.announcemement.AnnouncementsResponse
import com.prilatec.learninghub.models.forgotpassword.uservalidate.UserValidate
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson

class ForgotPasswordRepository private constructor() {

    companion object {
        // For Singleton instantiation
        private var instance: ForgotPasswordRepository? = null

        /**
         * Synchronized on the companion, so concurrent first calls still create only one instance.
         */
        @Synchronized
        fun getInstance(): ForgotPasswordRepository {
            if (instance == null) {
                instance = ForgotPasswordRepository()
            }
            return instance!!
        }
    }

    private fun <T> saveToRealm(data: String, clazz: Class<T>) {
        val realmDb = RealmDb()
        realmDb.saveApiResponse(data, clazz)

        realmDb.readRealm(AnnouncementsResponse::class.java)

    }

    fun validateUser(
        url: String,
        bodyMap: HashMap<String, String>
    ): LiveData<UserValidate> {
        // Returned before the request finishes; the listener sets the value later.
        val data = MutableLiveData<UserValidate>()

        val userValidateEndPoint = "/api/validate_user"
        // Plain concatenation: the base url must not end in a slash, or the path gets a double
        // one.
        val userValidateApiUrl = url + userValidateEndPoint

        WebServicesHelper.sendPostRequest(
            userValidateApiUrl, null, null,
            object : WebServicesHelper.ResponseListener {
                // On a network error the value is set to null, as no result exists for this user.
                override fun onError(errorMessage: String) {
                    // LiveData.setValue throws unless it is called on the main thread, so both
                    // listener callbacks must be invoked there.
                    data.value = null
                }

                override fun onSuccess(response: String) {
                    var validate: UserValidate? = null
                    try {
                        validate = Gson().fromJson(response, UserValidate::class.java)
                        // Runs only after parsing succeeds. If saving throws, validate is already
                        // set and is still delivered.
                        saveToRealm(response, UserValidate::class.java)
                    } catch (e: Exception) {
                        // on a parse failure the value stays null
                    }

                    data.value = validate
                }
            },
            bodyMap
        )

        return data
    }

}
