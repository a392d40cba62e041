/*
 * Sends a search request to the server's global search endpoint and hands back a LiveData that is
 * returned empty and filled once the request answers. A successful response is parsed from JSON
 * with Gson. If the request fails, the result stored in Realm is used instead.
 */
package com.prilatec.learninghub.globalsearch.repositories

import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.globalsearch.GlobalSearch
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson

class GlobalSearchRepository {

    private fun <T> readFromRealm(clazz: Class<T>): T? {
        return RealmDb().readRealm(clazz)
    }

    fun getGlobalSearchResult(
        url: String,
        body: HashMap<String, String>
    ): MutableLiveData<GlobalSearch> {
        val data: MutableLiveData<GlobalSearch> = MutableLiveData()
        WebServicesHelper.sendPostRequest(
            "$url/api/global_search",
            listener = object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    data.value = Gson().fromJson(
                        response,
                        GlobalSearch::class.java
                    )
                }

                override fun onError(errorMessage: String) {
                    // Fall back to the locally stored result when the request fails
                    val globalSearchResult = readFromRealm(GlobalSearch::class.java)
                    // When Realm holds no stored result, the LiveData never receives a value, so
                    // observers of a failed search are not called at all.
                    if (globalSearchResult != null) {
                        data.value = globalSearchResult
                    }
                }
            },
            jsonBodyMap = body
        )
        return data
    }
}
