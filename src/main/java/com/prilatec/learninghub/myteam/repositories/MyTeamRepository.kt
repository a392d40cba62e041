/*
 * Fetches team data from the server and keeps a local Realm copy that stands in when a request
 * fails. getMyTeam posts the request body and parses the reply with Gson. For pages after the
 * first, it merges new members into the cached list before saving. progressStatus chooses between
 * one general cache and caches kept under that status. getMyTeamDetails does the same for one
 * member's details with a single cache slot and no merge. Each call returns its own LiveData, set
 * from whichever listener callback runs, and every cache read or write goes through a new RealmDb.
 */
package com.prilatec.learninghub.myteam.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.prilatec.learninghub.models.myteam.MyTeamData
import com.prilatec.learninghub.models.myteam.MyTeamDetail
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson

import org.json.JSONObject

class MyTeamRepository private constructor() {
    companion object {
        private var instance: MyTeamRepository? = null
        @Synchronized
        fun getInstance(): MyTeamRepository {
            if(instance == null) {
                instance = MyTeamRepository()
            }
            return instance!!
        }
    }

    fun getMyTeam(
        progressStatus: String,
        url: String,
        body: JSONObject
    ): LiveData<MyTeamData> {
        val liveData = MutableLiveData<MyTeamData>()

        WebServicesHelper.sendPostRequest(
            "$url/api/my_team",
            jsonObject = body,
            listener = object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    System.out.println("response is $response")
                    // Stays null until parsing succeeds; the catch below relies on that to tell a
                    // parse failure from a caching failure.
                    var myTeamData: MyTeamData? = null
                    try {
                        var responseToCache = response
                        // If parsing throws on the first page, observers receive the cached data
                        // instead, as in onError. If caching throws after a successful parse, the parsed page
                        // is still posted but not stored.
                        myTeamData = Gson().fromJson<MyTeamData>(
                            responseToCache,
                            MyTeamData::class.java
                        )
                        // body.getString throws if the request has no page key; that skips both
                        // caching branches and reaches the catch with the parsed page still set,
                        // so it is posted but not stored.
                        if (progressStatus.isEmpty()) {
                            // Later pages are merged into the cached list before it is stored again
                            if (readCachedData(MyTeamData::class.java) != null && body.getString(
                                    "page"
                                ) != "1"
                            ) {
                                val cachedData: MyTeamData? =
                                    readCachedData(MyTeamData::class.java)
                                // Worked example: the cache holds A and B and page 2 returns B and
                                // C; only C is appended, so the stored list becomes A, B, C, while
                                // observers still receive just the fetched page, B and C. contains
                                // decides what counts as a duplicate.
                                for (member in myTeamData.teamMembers) {
                                    if (cachedData != null && cachedData?.teamMembers?.contains(
                                            member
                                        ) != true
                                    ) {
                                        cachedData?.teamMembers?.add(member)
                                    }

                                }
                                responseToCache = Gson().toJson(cachedData, MyTeamData::class.java)

                            }
                            // On page 1, or when nothing is cached yet, the raw reply overwrites
                            // the cache, so a fresh first page resets the stored list.
                            cacheResponse(responseToCache, MyTeamData::class.java)
                        } else {
                            if (readCachedProgress(
                                    progressStatus,
                                    MyTeamData::class.java
                                ) != null && body.getString("page") != "1"
                            ) {
                                val cachedData: MyTeamData? = readCachedProgress(
                                    progressStatus,
                                    MyTeamData::class.java
                                )
                                for (member in myTeamData.teamMembers) {
                                    if (cachedData != null && cachedData?.teamMembers?.contains(
                                            member
                                        ) != true
                                    ) {
                                        cachedData?.teamMembers?.add(member)
                                    }

                                }
                                responseToCache = Gson().toJson(cachedData, MyTeamData::class.java)

                            }
                            // Same merge as above, but against the cache kept for this
                            // progressStatus, so each status accumulates its own list.
                            cacheProgressDetails(progressStatus, responseToCache, MyTeamData::class.java)
                        }


                    } catch (exception: Exception) {
                        println("exception is ${exception.toString()}")
                        exception.message
                        // optString falls back to "1", so a missing page key counts as the first
                        // page; a parse failure on a later page leaves myTeamData null and
                        // observers receive null.
                        if (myTeamData == null && body.optString("page", "1") == "1") {
                            myTeamData = if (progressStatus.isEmpty()) {
                                readCachedData(MyTeamData::class.java)
                            } else {
                                readCachedProgress(progressStatus, MyTeamData::class.java)
                            }
                        }
                    }

                    liveData.value = myTeamData
                }

                // On a transport error the cached copy for the same cache choice is posted, or
                // null if nothing has been stored.
                override fun onError(errorMessage: String) {
                    println("error is $errorMessage")
                    liveData.value = if (progressStatus.isEmpty()) {
                        readCachedData(MyTeamData::class.java)
                    } else {
                        readCachedProgress(progressStatus, MyTeamData::class.java)
                    }
                }
            })
        return liveData
    }

    fun getMyTeamDetails(
        url: String,
        body: JSONObject
    ): LiveData<MyTeamDetail> {
        val liveData = MutableLiveData<MyTeamDetail>()

        WebServicesHelper.sendPostRequest(
            "$url/api/my_team/user_details",
            jsonObject = body,
            listener = object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    var myTeamDetailData: MyTeamDetail? = null
                    try {
                        var responseToCache = response
                        // There is no progressStatus split and no member merge here: details use
                        // one cache slot.
                        myTeamDetailData =
                            Gson().fromJson<MyTeamDetail>(responseToCache, MyTeamDetail::class.java)
                        // When details are already cached and page is not "1", the cached record
                        // is serialized and written back instead of the new reply, while the new
                        // reply is still posted; a missing page key throws here and reaches the
                        // catch.
                        if (readCachedData(MyTeamDetail::class.java) != null
                            && body.getString("page") != "1"
                        ) {
                            val cachedData: MyTeamDetail? = readCachedData(MyTeamDetail::class.java)
                            responseToCache = Gson().toJson(cachedData, MyTeamDetail::class.java)
                        }
                        cacheResponse(responseToCache, MyTeamDetail::class.java)
                    } catch (exception: Exception) {
                        exception.message
                        // A parse failure falls back to cached details only when their userId
                        // matches the request's user_id; otherwise null is posted.
                        if (myTeamDetailData == null) {
                            myTeamDetailData = readCachedData(MyTeamDetail::class.java)
                                ?.takeIf { it.userId == body.optString("user_id") }
                        }
                    }
                    liveData.value = myTeamDetailData
                }

                override fun onError(errorMessage: String) {
                    // The stored details serve only the member they belong to.
                    liveData.value = readCachedData(MyTeamDetail::class.java)
                        ?.takeIf { it.userId == body.optString("user_id") }
                }
            })
        return liveData
    }

    /**
     * Each helper creates a new RealmDb and passes the class through unchanged; reads may return
     * null, which the callers above treat as no cache.
     */
    private fun <T> readCachedData(claz: Class<T>): T? {
        return RealmDb().readRealmData(claz)
    }

    private fun <T> readCachedProgress(progressStatus: String, claz: Class<T>): T? {
        return RealmDb().readRealmMyProgress(progressStatus, claz)
    }

    private fun <T> cacheResponse(data: String, claz: Class<T>) {
        RealmDb().saveApiResponse(data, claz)
    }

    private fun <T> cacheProgressDetails(progressStatus: String, data: String, claz: Class<T>) {
        RealmDb().saveMyProgressDetails(progressStatus, data, claz)
    }
}
