/*
 * Represents loading progress as a few shared instances, each wrapping one Status value.
 */
package com.prilatec.learninghub.models

/**
 * The private constructor leaves these five instances as the only ones, so callers can compare by
 * identity.
 */
class NetworkState private constructor(val status: Status) {
    companion object {
        val LOADED: NetworkState = NetworkState(Status.SUCCESS)
        val LOADING: NetworkState = NetworkState(Status.RUNNING)
        val LIST_EMPTY: NetworkState = NetworkState(Status.LIST_EMPTY)
        val END_OF_LIST: NetworkState = NetworkState(Status.END_OF_LIST)
        val ERROR: NetworkState = NetworkState(Status.FAILED)
    }
}
