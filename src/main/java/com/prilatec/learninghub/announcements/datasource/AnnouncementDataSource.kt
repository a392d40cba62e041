/*
 * Loads announcements page by page from a POST endpoint for the Paging library and keeps each
 * successful reply in Realm so it can be served when the network fails. loadInitial sends the
 * factory body unchanged and gives keys 0 and 1. loadAfter sends a copy whose page is the key plus
 * one. A reply with a true status and a non-empty list is saved, recorded in handedOn and given to
 * the callback. Any other reply posts END_OF_LIST or LIST_EMPTY, and networkState carries these
 * states to observers.
 */
package com.prilatec.learninghub.announcements.datasource

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.prilatec.learninghub.models.NetworkState
import com.prilatec.learninghub.models.announcemement.Announcement
import com.prilatec.learninghub.models.announcemement.AnnouncementsResponse
import com.prilatec.learninghub.models.mycourse.MyCourse
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.google.gson.Gson
import org.json.JSONObject

class AnnouncementDataSource(
    private val url: String,
    val body: JSONObject
) :
    PageKeyedDataSource<Int, Announcement>() {

    /**
     * Posted from the network callbacks with postValue, so observers receive LOADING, LOADED,
     * LIST_EMPTY, END_OF_LIST or ERROR on the main thread.
     */
    val networkState: MutableLiveData<NetworkState> = MutableLiveData()

    /** What this source has handed to the list, so the offline fallback adds only the rest. */
    private val handedOn = HashSet<Announcement>()

    /**
     * Both Realm helpers create a new RealmDb per call, and a null read is treated below as
     * nothing stored.
     */
    private fun <T> readFromRealm(claz: Class<T>): T? {
        return RealmDb().readRealmData(claz)
    }

    private fun <T> saveToRealm(json: String, clazz: Class<T>) {
        return RealmDb().saveApiResponse(json, clazz)
    }

    /**
     * Left empty, so the list only grows forward and the previous key 0 from loadInitial is never
     * followed.
     */
    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, Announcement>
    ) {

    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Announcement>) {
        /**
         * This will fetch more data in pagination list.
         */

        var requestBuilder = AndroidNetworking.post(url)
        // A copy of the factory's body, so a source built after a refresh still asks for its first
        // page.
        val body = JSONObject(body.toString()).put("page", params.key + 1)
        requestBuilder.addJSONObjectBody(body)
        Log.e("body=", body.toString())
        requestBuilder.setTag(this)
        requestBuilder.setPriority(Priority.MEDIUM)
        // Authorization is the stored token type and access token joined by a space, read again
        // for every request.
        var headerhashMap = HashMap<String, String>().apply {
            put(
                "Authorization",
                SharedPreferenceUtil.readString("token_type") + " " + SharedPreferenceUtil.readString("access_token")
            )
        }
        headerhashMap.put("Content-Type", "application/json")
        requestBuilder.addHeaders(headerhashMap)
        requestBuilder.build().getAsString(object : StringRequestListener {
            override fun onResponse(response: String) {

                val announcementsResponse = Gson().fromJson(
                    response,
                    AnnouncementsResponse::class.java
                )
                // res_str starts as the raw reply and is replaced by the merged list when a merge
                // happens, so Realm keeps the union of the pages.
                var res_str: String = response
                announcementsResponse?.apply {
                    if (status!! && announcements!!.isNotEmpty()) {
                        val storedResponse = readFromRealm(
                            AnnouncementsResponse::class.java
                        )
                        // page was stored as a number and reads back as its text, e.g. "2". Only
                        // pages after the first are merged, and only into stored announcements.
                        if (storedResponse?.announcements != null && body.getString("page") != "1") {
                            // Merge the new page into the previously stored announcements
                            val data = readFromRealm(
                                AnnouncementsResponse::class.java
                            )
                            // Duplicates are skipped using the list's contains, which relies on
                            // Announcement equality; stored order is kept and new items go to the
                            // end.
                            announcementsResponse.announcements?.forEach {
                                if (!(data?.announcements?.contains(it)!!)) {
                                    data.announcements?.add(it)
                                }
                            }
                            res_str =
                                Gson().toJson(data, AnnouncementsResponse::class.java)
                        }

                        // Example: stored A, B and page 3 returns B, C, so Realm gets A, B, C,
                        // while the callback below receives only B, C.
                        saveToRealm(res_str, AnnouncementsResponse::class.java)

                        // Recorded before onResult so that a later onError fallback does not serve
                        // these items again.
                        handedOn.addAll(announcements!!)
                        // The next key is the current key plus one. With key 1, this request asked
                        // for page 2, and the next call gets key 2 and asks for page 3.
                        callback.onResult(announcements!!, params.key + 1)
                    } else
                        networkState.postValue(
                            NetworkState.END_OF_LIST
                        )
                } ?: kotlin.run {
                    // Reached when Gson yields null, as it does for an empty reply; the callback
                    // is not called for this key.
                    networkState.postValue(
                        NetworkState.END_OF_LIST
                    )
                }
            }

            override fun onError(anError: ANError?) {
                var announcementsResponse = readFromRealm(
                    AnnouncementsResponse::class.java
                )
                // Without a network reply, the stored announcements not yet on the list are served
                // as the next page (none when nothing is stored) and ERROR is posted.
                announcementsResponse.let {
                    // handedOn is a HashSet, so this filter depends on Announcement's equals and
                    // hashCode.
                    val rest = it?.announcements.orEmpty().filterNot { announcement -> announcement in handedOn }
                    handedOn.addAll(rest)
                    // The key still advances, so the next network attempt asks for the page after
                    // the one served from storage.
                    callback.onResult(rest, params.key + 1)
                    networkState.postValue(
                        NetworkState.ERROR
                    )
                }
            }
        })
    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, Announcement>
    ) {
        networkState.postValue(
            NetworkState.LOADING
        )

        /**
         * This will fetch initial data in pagination list.
         */

        var requestBuilder = AndroidNetworking.post(url)
        // Unlike loadAfter, the factory's body is sent as it is, so its page entry decides which
        // page comes first.
        requestBuilder.addJSONObjectBody(body)
        Log.e("body=", body.toString())
        requestBuilder.setTag(this)
        requestBuilder.setPriority(Priority.MEDIUM)
        var headerhashMap = HashMap<String, String>().apply {
            put(
                "Authorization",
                SharedPreferenceUtil.readString("token_type") + " " + SharedPreferenceUtil.readString("access_token")
            )
        }
        headerhashMap.put("Content-Type", "application/json")
        requestBuilder.addHeaders(headerhashMap)
        requestBuilder.build().getAsString(object : StringRequestListener {
            override fun onResponse(response: String) {
                Log.e("======", "success")

                var res_str: String = response
                val announcementsResponse = Gson().fromJson(
                    response,
                    AnnouncementsResponse::class.java
                )

                announcementsResponse?.apply {
                    // status and announcements must be present in the reply; a false status or an
                    // empty list leads to LIST_EMPTY and no callback.
                    if (status!! && announcements!!.isNotEmpty()) {
                        val myCourseResponse = readFromRealm(
                            MyCourse::class.java
                        )
                        // Merging here needs a stored MyCourse record and a page other than "1" in
                        // the body; JSONObject.getString throws JSONException when page is absent.
                        if (myCourseResponse != null && body.getString("page") != "1") {
                            // Merge the new page into the previously stored announcements
                            val data = readFromRealm(
                                AnnouncementsResponse::class.java
                            )
                            announcementsResponse.announcements?.forEach {
                                if (!(data?.announcements?.contains(it)!!)) {
                                    data.announcements?.add(it)
                                }
                            }
                            res_str =
                                Gson().toJson(data, AnnouncementsResponse::class.java)
                        }

                        saveToRealm(
                            res_str,
                            AnnouncementsResponse::class.java
                        )

                        handedOn.addAll(announcements!!)
                        // Previous key 0 and next key 1 make the first loadAfter arrive with key 1
                        // and request page 2.
                        callback.onResult(announcements!!, 0, 1)
                        networkState.postValue(
                            NetworkState.LOADED
                        )
                    } else
                        networkState.postValue(
                            NetworkState.LIST_EMPTY
                        )
                } ?: kotlin.run {
                    networkState.postValue(
                        NetworkState.LIST_EMPTY
                    )
                }
            }

            override fun onError(anError: ANError?) {
                // Unlike loadAfter, a failed first load serves nothing from Realm and does not
                // call the callback.
                networkState.postValue(NetworkState.ERROR)
            }
        })
    }
}
