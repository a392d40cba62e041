/*
 * Posts the given string map to the my_progress endpoint and returns a LiveData that the listener
 * fills when the request ends. On success the response is parsed with Gson into MyProgress, and
 * its raw JSON is cached through RealmDb. On a request error, the last cached MyProgress is
 * published instead. One shared instance is reached through getInstance.
 */
package com.prilatec.learninghub.myprogress.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.myprogress.MyProgress
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson

class MyProgressRepository private constructor(){
    /**
     * A fresh RealmDb is built for every read and write, so the repository holds no Realm handle
     * of its own.
     */
    private fun <T> readFromRealm(claz: Class<T>): T? {
        return RealmDb().readRealmData(claz)
    }

    private fun <T> saveToRealm(json:String, clazz: Class<T>) {
        RealmDb().saveApiResponse(json, clazz);
    }

    fun getMyProgressData(
        url: String, body: HashMap<String, String>
    ): LiveData<MyProgress?> {
        val data = MutableLiveData<MyProgress?>()
        WebServicesHelper.sendPostRequest(
            url + "/api/dashboard/my_progress",
            null,
            null,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    data.value = readFromRealm(MyProgress::class.java)
                }

                override fun onSuccess(response: String) {
                    var myProgress: MyProgress? = null
                    try {
                        myProgress = Gson().fromJson(response, MyProgress::class.java)
                        // Runs only if parsing did not throw; otherwise nothing is cached and the
                        // last MyProgress cached in Realm is published.
                        saveToRealm(response, MyProgress::class.java);
                    } catch (ignored: Exception) {
                        // This is also reached when parsing worked but caching threw; in that case
                        // the parsed value is kept and the cache is not consulted.
                        myProgress = myProgress ?: readFromRealm(MyProgress::class.java)
                    }
                    data.value = myProgress
                }

            },
            body
        )
        return data
    }

    companion object {
        private var instance: MyProgressRepository? = null
        /**
         * The lock keeps two threads from each building an instance, and the private constructor
         * leaves this as the only way to get one.
         */
        @Synchronized
        fun getInstance(): MyProgressRepository {
            if (instance == null) {
                instance = MyProgressRepository()
            }
            return instance!!
        }
    }


}
