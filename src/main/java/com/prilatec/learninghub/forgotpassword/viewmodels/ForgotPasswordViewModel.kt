/*
 * Builds the validation request body from the username and the stored language id, then hands it
 * with the stored base url to the shared repository.
 */
package com.prilatec.learninghub.forgotpassword.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.forgotpassword.repository.ForgotPasswordRepository
import com.prilatec.learninghub.models.forgotpassword.uservalidate.UserValidate
import com.prilatec.learninghub.utils.SharedPreferenceUtil

class ForgotPasswordViewModel : ViewModel() {

    /**
     * Each call starts a new request and returns a new LiveData.
     */
    fun validateUser(username:String) : LiveData<UserValidate> {
        val bodyMap = HashMap<String,String>()

        // Request params for user validation
        bodyMap["username"] = username
        // Throws if no language_id has been stored.
        bodyMap["lang_id"] = SharedPreferenceUtil.readString("language_id")!!

        // Get Instance of Repository for initiating API call response
        return ForgotPasswordRepository.getInstance().validateUser(
            SharedPreferenceUtil.getBaseUrl(),
            bodyMap
        )
    }

}
