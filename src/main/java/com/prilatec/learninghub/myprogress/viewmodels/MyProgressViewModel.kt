/*
 * Builds a body holding the stored language id under lang_id and asks the shared
 * MyProgressRepository for progress from the stored base URL, so each call starts a new request.
 */
package com.prilatec.learninghub.myprogress.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.models.myprogress.MyProgress
import com.prilatec.learninghub.myprogress.repositories.MyProgressRepository
import com.prilatec.learninghub.utils.SharedPreferenceUtil

class MyProgressViewModel : ViewModel() {
    fun getMyProgress(): LiveData<MyProgress?> {
        val body: HashMap<String, String> = HashMap()
        body["lang_id"] = SharedPreferenceUtil.readString("language_id")
        return MyProgressRepository.getInstance().getMyProgressData(
            url = SharedPreferenceUtil.baseUrl,
            body
        )
    }
}
