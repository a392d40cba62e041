/*
 * Builds the JSON body for a leaderboard request and passes it, with the stored base URL, to the
 * shared leaderboard repository, returning that repository's LiveData.
 */
package com.prilatec.learninghub.passport.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prilatec.learninghub.models.leaderboard.Leaderboard
import com.prilatec.learninghub.passport.repositories.LeaderboardRepository
import com.prilatec.learninghub.utils.SharedPreferenceUtil

import org.json.JSONObject

class LeaderboardViewModel() : ViewModel() {

    fun getLeaderboards(leaderBoardId: String?=null): LiveData<Leaderboard?> {
        val params=JSONObject()
        params.put("lang_id",SharedPreferenceUtil.readString("language_id")!!)
        // A null or empty id is left out, so the body then carries only the language id; for
        // example, getLeaderboards("") sends just lang_id.
        if (leaderBoardId != null && leaderBoardId.isNotEmpty()) {
            params.put("leaderboard_id", leaderBoardId)
        }
        return LeaderboardRepository.getInstance().getLeaderBoard(SharedPreferenceUtil.getBaseUrl(),params)
    }
}
