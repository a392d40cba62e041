package com.prilatec.learninghub.broadcastreceivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.prilatec.learninghub.utils.Utils

/**
 * Registered in AbaraApp for android.net.conn.CONNECTIVITY_CHANGE; keeps the last known state and
 * tells the resumed activity (BaseActivity sets itself as the listener) when it changes.
 */
class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val isConnected = Utils.isNetworkAvailable(context)
        status = isConnected
        connectivityReceiverListener?.onNetworkConnectionChanged(isConnected)
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    companion object {
        @JvmStatic
        var status: Boolean = true

        var connectivityReceiverListener: ConnectivityReceiverListener? = null
    }
}
