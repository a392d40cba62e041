/*
 * Intercepts OneSignal push notifications and posts its own notification only when the payload's
 * username matches the stored username and its portal_name matches the stored portal's host over
 * http or https. Tapping that notification opens MessageDetailsActivity with the message's
 * email_id and inbox_mail_id. A message_broadcast intent is sent just before the notification is
 * posted. onNotificationProcessing returns true on every path, which tells OneSignal not to show
 * its default notification, so pushes that do not match produce no visible notification.
 */
package com.prilatec.learninghub.utils

import android.app.PendingIntent
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.prilatec.learninghub.R
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.message.views.MessageDetailsActivity
import com.onesignal.NotificationExtenderService
import com.onesignal.OSNotificationReceivedResult

class NotificationDemoExtenderService : NotificationExtenderService() {
    override fun onNotificationProcessing(receivedResult: OSNotificationReceivedResult?): Boolean {
        // Read properties from result
        val title = receivedResult?.payload?.title
        val body = receivedResult?.payload?.body
        val data = receivedResult?.payload?.additionalData
        val portalUrl = SharedPreferenceUtil.getPortalURL()
        var portalURL: String? = null
        if (portalUrl != null) {
            // Reduce the portal URL to scheme and host
            portalURL = portalUrl.replace("//", "$")
                .substringBefore("/")
                .replace("$", "//")
        }
        val username = SharedPreferenceUtil.getUsername()
        println("## Title -> $title \n Body $body  \n ${data?.opt("username")}")
        Log.e("## $title", "$body")
        // Only show messages addressed to the logged-in user on the current portal
        if (username != null && username == data?.opt("username")) {
        // getString throws a JSONException when portal_name is missing, and a null stored portal
        // URL never equals either prefixed form.
        if (portalURL.equals("https://" + data?.getString("portal_name")) || portalURL.equals("http://" + data?.getString("portal_name"))) {
            val intent = Intent(AbaraApp.getInstance(), MessageDetailsActivity::class.java)
            intent.putExtra(AbaraApp.getInstance().getString(R.string.launch_fragment), "messages")
            intent.putExtra(AbaraApp.getInstance().getString(R.string.email_id), data?.getString("email_id"))
            intent.putExtra(AbaraApp.getInstance().getString(R.string.inbox_id), data?.getString("inbox_mail_id"))
            // Using the current time as the request code gives each notification its own
            // PendingIntent, so one message's extras do not replace another's.
            val pendingIntent = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), intent, 0)
            // On Android 8 and later, this notification is shown only if a channel with this id
            // has been created.
            val notification = NotificationCompat.Builder(this, "mylearninghubchannel")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor(SharedPreferenceUtil.getBrandColor())
                    .setContentTitle(title)
                    .setContentText(body)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setVibrate(longArrayOf(1000))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
            val broadcastIntent = Intent("message_broadcast")
            sendBroadcast(broadcastIntent)

            val notificationManager = NotificationManagerCompat.from(this)

            // The current time serves as a unique notification id
            notificationManager.notify(System.currentTimeMillis().toInt(), notification.build())
        }
        }
        return true
    }
}
