/*
 * Callback receiving the position passed when a list's bottom is reached.
 */
package com.prilatec.learninghub.listeners

interface OnBottomPositionReachedListener {
    fun bottomPositionReached(position: Int)
}
