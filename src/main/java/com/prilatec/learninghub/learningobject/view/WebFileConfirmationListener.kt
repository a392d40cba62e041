/*
 * Yes and No answers from a confirmation dialog become module status updates: No sends "1", Yes
 * sends "2".
 */
package com.prilatec.learninghub.learningobject.view

import com.prilatec.learninghub.dialogs.ConfirmationDialog

class WebFileConfirmationListener(private val fragment: WebFileFragment): ConfirmationDialog.ConfirmationDialogListener {

    override fun onNoButtonClicked() {
        fragment.updateModuleStatus("1")
    }

    override fun onYesButtonClicked() {
        fragment.updateModuleStatus("2")
    }

}
