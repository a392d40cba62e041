/*
 * Hands knowledge repository requests to the shared KnowledgeRepoRepository instance after adding
 * the stored language id to each JSON body and passing the stored base URL, so callers only
 * observe the LiveData the repository returns.
 */
package com.prilatec.learninghub.knowledge_repository.view_models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prilatec.learninghub.knowledge_repository.repositories.KnowledgeRepoRepository
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.knowledgerepomodels.KnowledgeRepoResponse
import com.prilatec.learninghub.utils.SharedPreferenceUtil

import org.json.JSONObject

class KnowledgeRepoViewModel : ViewModel() {

    fun getKnowledgeRepositoryList(requestBodyJson: JSONObject): LiveData<KnowledgeRepoResponse> {
        // This changes the caller's own JSONObject and replaces any lang_id already in it.
        requestBodyJson.put("lang_id",SharedPreferenceUtil.readString("language_id"))
        return KnowledgeRepoRepository.getInstance().getKnowledgeRepoList(SharedPreferenceUtil.getBaseUrl(),requestBodyJson)
    }

    fun updateLearningObjectStatus(requestBodyJson: JSONObject): LiveData<Condition> {
        // Adds the language id the same way as the list request, so both calls send the stored
        // language.
        requestBodyJson.put("lang_id",SharedPreferenceUtil.readString("language_id"))
        return KnowledgeRepoRepository.getInstance().updateLearningObjectStatus(SharedPreferenceUtil.getBaseUrl(),requestBodyJson)
    }
}
