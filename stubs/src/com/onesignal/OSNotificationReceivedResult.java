// Stand-in for OneSignal 3.x's OSNotificationReceivedResult.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
