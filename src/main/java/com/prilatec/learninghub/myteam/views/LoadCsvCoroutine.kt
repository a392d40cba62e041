/*
 * Writes the header and rows prepared by CsvExportCoroutine into a CSV at the given URI, using the
 * EasyCsv instance that already carries the separators. The result comes back through a
 * FileCallback. On failure a short toast appears. On success a saved message is shown and a
 * high-priority notification is posted, which starts NotificationService when tapped.
 */
package com.prilatec.learninghub.myteam.views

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

class LoadCsvCoroutine(
    private val data: CsvExportData,
    val activity: MyTeamDetailsActivity,
    private val uri: Uri?
) {
    suspend operator fun invoke() {
        // uri must be non-null. data.filePath may be the empty string when neither a display name
        // nor a provider path was found.
        data.easyCsv.createCsvFile(
            activity,
            data.filePath,
            uri!!,
            data.headerlist,
            data.dataList,
            11,
            object : FileCallback {
                override fun onFail(message: String?) {
                    Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(file: File?) {
                    Toast.makeText(activity, activity.labelMap["data_saved"], Toast.LENGTH_SHORT).show()
                    val intent = Intent(activity, NotificationService::class.java)
                    // FLAG_UPDATE_CURRENT with the fixed request code 22 makes repeated saves
                    // reuse one PendingIntent. FLAG_IMMUTABLE stops other senders from changing
                    // the intent.
                    val pendingIntent = PendingIntent.getService(
                        activity,
                        22,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    val builder = NotificationCompat.Builder(activity, "mylearninghubchannel")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(SharedPreferenceUtil.brandColor)
                        .setContentTitle(
                            "${activity.labelMap["csv"]} ${activity.labelMap["downloaded"]}"
                        ).setContentText(activity.labelMap["data_saved"])
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setVibrate(longArrayOf(1000))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                    with(NotificationManagerCompat.from(activity)) {
                        // The id is the current time in milliseconds narrowed to Int, so separate
                        // saves usually post separate notifications instead of replacing one
                        // another.
                        notify(System.currentTimeMillis().toInt(), builder.build())
                    }
                }

            }
        )
    }

}
