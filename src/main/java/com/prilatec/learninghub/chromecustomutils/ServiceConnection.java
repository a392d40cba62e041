/*
 * Relays Custom Tabs service connect and disconnect events to a callback that is held only weakly.
 * Each event reads the reference anew; if the callback has been garbage-collected, the event is
 * dropped.
 */
package com.prilatec.learninghub.chromecustomutils;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

/**
 * Implementation for the CustomTabsServiceConnection that avoids leaking the
 * ServiceConnectionCallback
 */
public class ServiceConnection extends CustomTabsServiceConnection {
    // A weak reference to the ServiceConnectionCallback to avoid leaking it.
    private WeakReference<ServiceConnectionCallback> ref;

    /**
     * Callers must keep their own strong reference to the callback, or events stop arriving.
     */
    public ServiceConnection(ServiceConnectionCallback connectionCallback) {
        ref = new WeakReference<>(connectionCallback);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        // The client is handed over only while the callback is still reachable.
        ServiceConnectionCallback connectionCallback = ref.get();
        if (connectionCallback != null) connectionCallback.onServiceConnected(client);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ServiceConnectionCallback connectionCallback = ref.get();
        if (connectionCallback != null) connectionCallback.onServiceDisconnected();
    }
}
