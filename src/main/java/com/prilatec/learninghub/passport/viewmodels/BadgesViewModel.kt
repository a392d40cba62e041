/*
 * Builds the request for the user's badges from the stored language id and passes it with the
 * stored base URL to the shared badges repository, returning its LiveData.
 */
package com.prilatec.learninghub.passport.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prilatec.learninghub.models.mybadges.MyBadges
import com.prilatec.learninghub.passport.repositories.BadgesRepository
import com.prilatec.learninghub.utils.SharedPreferenceUtil

class BadgesViewModel() : ViewModel() {

    fun getMyBadges(): LiveData<MyBadges?> {
        val params=HashMap<String,String>()
        // The !! throws if no language id is stored.
        params["lang_id"]= SharedPreferenceUtil.readString("language_id")!!
        return BadgesRepository.getInstance().getMyBadges(SharedPreferenceUtil.getBaseUrl(),params)
    }
}
