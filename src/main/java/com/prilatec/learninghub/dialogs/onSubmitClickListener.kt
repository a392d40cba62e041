/*
 * Callback interface that delivers a password string when submit is clicked.
 */
package com.prilatec.learninghub.dialogs

interface onSubmitClickListener {
    fun onSubmitClick(password: String)
}
