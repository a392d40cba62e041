/*
 * Fetches the user's badges from the dashboard endpoint and exposes them as LiveData. Each parsed
 * response is cached in Realm, and the cache is used when the request fails. Callers get the
 * shared instance through getInstance.
 */
package com.prilatec.learninghub.passport.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.mybadges.MyBadges
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson

class BadgesRepository private constructor() {

    private fun <T> readFromRealm(clazz: Class<T>): T? {
        return RealmDb().readRealm(clazz)
    }

    private fun <T> saveResponse(response: String, clazz: Class<T>) {
        val db = RealmDb()
        db.saveApiResponse(response, clazz)
        db.readRealm(MyBadges::class.java)
    }

    companion object {

        private var instance: BadgesRepository? = null

        @Synchronized
        fun getInstance(): BadgesRepository {
            if (instance == null)
                instance = BadgesRepository()
            return instance!!
        }
    }

    fun getMyBadges(url: String, bodyMap: HashMap<String, String>): LiveData<MyBadges?> {
        // Each call returns a new LiveData that gets one value when the request finishes. setValue
        // in the callbacks must run on the main thread.
        val data = MutableLiveData<MyBadges?>()
        WebServicesHelper.sendPostRequest(
            "$url/api/dashboard/my_badges",
            null,
            null,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    data.value = readFromRealm(MyBadges::class.java)
                }

                override fun onSuccess(response: String) {
                    var myBadges: MyBadges? = null
                    try {
                        val gson = Gson()
                        myBadges = gson.fromJson(response, MyBadges::class.java)
                        // Saved only after parsing succeeds, so a response Gson cannot parse is
                        // never cached and the last MyBadges cached in Realm is posted.
                        saveResponse(response, MyBadges::class.java)
                    } catch (e: Exception) {
                        // If fromJson succeeded but saving threw, the parsed myBadges is kept. The
                        // cached copy is used only when parsing failed.
                        myBadges = myBadges ?: readFromRealm(MyBadges::class.java)
                    }
                    data.value = myBadges
                }
            }, bodyMap
        )
        return data
    }
}
