/*
 * Passes each confirmation dialog answer to the fragment as a module status, "1" for no and "2"
 * for yes; set fragment before the dialog can fire.
 */
package com.prilatec.learninghub.learningobject.view

import com.prilatec.learninghub.dialogs.ConfirmationDialog

class ConfirmationListener : ConfirmationDialog.ConfirmationDialogListener{
    lateinit var fragment:LaunchScormFragment

    override fun onNoButtonClicked() {
        fragment.markModuleStatus("1")
    }

    override fun onYesButtonClicked() {
        fragment.markModuleStatus("2")
    }
}
