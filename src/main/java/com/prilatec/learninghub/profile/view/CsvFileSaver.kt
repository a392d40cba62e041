/*
 * Writes the prepared CsvExportData to the uri through EasyCsv and reports the result in a
 * callback. On failure it shows a short toast. On success it shows a toast with the data_saved
 * label and posts a notification that starts NotificationService when tapped. The header and data
 * tokens must already carry the ">" and "^" separators set on the same EasyCsv instance.
 */
package com.prilatec.learninghub.profile.view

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

class CsvFileSaver(
    private val data: CsvExportData,
    private val activity: AllLearningCurrentLearningActivity,
    private val uri: Uri
) {
    fun save() {
        data.easyCsv.createCsvFile(
            activity, data.filePath, uri, data.headerlist, data.dataList,
            11,
            object : FileCallback {
                override fun onFail(msg: String?) {
                    // The msg from EasyCsv is not shown; the user sees only a fixed text.
                    Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(file: File?) {
                    Toast.makeText(
                        activity,
                        activity.labelMap["data_saved"],
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    val intent = Intent(activity, NotificationService::class.java)
                    // A fixed request code with FLAG_UPDATE_CURRENT means repeated saves reuse one
                    // PendingIntent and update it. Targets on Android 12 and later must state
                    // mutability, which FLAG_IMMUTABLE does.
                    val pendingIntent =
                        PendingIntent.getService(
                            activity,
                            22,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    // On Android 8 and later this notification shows only if a channel with this
                    // id exists.
                    val builder =
                        NotificationCompat.Builder(
                            activity,
                            "mylearninghubchannel"
                        )
                            .setSmallIcon(R.drawable.ic_notification)
                            .setColor(SharedPreferenceUtil.getBrandColor())
                            .setContentTitle(activity.labelMap["csv"] + " " + activity.labelMap["downloaded"])
                            .setContentText(
                                activity.labelMap["data_saved"]
                            )
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setVibrate(longArrayOf(1000))
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                    with(
                        NotificationManagerCompat.from(
                            activity
                        )
                    ) {
                        // The id comes from the time in milliseconds cut to an Int, which may be
                        // negative. Saves made at different times therefore get different ids and
                        // do not replace each other's notifications.
                        notify(
                            System.currentTimeMillis().toInt(),
                            builder.build()
                        )
                    }
                }
            })
    }
}
