/*
 * Callbacks reporting the position of a tapped icon, a tapped row or a long-pressed row.
 */
package com.prilatec.learninghub.listeners

interface MessageAdapterListener {
    fun onIconClicked(position: Int)
    fun onMessageRowClicked(position: Int)
    fun onRowLongClicked(position: Int)
}
