/*
 * Receiver for Custom Tabs service binding events, given the connected client on connect.
 */
package com.prilatec.learninghub.chromecustomutils;

import androidx.browser.customtabs.CustomTabsClient;

public interface ServiceConnectionCallback {
    void onServiceConnected(CustomTabsClient client);
    void onServiceDisconnected();
}
