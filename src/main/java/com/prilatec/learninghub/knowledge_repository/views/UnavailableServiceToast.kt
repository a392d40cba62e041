/*
 * Callback that ignores its Context argument, hides the fragment's progress bar and shows a short
 * toast with the label stored under the service-unavailable key.
 */
package com.prilatec.learninghub.knowledge_repository.views

import android.content.Context
import android.widget.Toast

internal class UnavailableServiceToast(private val fragment: KnowledgeRepositoryFragment) :
    Function1<Context, Unit> {
    override fun invoke(context: Context) {
        fragment.loadingProgressBar.hideProgress()
        Toast.makeText(
            fragment.requireActivity(),
            fragment.labelMap["the_service_is_currently_not_available"],
            Toast.LENGTH_SHORT
        ).show()
    }
}
