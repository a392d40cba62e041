/*
 * Loads the query list from the view_query endpoint and keeps a Realm copy that grows as more
 * pages or query details arrive. getQueries returns a LiveData that the listener fills: with the
 * cached QueryList on error, and with the parsed response on success. Before publishing, the
 * success path rewrites the cache: a query_id request merges query_details into it, page 1
 * replaces it, and other pages append to it. Exceptions thrown while caching are caught, so they
 * do not stop the response from being published.
 */
package com.prilatec.learninghub.myqueries.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.querylist.QueryList
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import org.json.JSONObject

class QueriesRepository private constructor() {

    internal fun <T> readFromRealm(claz: Class<T>): T? {
        return RealmDb().readRealmData(claz)
    }

    internal fun <T> saveToRealm(json: String, clazz: Class<T>) {
        RealmDb().saveApiResponse(json, clazz);
    }

    fun getQueries(
        url: String,
        bodyJson: JSONObject
    ): LiveData<QueryList> {
        val data = MutableLiveData<QueryList>()
        WebServicesHelper.sendPostRequest(
            url + "/api/view_query",
            null,
            bodyJson,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    data.value = readFromRealm(QueryList::class.java)
                }

                override fun onSuccess(response: String) {

                    try {
                        // An empty query_id, or an empty cache, replaces the cache with the response.
                        // A non-empty one appends the response's query_details to the cached list.
                        if (bodyJson.has("query_id")) {
                            if (bodyJson["query_id"] == "" || readFromRealm(QueryList::class.java) == null) {
                                saveToRealm(response, QueryList::class.java);
                            } else {
                                // A cached list is present here; the branch above handles an empty cache.
                                val queryList = readFromRealm(QueryList::class.java)!!
                                // The cached object is turned back into JSON so its query_details
                                // array can be extended with org.json; getJSONArray throws when
                                // the key is missing, and the catch then skips the rest of the
                                // caching.
                                val cachedJson = JSONObject(Gson().toJson(queryList))
                                val cachedArray = cachedJson.getJSONArray("query_details")
                                // A response without query_details leaves the array as it was, and
                                // the cache is rewritten unchanged.
                                if (response.contains("query_details")) {
                                    val responseJson = JSONObject(response)
                                    val responseArray = responseJson.getJSONArray("query_details")
                                    if (responseArray.length() > 0) {
                                        // Each response item is appended after the cached ones,
                                        // and the break stops the loop once all are copied; with 3
                                        // cached and 2 new items, indices 3 and 4 are filled,
                                        // leaving 5.
                                        var total = cachedArray.length()
                                        var i = 0
                                        while (total <= responseArray.length() + cachedArray.length()) {
                                            cachedArray.put(
                                                total,
                                                responseArray.getJSONObject(i)
                                            )
                                            i++
                                            if (i == responseArray.length()) break
                                            total++
                                        }
                                    }
                                }
                                saveToRealm(cachedJson.put("query_details", cachedArray).toString(),
                                    QueryList::class.java);
                            }
                        } else if (bodyJson.has("search")) {

                        }
                        // JSONObject.get throws when page is absent, which jumps to the catch
                        // after any query_id caching above has already been saved.
                        val page = bodyJson["page"]
                        // Matches only an Int 1. Without a query_id, any other value, including the
                        // string "1", appends this page's queryDetails to the cached list.
                        if (page == 1) {
                            // This overwrites the cache with this response, including any merge
                            // the query_id branch just saved.
                            saveToRealm(response, QueryList::class.java);
                        } else if (!bodyJson.has("query_id")) {
                            val cachedQueryList = readFromRealm(QueryList::class.java)
                            cachedQueryList?.let {
                                // The !! throws when the response lacks queryDetails, which ends
                                // in the catch with nothing saved; a cached list without
                                // queryDetails skips addAll but is still saved.
                                it.queryDetails?.addAll(Gson().fromJson(response, QueryList::class.java).queryDetails !!)
                                saveToRealm(Gson().toJson(cachedQueryList), QueryList::class.java);
                            }
                        }
                    } catch (e: Exception) {
                        e.message
                    }
                    // The published value is always this response on its own, never the merged or
                    // appended cache.
                    data.value = Gson().fromJson(response, QueryList::class.java)
                }

            }
        )
        return data
    }

    companion object {
        private var instance: QueriesRepository? = null

        @Synchronized
        fun getInstance(): QueriesRepository {
            // Lazily creates the single shared instance under the companion's lock.
            if (instance == null) {
                instance = QueriesRepository()
            }
            return instance!!
        }
    }


}
