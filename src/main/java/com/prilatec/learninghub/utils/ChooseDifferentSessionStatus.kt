/*
 * String status values for choosing a session; any comparison must match these exact texts.
 */
package com.prilatec.learninghub.utils

object ChooseDifferentSessionStatus {

    const val HIDDEN = "hidden"
    const val PENDING_APPROVAL = "pending_approval"
    const val WAITING_LIST = "in_waitlist"
    const val CHOOSE_DIFFERENT_SESSION = "chooes_diff_session"
}
