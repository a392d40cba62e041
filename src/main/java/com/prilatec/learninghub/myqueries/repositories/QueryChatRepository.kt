/*
 * Sends chat comments and new queries as multipart uploads and loads a query's chat details, each
 * returning a LiveData that the request listener fills. Only added comments are written to Realm;
 * fetched details are parsed but not saved. An error on either of those two reads back the Realm
 * record stored under the request's query_id. Parse failures publish null, and sendQuery turns
 * request errors into a Condition with status false.
 */
package com.prilatec.learninghub.myqueries.repositories

import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.querydetails.AllComment
import com.prilatec.learninghub.models.querydetails.QueryDetails
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import org.json.JSONObject
import java.io.File

class QueryChatRepository {

    /**
     * Reads the cached record of the given class that is stored for one query id.
     */
    internal fun <T> readMessageDetailFromRealm(queryId: String, clazz: Class<T>): T? {
        return RealmDb().readRealmMessageDetail(queryId, clazz)
    }
    private fun <T> saveToRealm(json:String, clazz: Class<T>) {
        RealmDb().saveApiResponse(json, clazz);
    }
    fun addQueryChatComment(
        dataMap: HashMap<String, String>,
        file: File,
        fileKey: String
    ): MutableLiveData<AllComment?> {
        val data = MutableLiveData<AllComment?>()
        WebServicesHelper.sendMultipartRequest(
            SharedPreferenceUtil.baseUrl + "/api/add_comment",
            fileKey,
            file,
            dataMap,
            "add query chat comment",
            object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    var allComment: AllComment? = null
                    try {
                        // If saveToRealm throws after a good parse, the parsed comment is still
                        // published.
                        allComment = Gson().fromJson(response, AllComment::class.java)
                        saveToRealm(response,AllComment::class.java)
                    } catch (ignored: Exception) {
                    }
                    data.value = allComment
                }

                override fun onError(errorMessage: String) {
                    try {
                        // Both !! turn a missing query_id entry or a null cache lookup into an
                        // exception, which the catch maps to null.
                        data.value = RealmDb().readRealmMessageDetail(
                            dataMap["query_id"]!!,
                            AllComment::class.java
                        )!!
                    } catch (e: Exception) {
                        data.value = null
                    }
                }

            }
        )

        return data
    }

    fun getQueryChatDetails(jsonObject: JSONObject): MutableLiveData<QueryDetails?> {
        val data = MutableLiveData<QueryDetails?>()
        WebServicesHelper.sendPostRequest(
            SharedPreferenceUtil.baseUrl + "/api/view_query_details",
            null,
            jsonObject,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    data.value =
                        readMessageDetailFromRealm(
                            jsonObject.getString("query_id"),
                            QueryDetails::class.java
                        )
                }

                override fun onSuccess(response: String) {
                    try {
                        // Unlike addQueryChatComment, a successful response is not written to
                        // Realm, so this method never fills the cache that its own error path
                        // reads.
                        data.value = Gson().fromJson(response, QueryDetails::class.java)
                    } catch (ignored: Exception) {
                        data.value = null
                    }
                }

            }
        )
        return data
    }

    fun sendQuery(
        dataMap: HashMap<String, String>,
        file: File,
        fileKey: String
    ): MutableLiveData<Condition?> {
        val data = MutableLiveData<Condition?>()
        WebServicesHelper.sendMultipartRequest(
            SharedPreferenceUtil.baseUrl + "/api/send_query",
            fileKey,
            file,
            dataMap,
            "send query comment",
            object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    var condition: Condition? = null
                    try {
                        condition = Gson().fromJson(response, Condition::class.java)
                    } catch (ignored: Exception) {
                    }
                    data.value = condition
                }

                override fun onError(errorMessage: String) {
                    // Observers can tell a failed request, which carries status false and its
                    // message, from an unparsable reply, which publishes null.
                    val condition = Condition()
                    condition.status = false
                    condition.message = errorMessage
                    data.value = condition
                }
            }
        )
        return data
    }

    companion object {
        var queryChatRepository: QueryChatRepository? = null

        @Synchronized
        fun getInstance(): QueryChatRepository {
            if (queryChatRepository == null) {
                queryChatRepository =
                    QueryChatRepository()
            }
            return queryChatRepository!!
        }
    }


}
