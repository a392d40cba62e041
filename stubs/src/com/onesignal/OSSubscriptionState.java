// Stand-in for OneSignal 3.x's OSSubscriptionState. No push registration happens here, so there
// is no OneSignal user id.
package com.onesignal;

public class OSSubscriptionState {
    public String getUserId() {
        return null;
    }
}
