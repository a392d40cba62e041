/*
 * Adds the base URL from SharedPreferenceUtil to each search body before passing it to the
 * repository. Each call starts a new request and returns its own LiveData.
 */
package com.prilatec.learninghub.globalsearch.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.globalsearch.repositories.GlobalSearchRepository
import com.prilatec.learninghub.models.globalsearch.GlobalSearch
import com.prilatec.learninghub.utils.SharedPreferenceUtil

class GlobalSearchViewModel : ViewModel() {

    private val repository = GlobalSearchRepository()

    fun getGlobalSearchResult(bodyMap: HashMap<String, String>): MutableLiveData<GlobalSearch> =
        repository.getGlobalSearchResult(SharedPreferenceUtil.baseUrl, bodyMap)
}
