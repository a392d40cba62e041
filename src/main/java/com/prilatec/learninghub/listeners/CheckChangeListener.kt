/*
 * Callback reporting a toggle's new checked state together with its index.
 */
package com.prilatec.learninghub.listeners

interface CheckChangeListener {
    fun onButtonChecked(index: Int, isChecked: Boolean)
}
