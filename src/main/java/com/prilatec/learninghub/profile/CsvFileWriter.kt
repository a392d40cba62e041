/*
 * Writes the prepared CSV export to the chosen URI through the CSV helper and tells the user how
 * it went. write passes the file path, header list and row list from CsvExportData to
 * createCsvFile along with a callback. On success the callback shows a toast and posts a
 * high-priority notification whose tap starts NotificationService. On failure it shows a short
 * error toast. Texts come from the activity's labelMap.
 */
package com.prilatec.learninghub.profile

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.prilatec.learninghub.R
import com.prilatec.learninghub.easy_csv.FileCallback
import com.prilatec.learninghub.models.profile.CsvExportData
import com.prilatec.learninghub.services.NotificationService
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import java.io.File

class CsvFileWriter(
    private val data: CsvExportData,
    private val activity: TranscriptDetailScreenActivity,
    private val uri: Uri
) {

    fun write() {
        data.easyCsv.createCsvFile(
            activity,
            data.filePath,
            uri,
            data.headerlist,
            data.dataList,
            11,
            object : FileCallback {
                override fun onSuccess(file: File?) {
                    Toast.makeText(
                        activity,
                        activity.labelMap["data_saved"],
                        Toast.LENGTH_SHORT
                    )
                        .show()


                    val notificationIntent = Intent(activity, NotificationService::class.java)
                    // Request code 22 with FLAG_UPDATE_CURRENT makes every export reuse and
                    // refresh the same PendingIntent. FLAG_IMMUTABLE is required for apps
                    // targeting Android 12 and later.
                    val pendingIntent = PendingIntent.getService(
                        activity, 22, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    val notification: NotificationCompat.Builder = NotificationCompat.Builder(
                        activity,
                        "mylearninghubchannel"
                    )
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(SharedPreferenceUtil.brandColor)
                        .setContentTitle(activity.labelMap["csv"] + " " + activity.labelMap["downloaded"])
                        .setContentText(activity.labelMap["data_saved"])
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setVibrate(longArrayOf(1000))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)

                    // The id is the current time in milliseconds cut to an Int, so each successful
                    // export normally posts its own notification rather than replacing the last
                    // one.
                    NotificationManagerCompat.from(activity)
                        .notify(System.currentTimeMillis().toInt(), notification.build())
                }

                override fun onFail(message: String?) {
                    Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show()
                }
            })
    }

}
