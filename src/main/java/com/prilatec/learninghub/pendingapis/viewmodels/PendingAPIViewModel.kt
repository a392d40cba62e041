/*
 * Gives the UI layer the pending-request sender: each call asks the repository singleton for one
 * send and returns its outcome LiveData.
 */
package com.prilatec.learninghub.pendingapis.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.pendingapis.repositories.PendingAPIRepository

class PendingAPIViewModel : ViewModel() {

    fun executePendingRequests(): LiveData<String> {
        return PendingAPIRepository.getInstance().sendPendingRequest()
    }
}
