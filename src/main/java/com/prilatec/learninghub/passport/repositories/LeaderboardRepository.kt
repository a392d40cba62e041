/*
 * Posts jsonObject to the leaderboards endpoint and returns the result as LiveData. Each parsed
 * response is stored in Realm, and the stored copy is served when the request fails. One instance
 * is shared through getInstance.
 */
package com.prilatec.learninghub.passport.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.leaderboard.Leaderboard
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import org.json.JSONObject

class LeaderboardRepository private constructor() {

    private fun <T> readFromRealm(clazz: Class<T>): T? {
        return RealmDb().readRealmData(clazz)
    }

    private fun <T> saveResponse(response: String, clazz: Class<T>) {
        RealmDb().saveApiResponse(response, clazz)
    }

    companion object {

        private var instance: LeaderboardRepository? = null

        @Synchronized
        fun getInstance(): LeaderboardRepository {
            if (instance == null)
                instance = LeaderboardRepository()
            return instance!!
        }
    }

    fun getLeaderBoard(url: String, jsonObject: JSONObject): LiveData<Leaderboard?> {
        // Each call gets its own LiveData, which the listener sets once. setValue needs the main
        // thread.
        val data = MutableLiveData<Leaderboard?>()
        WebServicesHelper.sendPostRequest(
            "$url/api/dashboard/leaderboards",
            null,
            jsonObject,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    data.value = readFromRealm(Leaderboard::class.java)
                }

                override fun onSuccess(response: String) {
                    var leaderboard: Leaderboard? = null
                    try {
                        val gson = Gson()
                        leaderboard = gson.fromJson(response, Leaderboard::class.java)
                        // Saving happens only after a successful parse, so a response that cannot
                        // be parsed is not cached.
                        saveResponse(response, Leaderboard::class.java)
                    } catch (e: Exception) {
                    }
                    // A response that cannot be parsed posts null, with no fallback to the cache.
                    // A successful parse is still posted even if saving threw.
                    data.value = leaderboard
                }
            }
        )
        return data
    }
}
