/*
 * Integer status codes for a learning object, from NA at -1 and NOT_STARTED at 0 up to
 * NOT_COMPLETED at 6. The values are not declared in numeric order.
 */
package com.prilatec.learninghub.utils

object LearningObjectStatus {
    const val COMPLETED = 2
    const val IN_PROGRESS = 1
    const val NOT_STARTED = 0
    const val NA = -1
    const val COMPLETED_PASS = 3
    const val COMPLETED_FAILED = 4
    const val IN_EVALUATION = 5
    const val NOT_COMPLETED = 6
}
