/*
 * Loads catalog pages and search results, and sends course and learning-path requests, all as
 * WebServicesHelper POSTs exposed as LiveData. The two catalog calls send a JSON body and share
 * one cached Catalog in RealmDb. Page "1" replaces that cache, later pages merge new courses into
 * it, and network errors serve it back. The request calls send a string map, then parse and cache
 * a Condition. On error, one reports a status-false Condition and the other returns the last
 * cached Condition. Parse and save exceptions are swallowed, so the posted value is the parsed
 * result or null.
 */
package com.prilatec.learninghub.catalog.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.prilatec.learninghub.models.catalog.Catalog
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson

import org.json.JSONObject

class CatalogRepository private constructor() {

    companion object {
        private var instance: CatalogRepository? = null

        /**
         * The method is synchronized on the companion, so only one instance is ever created and
         * every caller shares it.
         */
        @Synchronized
        fun getInstance(): CatalogRepository {
            if (instance == null) {
                instance = CatalogRepository()
            }

            return instance!!
        }
    }

    fun getCatalogs(
        url: String,
        body: JSONObject
    ): LiveData<Catalog> {

        val responseMutableLiveData = MutableLiveData<Catalog>()

        // No header map is sent here; the JSONObject is the body argument and no trailing map
        // follows the listener.
        WebServicesHelper.sendPostRequest(
            "$url/api/catalog",
            null,
            body,
            object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    var catalog: Catalog? = null
                    try {
                        catalog = Gson().fromJson(response, Catalog::class.java)

                        // Past the first page, append the new courses to the cached catalog
                        if (readFromRealm(Catalog::class.java) != null && body.getString("page") != "1") {
                            val realmCatalog = readFromRealm(Catalog::class.java)
                            // Suppose the cache holds courses A and B and page 2 returns A and C.
                            // A matches by equals and is skipped, and C is appended, so the saved
                            // catalog lists A, B, C.
                            catalog.catalogCourses?.forEach {
                                val isCached = realmCatalog?.catalogCourses?.contains(it)
                                if (!isCached!!) {
                                    realmCatalog?.catalogCourses?.add(it)
                                }
                            }

                            // The merged cache is serialized back to JSON because saveToRealm only
                            // accepts a JSON string.
                            val json: String =
                                Gson().toJson(realmCatalog, Catalog::class.java)
                            saveToRealm(json, Catalog::class.java)

                        } else {
                            saveToRealm(response, Catalog::class.java)
                        }
                    } catch (e: Exception) {
                    }

                    // The observer gets only this page's parsed courses, not the merged cache; the
                    // merged list reaches observers only through the error path.
                    responseMutableLiveData.value = catalog
                }

                override fun onError(errorMessage: String) {
                    // Offline, the observer gets the cached catalog, possibly built up over
                    // several pages, or null if nothing was ever saved.
                    responseMutableLiveData.value = readFromRealm(Catalog::class.java)
                }
            }
        )

        return responseMutableLiveData
    }

    fun getSortedCatalogList(
        url: String,
        body: JSONObject
    ): LiveData<Catalog> {

        val responseMutableLiveData = MutableLiveData<Catalog>()

        // Paging and caching work as in getCatalogs, but results from the search endpoint are
        // written into the same cached Catalog that plain browsing uses.
        WebServicesHelper.sendPostRequest(
            "$url/api/catalog/search",
            null,
            body,
            object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    var catalog: Catalog? = null
                    try {
                        catalog = Gson().fromJson(response, Catalog::class.java)
                        // Past the first page, append the new courses to the cached catalog
                        if (readFromRealm(Catalog::class.java) != null && body.getString("page") != "1") {
                            val realmCatalog = readFromRealm(Catalog::class.java)
                            catalog.catalogCourses?.forEach {
                                val isCached = realmCatalog?.catalogCourses?.contains(it)
                                if (!isCached!!) {
                                    realmCatalog?.catalogCourses?.add(it)
                                }
                            }

                            val json: String =
                                Gson().toJson(realmCatalog, Catalog::class.java)
                            saveToRealm(json, Catalog::class.java)

                        } else {
                            saveToRealm(response, Catalog::class.java)
                        }
                    } catch (e: Exception) {
                    }

                    responseMutableLiveData.value = catalog
                }

                override fun onError(errorMessage: String) {
                    responseMutableLiveData.value = readFromRealm(Catalog::class.java)
                }
            }
        )

        return responseMutableLiveData
    }

    fun requestCatalogCourse(
        url: String,
        body: HashMap<String, String>
    ): LiveData<Condition?> {
        val responseMutableLiveData = MutableLiveData<Condition>()

        // No headers and no JSON body are sent; the map travels as the trailing argument after the
        // listener.
        WebServicesHelper.sendPostRequest(
            "$url/api/catalog/request_course",
            null,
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

                // This error path does not read the cache: the observer gets a fresh Condition
                // with status false rather than an earlier saved result.
                override fun onError(errorMessage: String) {
                    var condition = Condition()
                    condition.status = false
                    responseMutableLiveData.value = condition
                }
            }, body
        )
        return responseMutableLiveData
    }

    fun requestLearningPathCatalogCourse(
        url: String,
        body: HashMap<String, String>
    ): LiveData<Condition?> {
        val responseMutableLiveData = MutableLiveData<Condition>()

        WebServicesHelper.sendPostRequest(
            "$url/api/catalog/request_learning_path",
            null,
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

                // The fallback is the last saved Condition, which may have been written by any
                // call that saves one, including requestCatalogCourse above.
                override fun onError(errorMessage: String) {
                    responseMutableLiveData.value = readFromRealm(Condition::class.java)
                }
            }, body
        )
        return responseMutableLiveData
    }

    /**
     * This version reads through readRealmData and returns the stored object for the class, or
     * null.
     */
    private fun <T> readFromRealm(clazz: Class<T>): T? {
        return RealmDb()
            .readRealmData(clazz)
    }

    private fun <T> saveToRealm(json: String, clazz: Class<T>) {
        RealmDb()
            .saveApiResponse(json, clazz)
    }
}
