/*
 * Forwards a submitted admin request from the dialog to the dashboard fragment's reEnrollCourse,
 * only when both id and subscription code are non-null.
 */
package com.prilatec.learninghub.dashboard.views

import com.prilatec.learninghub.dialogs.AdminRequestDialog

class AdminRequestSubmitListener(
    fragment: DashboardFragment
) : AdminRequestDialog.AdminRequestDialogListener {
    val fragment = fragment
    override fun onAssignSubmitClicked(id: String?, subscriptionCode: String?) {
        if((id!=null) && (subscriptionCode != null)) {
            fragment.reEnrollCourse(id, subscriptionCode)
        }
    }

}
