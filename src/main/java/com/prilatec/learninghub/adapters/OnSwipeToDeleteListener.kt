/*
 * Callback for deleting a swiped row, given its position and string item.
 */
package com.prilatec.learninghub.adapters

interface OnSwipeToDeleteListener {
    fun onDeleteItemClick(position: Int, item: String)
}
