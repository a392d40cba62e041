package com.prilatec.learninghub.passport.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.certificate.Certificates
import com.prilatec.learninghub.models.limitlesscertificate.Response
import com.prilatec.learninghub.models.mybadges.MyBadges
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import org.json.JSONObject

class CertificatesRepository private constructor() {

    private fun <T> readFromRealm(clazz: Class<T>): T? {
        return RealmDb().readRealm(clazz)
    }

    /**
     * Persists the raw response text keyed by clazz so that readFromRealm can return it when
     * offline.
     */
    private fun <T> saveResponse(response: String, clazz: Class<T>) {
        val db = RealmDb()
        db.saveApiResponse(response, clazz)
        db.readRealm(MyBadges::class.java)
    }

    companion object {

        private var instance: CertificatesRepository? = null

        @Synchronized
        fun getInstance(): CertificatesRepository {
            if (instance == null)
                instance = CertificatesRepository()
            return instance!!
        }
    }

    /**
     * Posts an empty JSON body. The result is the parsed certificates, or the Realm copy when the
     * request fails.
     */
    fun getCertificates(url: String): LiveData<Certificates?> {
        val data = MutableLiveData<Certificates?>()
        WebServicesHelper.sendPostRequest(
            "$url/api/certificates",
            null,
            JSONObject(),
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    // On a network error the last cached certificates are shown instead, or null
                    // if none were saved.
                    data.value = readFromRealm(Certificates::class.java)
                }

                override fun onSuccess(response: String) {
                    var certificates: Certificates? = null
                    try {
                        val gson = Gson()
                        certificates = gson.fromJson(response, Certificates::class.java)
                        // Runs after fromJson, so a response that fails to parse is neither cached
                        // nor posted. The LiveData then receives the last Certificates cached in
                        // Realm.
                        saveResponse(response, Certificates::class.java)
                    } catch (e: Exception) {
                        certificates = certificates ?: readFromRealm(Certificates::class.java)
                    }
                    data.value = certificates
                }
            }
        )
        return data
    }

    /**
     * Sends jsonObject as the request body. On error it falls back to the cached Response of the
     * same course completion.
     */
    fun viewCertificate(url: String, jsonObject: JSONObject): LiveData<Response?> {
        val data = MutableLiveData<Response?>()
        WebServicesHelper.sendPostRequest(
            "$url/api/my_courses/view_certificate",
            null,
            jsonObject,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    // The stored certificate is served only for the course completion it was stored for.
                    data.value = RealmDb().readRealmData(Response::class.java, jsonObject.optString("course_completion_id"))
                }

                override fun onSuccess(response: String) {
                    var certificateResponse: Response? = null
                    try {
                        val gson = Gson()
                        certificateResponse = gson.fromJson(response, Response::class.java)
                        // Each successful call replaces the cached Response and the course
                        // completion it belongs to.
                        RealmDb().saveApiResponse(response, Response::class.java, jsonObject.optString("course_completion_id"))
                    } catch (e: Exception) {
                    }
                    data.value = certificateResponse
                }
            }
        )
        return data
    }
}
