/*
 * Builds two terms-and-conditions requests against the stored portal base URL and returns the
 * repository singleton's LiveData for the caller to observe. Both requests carry lang_id from the
 * stored language_id preference and differ only in their flag parameter and in the repository
 * method they go through.
 */
package com.prilatec.learninghub.splashpage.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.splashpage.repository.SplashPageRepository
import com.prilatec.learninghub.utils.SharedPreferenceUtil

import java.util.HashMap

class SplashPageViewModel : ViewModel(){



    fun updateTermsAndConditions(): LiveData<Condition?> {
        val portalUrl = SharedPreferenceUtil.getBaseUrl()
        val queryParameters = HashMap<String, String>()
        queryParameters["terms_conditions"] = "1"
        // The !! throws if no language_id has been stored, so a language must be saved before
        // either method is called.
        queryParameters["lang_id"] = SharedPreferenceUtil.readString("language_id")!!
        return SplashPageRepository.getInstance().updateTermsAndConditions(portalUrl,queryParameters)
    }

    fun dontShowUpdateCall(): LiveData<Condition?>{

        val portalUrl = SharedPreferenceUtil.getBaseUrl()
        val queryParameters = HashMap<String, String>()
        queryParameters["i_agreed"] = "2"
        queryParameters["lang_id"] = SharedPreferenceUtil.readString("language_id")!!
        return SplashPageRepository.getInstance().dontShowUpdate(portalUrl,queryParameters)
    }
}
