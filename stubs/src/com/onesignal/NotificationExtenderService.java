// Stand-in for OneSignal 3.x's NotificationExtenderService. No pushes arrive here, so nothing
// calls onNotificationProcessing; the service binds to nothing.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class NotificationExtenderService extends Service {
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
