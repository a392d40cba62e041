/*
 * Posts a JSON body to two my_courses endpoints and delivers the parsed model through a new
 * MutableLiveData made for each call. Each successful raw response is saved to Realm for its model
 * class, and a failed request falls back to the last saved copy. The class keeps no fields; each
 * helper creates a fresh RealmDb, and callers reach the one instance through getInstance. The
 * listeners assign value directly, which LiveData allows only on the main thread, so they depend
 * on WebServicesHelper invoking them there.
 */
package com.prilatec.learninghub.downloadassets.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.downloadassets.DownloadAsset
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson

import org.json.JSONObject

/**
 * repository for calling api
 */
class DownloadAssetsRepository private constructor()
{
    /**
     * A null from readRealm becomes a NullPointerException through !!, and both onError callers
     * catch it and deliver null.
     */
    private fun <T> readFromRealm(claz: Class<T>): T
    {
        return RealmDb().readRealm(claz)!!
    }

    /**
     * Passes RealmDb the raw response text with the model class, the same class readFromRealm
     * later asks for.
     */
    private fun <T> saveToRealm(json: String, clazz: Class<T>)
    {
        RealmDb().saveApiResponse(json, clazz)
    }

    //This method is for getting download learning asset info
    fun downloadLearningAssetInfo(url: String, body: JSONObject): LiveData<DownloadAsset?>
    {
        val downloadAssetMutableLiveData = MutableLiveData<DownloadAsset?>()
        WebServicesHelper.sendPostRequest("$url/api/my_courses/downloadlearningasset", null, body, object : WebServicesHelper.ResponseListener
        {
            override fun onError(errorMessage: String)
            {
                // On a failed request observers get the cached copy instead, or null if no
                // earlier response was cached.
                val downloadAsset: DownloadAsset? = try { readFromRealm(DownloadAsset::class.java) } catch (e: Exception) { null }
                downloadAssetMutableLiveData.value = downloadAsset
            }

            override fun onSuccess(response: String)
            {
                var downloadAsset: DownloadAsset? = null
                try
                {
                    // If Gson throws, saveToRealm is skipped, so the earlier cached copy stays and
                    // observers receive null. If parsing succeeds but saving throws, the parsed
                    // object is still delivered.
                    downloadAsset = Gson().fromJson(response, DownloadAsset::class.java)
                    saveToRealm(response, DownloadAsset::class.java)
                } catch (e: Exception)
                {

                }
                // Each request ends with exactly one value being set, either the parsed model or
                // null.
                downloadAssetMutableLiveData.value = downloadAsset
            }
        })
        return downloadAssetMutableLiveData
    }

    //This method is for getting asset module status
    fun getAssetStatus(url: String, body: JSONObject): LiveData<Condition>
    {
        // A new LiveData for each call means each caller observes only the result of its own
        // request.
        val conditionMutableLiveData = MutableLiveData<Condition>()
        WebServicesHelper.sendPostRequest(
            "$url/api/my_courses/modules_download_status",
            null,
            body,
            object : WebServicesHelper.ResponseListener
            {
                override fun onError(errorMessage: String)
                {
                    // Same cache fallback as for DownloadAsset, giving null when no Condition was
                    // cached.
                    val condition: Condition? = try { readFromRealm(Condition::class.java) } catch (e: Exception) { null }
                    conditionMutableLiveData.value = condition
                }

                override fun onSuccess(response: String)
                {
                    var condition: Condition? = null
                    try {
                        // Same parse-then-cache order as downloadLearningAssetInfo, so a parse
                        // failure leaves the previous Condition cached.
                        condition = Gson().fromJson(response, Condition::class.java)
                        saveToRealm(response, Condition::class.java)
                    }catch (e:Exception){

                    }
                    conditionMutableLiveData.value = condition
                }
            })
        return conditionMutableLiveData
    }

    companion object
    {
        //Single shared instance of the repository
        private var instance: DownloadAssetsRepository? = null

        //Synchronized so only one thread creates the instance at a time
        @Synchronized
        fun getInstance(): DownloadAssetsRepository
        {
            if (instance == null)
            {
                instance = DownloadAssetsRepository()
            }
            // The branch above has set instance while the lock is held, so this !! cannot throw.
            return instance!!
        }
    }
}
