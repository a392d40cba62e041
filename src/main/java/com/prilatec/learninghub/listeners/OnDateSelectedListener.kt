/*
 * Callback receiving a selected date as a plain String.
 */
package com.prilatec.learninghub.listeners

interface OnDateSelectedListener {
    fun onDateSelected(item: String)
}
