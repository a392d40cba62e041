// Stand-in for OneSignal 3.x's NotificationExtenderService. No pushes arrive here; a push that is handed to the
// service as an intent (extras "title", "body" and "data", the additional data as a JSON object's text) is passed to
// onNotificationProcessing, as the push service would pass it. The service binds to nothing.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("data")) {
            OSNotificationReceivedResult result = new OSNotificationReceivedResult();
            result.payload = new OSNotificationPayload();
            result.payload.title = intent.getStringExtra("title");
            result.payload.body = intent.getStringExtra("body");
            try {
                result.payload.additionalData = new JSONObject(intent.getStringExtra("data"));
            } catch (JSONException e) {
                result.payload.additionalData = null;
            }
            onNotificationProcessing(result);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
