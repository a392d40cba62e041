/*
 * A started service that, on each start command, shows a short toast, logs a line and opens the
 * system document picker for openable CSV files.
 */
package com.prilatec.learninghub.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import android.widget.Toast

class NotificationService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        Toast.makeText(this, "tapped", Toast.LENGTH_SHORT).show()
        Log.e("notification tapped==", "")
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Toast.makeText(this, "tapped", Toast.LENGTH_SHORT).show()
        Log.e("notification tapped==", "")

        val i = Intent(Intent.ACTION_OPEN_DOCUMENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.setType("text/csv")
        // NEW_TASK is needed because the picker is launched from a service context rather than
        // from an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(i)

        return super.onStartCommand(intent, flags, startId)
    }
}
