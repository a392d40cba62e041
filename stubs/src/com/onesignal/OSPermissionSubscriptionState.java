// Stand-in for OneSignal 3.x's OSPermissionSubscriptionState.
package com.onesignal;

/**
 * Holds only the subscription state, unlike OneSignal's class, which also reports the permission
 * state.
 */
public class OSPermissionSubscriptionState {
    private final OSSubscriptionState subscriptionStatus = new OSSubscriptionState();

    public OSSubscriptionState getSubscriptionStatus() {
        return subscriptionStatus;
    }
}
