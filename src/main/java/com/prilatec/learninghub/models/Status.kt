/*
 * Enumerates outcome states, telling a failure apart from an ended or empty list.
 */
package com.prilatec.learninghub.models

enum class Status {
    RUNNING,
    SUCCESS,
    FAILED,
    END_OF_LIST,
    LIST_EMPTY
}
