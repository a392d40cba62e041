/*
 * Requests the recipient list from the repository with the stored base URL. The repository may
 * answer from its Realm cache when the request fails.
 */
package com.prilatec.learninghub.message.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.message.repositories.SelectRecipientRepository
import com.prilatec.learninghub.models.recipients.GetRecipients
import com.prilatec.learninghub.utils.SharedPreferenceUtil

class SelectRecipientViewModel : ViewModel() {

    fun getRecipientList(): LiveData<GetRecipients> {
        return SelectRecipientRepository.getInstance()
            .getRecipientList(SharedPreferenceUtil.getBaseUrl())
    }

}
