/*
 * Maps team progress states to the string codes "0" through "3".
 */
package com.prilatec.learninghub.utils

object TeamProgressType {

    const val NOT_STARTED = "0"
    const val IN_PROGRESS = "1"
    const val COMPLETED = "2"
    const val NOT_COMPLETED = "3"
}
