/*
 * Row callbacks, each passing the position where the event happened.
 */
package com.prilatec.learninghub.interfaces

interface MessageAdapterListener {
    fun onIconClicked(position: Int)
    fun onMessageRowClicked(position: Int)
    fun onRowLongClicked(position: Int)
}
