/*
 * Fetches course details and sends course requests as POSTs through WebServicesHelper, parsing
 * each JSON reply with Gson into a LiveData value. Every successful raw reply is also stored
 * through RealmDb under its model class. When a request fails, the listener posts whatever that
 * store holds for the same class. The LiveData is handed back at once and gets a single value
 * later from the response listener.
 */
package com.prilatec.learninghub.catalog.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.prilatec.learninghub.models.catalogdetails.CatalogDetails
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson

class CatalogDetailsRepository private constructor() {
    companion object {
        private var instance: CatalogDetailsRepository? = null

        /**
         * Locking on the companion makes concurrent first calls create only one shared instance,
         * which later calls reuse.
         */
        @Synchronized
        fun getInstance(): CatalogDetailsRepository {
            if (instance == null) {
                instance = CatalogDetailsRepository()
            }

            return instance!!
        }
    }

    fun getCatalogCourseDetails(
        url: String,
        headerMap: HashMap<String, String>,
        body: HashMap<String, String>
    ): LiveData<CatalogDetails> {

        val responseMutableLiveData = MutableLiveData<CatalogDetails>()

        // Headers go in headerMap and the JSON-body slot is null, while body is passed as the
        // trailing argument after the listener.
        WebServicesHelper.sendPostRequest(
            "$url/api/catalog/view_details",
            headerMap,
            null,
            object : WebServicesHelper.ResponseListener {
                // If parsing or saving throws, the exception is swallowed: a parse failure posts
                // null, and a save failure still posts the parsed details.
                override fun onSuccess(response: String) {
                    var catalogDetails: CatalogDetails? = null
                    try {
                        catalogDetails = Gson().fromJson(response, CatalogDetails::class.java)
                        // Saving happens only after parsing succeeds, so a reply Gson rejects
                        // never replaces the cached copy.
                        this@CatalogDetailsRepository.saveToRealm(response, CatalogDetails::class.java)
                    } catch (e: Exception) {
                    }

                    // This uses setValue rather than postValue, so LiveData requires the listener
                    // to be invoked on the main thread.
                    responseMutableLiveData.value = catalogDetails
                }

                override fun onError(errorMessage: String) {
                    // This posts cached details from an earlier success, or null when none exist.
                    responseMutableLiveData.value = this@CatalogDetailsRepository.readFromRealm(CatalogDetails::class.java)
                }
            }, body
        )

        return responseMutableLiveData
    }

    fun requestCatalogCourse(
        url: String,
        headerMap: HashMap<String, String>,
        body: HashMap<String, String>
    ): LiveData<Condition> {

        val responseMutableLiveData = MutableLiveData<Condition>()

        WebServicesHelper.sendPostRequest(
            "$url/api/catalog/request_course",
            headerMap,
            null,
            object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    var condition: Condition? = null
                    try {
                        condition = Gson().fromJson(response, Condition::class.java)
                        saveToRealm(response, Condition::class.java)
                    } catch (e: Exception) {
                    }

                    responseMutableLiveData.value = condition
                }

                override fun onError(errorMessage: String) {
                    // The fallback is whichever Condition response was last saved, or null when
                    // none was saved.
                    responseMutableLiveData.value = readFromRealm(Condition::class.java)
                }
            }, body
        )

        return responseMutableLiveData
    }

    /**
     * Each call creates a new RealmDb helper and returns the stored object for the class, which
     * may be null.
     */
    private fun <T> readFromRealm(clazz: Class<T>): T? {
        return RealmDb()
            .readRealm(clazz)
    }

    private fun <T> saveToRealm(json: String, clazz: Class<T>) {
        RealmDb()
            .saveApiResponse(json, clazz)
    }
}
