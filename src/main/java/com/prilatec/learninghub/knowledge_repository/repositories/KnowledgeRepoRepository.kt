/*
 * Fetches knowledge-repository listings and posts last-access updates through WebServicesHelper,
 * handing each result back as LiveData that the callback fills later. Listing replies are parsed
 * with Gson and cached in Realm through RealmDb. When the request body carries a non-empty
 * folder_id, the cache is keyed by that id; otherwise a single entry per class is used. Page "1"
 * replaces the cache and later pages merge new learning objects into it. When a request fails, the
 * cached copy is returned instead.
 */
package com.prilatec.learninghub.knowledge_repository.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.knowledgerepomodels.KnowledgeRepoResponse
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Single shared instance reached through getInstance; the private constructor stops callers from
 * creating others.
 */
class KnowledgeRepoRepository private constructor() {
    companion object {
        private var cachedInstance: KnowledgeRepoRepository? = null
        @Synchronized
        fun getInstance(): KnowledgeRepoRepository {
            if (cachedInstance == null)
                cachedInstance = KnowledgeRepoRepository()
            return cachedInstance!!
        }
    }

    private fun <T> readFromRealm(claz :Class<T>):T?{
        return RealmDb().readRealmData(claz)
    }
    private fun <T> readFolderFromRealm(folderId:String,claz: Class<T>):T?{
        return RealmDb().readKnowledgeRepoFolderApiResponse(folderId,claz)
    }
    private fun <T>cacheApiResponse(json:String,clazz: Class<T>){
        RealmDb().saveApiResponse(json,clazz)
    }
    private fun cacheKnowledgeRepoResponse(response:String,folderId: String,clazz:Class<KnowledgeRepoResponse>){
        RealmDb().saveKnowledgeRepoApiResponse(response,folderId,clazz)
    }
    /**
     * Returns the LiveData at once; the listener sets its value later. On success it gets the
     * parsed reply, and on error it gets the cached copy, or null if nothing is cached.
     */
    fun getKnowledgeRepoList(url:String,body:JSONObject):LiveData<KnowledgeRepoResponse>{
        val data= MutableLiveData<KnowledgeRepoResponse>()
        val mUrl=url+"/api/knowledge_repository"
        WebServicesHelper.sendPostRequest(mUrl,null,body,object:WebServicesHelper.ResponseListener{
            override fun onError(errorMessage: String) {
                // Fall back to the cached response when the request fails
                val response= if (body.has("folder_id")&& body.getString("folder_id").isNotEmpty()){
                    // Folder requests fall back to that folder's own cached copy, not to the root
                    // listing.
                    readFolderFromRealm(body.getString("folder_id"),KnowledgeRepoResponse::class.java)
                }else{
                    readFromRealm(KnowledgeRepoResponse::class.java)
                }
                // setValue must run on the main thread, so this relies on WebServicesHelper
                // calling back there.
                data.value=response
            }

            override fun onSuccess(response: String) {
                var responseObject: KnowledgeRepoResponse? = null
                // This is the same folder_id test as in onError, so a reply is cached under the
                // key it will later be read back from.
                if (body.has("folder_id")&&body.getString("folder_id").isNotEmpty()){
                    try {
                        // Parsing comes first, so a malformed reply throws before anything is
                        // cached.
                        val res=Gson().fromJson(response, KnowledgeRepoResponse::class.java)
                        responseObject=res
                        val  dbRes=readFromRealm(KnowledgeRepoResponse::class.java)
                        // Merging depends only on the page number; page "1"
                        // replaces the folder cache outright. A missing "page" key throws and
                        // skips caching, but res is already set.
                        if (body.getString("page")!="1"){
                            // Later pages are appended to the cached folder data
                            val existingFolderData= readFolderFromRealm(body.getString("folder_id"),KnowledgeRepoResponse::class.java)
                            // When the folder has no cache yet, a later page is not stored at all;
                            // only the page-1 write creates the entry.
                            if (existingFolderData!=null){
                                // map is used only for its side effect. Each new object is
                                // appended when contains, which relies on the model's equals,
                                // finds no match. For example, cached [A, B] plus page [B, C]
                                // becomes [A, B, C] when equals matches B.
                                res.learningObjects!!.map {
                                    if (!existingFolderData.learningObjects!!.contains(it)){
                                        existingFolderData.learningObjects?.add(it)
                                    }
                                }
                                // The merged object is turned back into JSON because the Realm
                                // helpers take the reply as a string.
                                val existingDataAsJsonString=Gson().toJson(existingFolderData,KnowledgeRepoResponse::class.java)
                                cacheKnowledgeRepoResponse(existingDataAsJsonString,body.getString("folder_id"),
                                    KnowledgeRepoResponse::class.java)
                            }
                        }else{
                            // Page "1" stores the raw reply, dropping whatever that folder had
                            // cached before.
                            cacheKnowledgeRepoResponse(response,body.getString("folder_id"),
                                KnowledgeRepoResponse::class.java)
                        }
                    }catch (e:Exception){
                        println("## Knowledge Repo Response Parsing Error -> ${e.message}")
                    }
                }else{
                    try {
                        val res=Gson().fromJson(response, KnowledgeRepoResponse::class.java)
                        responseObject=res
                        // For the root listing, merging happens only when a cache exists and the
                        // page is not "1"; otherwise the raw reply becomes the cache. The cache is
                        // read twice, once for the check and once for the merge.
                        val dbRes=if ( readFromRealm(KnowledgeRepoResponse::class.java)!=null &&body.getString("page")!="1"){
                            // Later pages are appended to the cached data
                            val existingFolderRes=readFromRealm(KnowledgeRepoResponse::class.java)
                            res.learningObjects!!.map {
                                // The !! throws if the cached list is null, and the catch then
                                // skips the cache write while responseObject stays set.
                                if (!existingFolderRes?.learningObjects?.contains(it)!!){
                                    existingFolderRes?.learningObjects?.add(it)
                                }
                            }
                            Gson().toJson(existingFolderRes,KnowledgeRepoResponse::class.java)
                        }else{
                            response
                        }
                        // An exception thrown above skips this write, so the old cache stays in
                        // place.
                        cacheApiResponse(dbRes,KnowledgeRepoResponse::class.java)
                    }catch (e:Exception){
                        println("## Knowledge Repo Response Parsing Error -> ${e.message}")
                    }
                }
                // This runs after both branches, so callers get the fresh parse even when merging
                // or caching failed; the value is null when the reply did not parse.
                data.value=responseObject
            }
        })
        return data
    }
    /**
     * Posts a last-access update and exposes the outcome as LiveData<Condition>. A network error
     * becomes a Condition with status false and the error text, so observers handle both cases the
     * same way.
     */
    fun updateLearningObjectStatus(url:String,body:JSONObject):LiveData<Condition>{
        val data= MutableLiveData<Condition>()

        val mUrl=url+"/api/knowledge_repository/last_access"
        WebServicesHelper.sendPostRequest(mUrl,null,body,object:WebServicesHelper.ResponseListener{
            override fun onError(errorMessage: String) {
                val condition=Condition()
                condition.message=errorMessage
                condition.status=false
                data.value=condition
            }

            override fun onSuccess(response: String) {
                // The reply is used as is with no caching, so this call has no offline fallback.
                data.value=Gson().fromJson(response,Condition::class.java)
            }
        })

        return data
    }
}
