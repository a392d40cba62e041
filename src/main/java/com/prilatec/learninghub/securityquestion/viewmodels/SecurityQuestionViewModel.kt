package com.prilatec.learninghub.securityquestion.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prilatec.learninghub.models.forgotpassword.securityvalidate.SecurityQueValidate
import com.prilatec.learninghub.securityquestion.repository.SecurityQuestionRepository
import com.prilatec.learninghub.utils.SharedPreferenceUtil

import org.json.JSONObject

class SecurityQuestionViewModel : ViewModel() {

    /**
     * Method that gets data from APIs and saves it to database. Observe this live data to receive changes.
     *
     * @return Live data containing the observed data.
     */
    fun validateQuestion(
        userId: String,
        selectedQuestion: Int,
        answer: String
    ): LiveData<SecurityQueValidate?> {
        // Request body for check_valid_question. lang_id comes from the stored "language_id"
        // preference.
        val json = JSONObject()
        json.put("user_id", userId)
        json.put("security_question_id", selectedQuestion)
        json.put("l_answer", answer)
        json.put("lang_id", SharedPreferenceUtil.readString("language_id"))

        // The base URL is read on every call, so a changed preference applies to the next request.
        return SecurityQuestionRepository.getInstance().validateQuestion(
            SharedPreferenceUtil.getBaseUrl(),
            json
        )
    }
}
