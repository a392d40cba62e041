/*
 * Fetches the announcement list, a single announcement's details and delete results by POSTing
 * JSON params to the dashboard API, and keeps the raw JSON in Realm as an offline fallback. Each
 * public method creates its own MutableLiveData, hands WebServicesHelper a listener and returns
 * that LiveData. The listener sets the value from the parsed response on success, or from the
 * Realm cache on error. One instance is shared through getInstance, but it holds no state of its
 * own, so all persistence lives in Realm. Paged list responses are merged into one cached list, so
 * the offline copy grows with each page loaded.
 */
package com.prilatec.learninghub.announcements.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.announcemement.AnnouncementsResponse
import com.prilatec.learninghub.models.announcementdetails.AnnouncementDetails
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import org.json.JSONObject

class AnnouncementRepository private constructor() {

    companion object {

        private var instance: AnnouncementRepository? = null

        @Synchronized
        fun getInstance(): AnnouncementRepository {
            if (instance == null) {
                instance = AnnouncementRepository()
            }
            return instance!!
        }
    }

    /**
     * Each Realm helper here builds a new RealmDb for a single read or write rather than holding
     * one.
     */
    private fun <T>  readFromRealm(
        claz: Class<T>
    ): T? {
        return RealmDb().readRealmData(claz)
    }

    /**
     * params must carry a page value; page "1" replaces the cached list, and any other page is
     * appended to it.
     */
    fun getAnnouncements(baseURL: String, params: JSONObject): LiveData<AnnouncementsResponse?> {

        val announcementsLiveData = MutableLiveData<AnnouncementsResponse?>()
        WebServicesHelper.sendPostRequest(
            "$baseURL/api/dashboard/announcements",
            null,
            params,
            object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    var res = response

                    var myModel: AnnouncementsResponse? = null
                    try{
                        myModel = Gson().fromJson(res,
                            AnnouncementsResponse::class.java)
                         // Merging needs an existing cache; with none, the fresh response is saved
                         // as it is, whatever its page number.
                         if(readFromRealm(AnnouncementsResponse::class.java)!=null){
                             // Example: the cache holds page 1 with 10 items and page 2 brings 10
                             // not yet in it; the cache becomes 20 items, while the LiveData still
                             // receives only the 10 of page 2 through myModel.
                             if(params.getString("page")!="1") {
                                 val oldResponse = readFromRealm(AnnouncementsResponse::class.java)
                                 //Append New Records for Pagination
                                 myModel!!.let { newItem ->
                                     newItem.announcements?.map {
                                         // Duplicates are skipped with List.contains, so this
                                         // relies on Announcement's equals.
                                         if(!oldResponse?.announcements?.contains(it)!!){
                                             oldResponse.announcements?.add(it)
                                         }

                                     }
                                 }
                                 // res is switched to the merged list, so the save below writes
                                 // the whole accumulated list and not only this page.
                                 res = Gson().toJson(oldResponse,
                                     AnnouncementsResponse::class.java)

                             }
                         }

                         // A JSONException from a missing page key or a Gson parse failure jumps
                         // to the catch before this save, so the cache is left unchanged.
                         saveApiResponseToRealm(res, AnnouncementsResponse::class.java)
                    }catch (e:java.lang.Exception){
                        // The parsed model is still published even if caching fails
                    }
                    announcementsLiveData.value = myModel


                }

                // Offline path: publishes the last cached list, with all pages merged so far, or
                // null when nothing is cached; errorMessage is not passed on.
                override fun onError(errorMessage: String) {
                    val myModel: AnnouncementsResponse?
                    myModel = readFromRealm(AnnouncementsResponse::class.java)
                    if(myModel!=null){
                        announcementsLiveData.value = myModel
                    }else{
                        announcementsLiveData.value = null
                    }

                }
            }
        )

        return announcementsLiveData
    }

    private fun <T> saveApiResponseToRealm(
        response: String,
        clazz: Class<T>
    ) {
        RealmDb().saveApiResponse(response, clazz)
    }

    /**
     * The detail cache is keyed by announcement id, so each announcement keeps its own offline
     * copy.
     */
    private fun <T> saveAnnouncementDetailsToRealm(
        id:String,
        response: String,
        clazz: Class<T>
    ) {
        RealmDb().saveAnnouncementsDetails(announcementId = id, response = response, clazz = clazz)
    }

    private fun <T>  readAnnouncementDetailFromRealm(
        claz: Class<T>,
        id: String
    ): T? {
        return RealmDb().readRealmAnnouncementDetail(id,claz)
    }

    /**
     * params must hold announcement_id; it is the key for both saving and reading the cached
     * detail.
     */
    fun getAnnouncementDetails(baseURL: String, params: JSONObject): LiveData<AnnouncementDetails?> {


        val announcementsLiveData = MutableLiveData<AnnouncementDetails?>()
            WebServicesHelper.sendPostRequest(
                "$baseURL/api/dashboard/get_announcement",
                null,
                params,
                object : WebServicesHelper.ResponseListener {
                    override fun onSuccess(response: String) {
                        println("response is " + response)
                        var announcementDetailResponse: AnnouncementDetails? = null
                        try {
                            announcementDetailResponse =
                                Gson().fromJson(response, AnnouncementDetails::class.java)
                            // The raw response string is stored, not the parsed model, and only
                            // after parsing has succeeded.
                            saveAnnouncementDetailsToRealm(
                                params.getString("announcement_id"),
                                response,
                                AnnouncementDetails::class.java
                            )
                        } catch (e: Exception) {

                            println("api exception si $e")

                        }
                        // Observers receive null when parsing threw.
                        announcementsLiveData.value = announcementDetailResponse
                    }

                    // Falls back to the cached detail for the same announcement_id, or null if
                    // none was saved.
                    override fun onError(errorMessage: String) {
                        println("error is $errorMessage")
                        val myModel: AnnouncementDetails?
                        myModel = readAnnouncementDetailFromRealm(
                            AnnouncementDetails::class.java,
                            params.getString("announcement_id")
                        )
                        if(myModel!=null){
                            announcementsLiveData.value = myModel
                        }else{
                            announcementsLiveData.value = null
                        }

                    }
                }
            )

        return announcementsLiveData
    }



    /**
     * Posts a delete request and publishes the server's Condition result.
     */
    fun deleteAnnouncement(baseURL: String, params: JSONObject): LiveData<Condition?> {

        val deleteAnnouncementLiveData = MutableLiveData<Condition?>()
        WebServicesHelper.sendPostRequest(
            "$baseURL/api/dashboard/announcement/delete",
            null,
            params,
            object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {

                    // The response is written to Realm before it is parsed.
                    saveApiResponseToRealm(response, Condition::class.java)
                    deleteAnnouncementLiveData.value = Gson().fromJson(
                        response,
                        Condition::class.java
                    )
                }

                // The error path looks up a Condition through the detail cache keyed by
                // announcement_id and publishes whatever it finds, null included.
                override fun onError(errorMessage: String) {
                    val myModel: Condition?
                    myModel = readAnnouncementDetailFromRealm(
                        Condition::class.java,
                        params.getString("announcement_id")
                    )
                    deleteAnnouncementLiveData.value = myModel
                }
            }
        )

        return deleteAnnouncementLiveData
    }


}
