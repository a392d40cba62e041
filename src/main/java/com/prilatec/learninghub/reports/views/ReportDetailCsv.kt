/*
 * Turns the report rows held by ReportDetailActivity into CSV input and writes it out.
 * exportCsvData runs first: it works out a file path from the chosen Uri and flattens the list
 * picked by reportTypeIntent into header and data strings. It marks columns with ">" and rows with
 * "^", and sets up an EasyCsv to use those same markers. loadCsv then passes that CsvExportData to
 * EasyCsv.createCsvFile. Its callback shows a toast on either outcome, and a notification only on
 * success.
 */
package com.prilatec.learninghub.reports.views

import android.app.PendingIntent
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.prilatec.learninghub.R
import com.prilatec.learninghub.easy_csv.EasyCsv
import com.prilatec.learninghub.easy_csv.FileCallback
import com.prilatec.learninghub.models.courserequest.CourseRequestChildData
import com.prilatec.learninghub.models.courserequest.CourseRequestUIMainModel
import com.prilatec.learninghub.models.profile.CsvExportData
import com.prilatec.learninghub.services.NotificationService
import com.prilatec.learninghub.utils.RealFilePath
import com.prilatec.learninghub.utils.SharedPreferenceUtil

import java.io.File

/**
 * The path is chosen in three steps, each able to replace the one before. The first is the
 * Download folder path. The second is a "raw:" document id that names an existing file. The third
 * is a lookup in the public downloads provider.
 */
fun exportCsvData(mActivity: ReportDetailActivity, uri: Uri): CsvExportData {
    val fileName = mActivity.getFileName(mActivity,uri)
    var filePath = ""
    // The default is a path under the external Download folder, or "" if getFileName gives null.
    filePath = if (fileName != null) {
        Environment.getExternalStorageDirectory().toString() + "/Download/" + fileName
    } else {
        ""
    }

    var fullName = DocumentsContract.getDocumentId(uri)
    // A "raw:" id holds a filesystem path after the prefix. That path is used only if the file
    // exists there.
    if (fullName.startsWith("raw:")) {
        fullName = fullName.replaceFirst("raw:".toRegex(), "")
        val file = File(fullName)
        if (file.exists()) filePath = fullName
    }
    try {
        val contentUri = ContentUris.withAppendedId(
            Uri.parse("content://downloads/public_downloads"),fullName.toLong())

        filePath = RealFilePath.getDataColumn(mActivity, contentUri, null, null)!!

    } catch (e: Exception) {
    }
    val easycsv = EasyCsv(mActivity)
    val headerlist = java.util.ArrayList<String>()
    val dataList = java.util.ArrayList<String>()
    var i = 0
    // reportTypeIntent must match one of these exact strings. Any other value leaves both lists
    // empty, but the EasyCsv is still returned.
    if (mActivity.reportTypeIntent == "Users Courses") {
        // The header comes from the first row's child keys alone, so this needs at least one row.
        // The code assumes every row has the same columns.
        val reportDetailCount = mActivity.reportDetailList[0]!!.childList.size
        for (childData in mActivity.reportDetailList[0]!!.childList) {
            // The last header key carries "^" in its own cell. For example, keys A, B, C give
            // "A>", "B>", "C^". Data rows instead add "^" as a separate cell.
            if (i != reportDetailCount - 1) headerlist.add(childData!!.cLearningCreditKey+">") else headerlist.add(
                childData!!.cLearningCreditKey + "^")
            i++
        }
        i = 0
        // Each report row adds its values followed by one "^" entry to the flat dataList.
        for (reportRow in mActivity.reportDetailList) {
            val rowValues = java.util.ArrayList<String>()
            for (childData in reportRow!!.childList) {
                // Every value but the last in the row ends with ">", and the row is closed
                // by a separate "^" cell. Values 1, 2 give "1>", "2", "^".
                rowValues.add(childData!!.cLearningCreditValue + (if (rowValues.size != reportRow.childList.size - 1) ">" else ""))
            }
            dataList.addAll(rowValues)
            dataList.add("^")
        }
    } else if (mActivity.reportTypeIntent == "Users Learning Objects") {
        val reportDetailCount = mActivity.lObjectReportDetailList[0]!!.childList.size
        for (childData in mActivity.lObjectReportDetailList[0]!!.childList) {
            if (i != reportDetailCount - 1) headerlist.add(childData!!.cLearningCreditKey+">") else headerlist.add(
                childData!!.cLearningCreditKey + "^")
            i++
        }
        i = 0
        for (reportRow in mActivity.lObjectReportDetailList) {
            val rowValues = java.util.ArrayList<String>()
            for (childData in reportRow!!.childList) {
                rowValues.add(childData!!.cLearningCreditValue + (if (rowValues.size != reportRow.childList.size - 1) ">" else ""))
            }
            dataList.addAll(rowValues)
            dataList.add("^")
        }
    } else if (mActivity.reportTypeIntent == "Users Certifications") {
        val reportDetailCount = mActivity.userCertificateReportDetailList[0]!!.childList.size
        for (childData in mActivity.userCertificateReportDetailList[0]!!.childList) {
            if (i != reportDetailCount - 1) headerlist.add(childData!!.cLearningCreditKey+">") else headerlist.add(
                childData!!.cLearningCreditKey + "^")
            i++
        }
        i = 0
        for (reportRow in mActivity.userCertificateReportDetailList) {
            val rowValues = java.util.ArrayList<String>()
            for (childData in reportRow!!.childList) {
                rowValues.add(childData!!.cLearningCreditValue + (if (rowValues.size != reportRow.childList.size - 1) ">" else ""))
            }
            dataList.addAll(rowValues)
            dataList.add("^")
        }
    } else if (mActivity.reportTypeIntent == "Users Badges") {
        val reportDetailCount = mActivity.userBadgesReportDetailList[0]!!.childList.size
        for (childData in mActivity.userBadgesReportDetailList[0]!!.childList) {
            if (i != reportDetailCount - 1) headerlist.add(childData!!.cLearningCreditKey+">") else headerlist.add(
                childData!!.cLearningCreditKey + "^")
            i++
        }
        i = 0
        for (reportRow in mActivity.userBadgesReportDetailList) {
            val rowValues = java.util.ArrayList<String>()
            for (childData in reportRow!!.childList) {
                rowValues.add(childData!!.cLearningCreditValue + (if (rowValues.size != reportRow.childList.size - 1) ">" else ""))
            }
            dataList.addAll(rowValues)
            dataList.add("^")
        }
    } else if (mActivity.reportTypeIntent == "Course Users") {
        val reportDetailCount = mActivity.courseUserReportDetailList[0]!!.childList.size
        for (childData in mActivity.courseUserReportDetailList[0]!!.childList) {
            if (i != reportDetailCount - 1) headerlist.add(childData!!.cLearningCreditKey+">") else headerlist.add(
                childData!!.cLearningCreditKey + "^")
            i++
        }
        i = 0
        for (reportRow in mActivity.courseUserReportDetailList) {
            val rowValues = java.util.ArrayList<String>()
            for (childData in reportRow!!.childList) {
                rowValues.add(childData!!.cLearningCreditValue + (if (rowValues.size != reportRow.childList.size - 1) ">" else ""))
            }
            dataList.addAll(rowValues)
            dataList.add("^")
        }
    } else if (mActivity.reportTypeIntent == "Certifications Users") {
        val reportDetailCount = mActivity.certificateUserReportDetailList[0]!!.childList.size
        for (childData in mActivity.certificateUserReportDetailList[0]!!.childList) {
            if (i != reportDetailCount - 1) headerlist.add(childData!!.cLearningCreditKey+">") else headerlist.add(
                childData!!.cLearningCreditKey + "^")
            i++
        }
        i = 0
        for (reportRow in mActivity.certificateUserReportDetailList) {
            val rowValues = java.util.ArrayList<String>()
            for (childData in reportRow!!.childList) {
                rowValues.add(childData!!.cLearningCreditValue + (if (rowValues.size != reportRow.childList.size - 1) ">" else ""))
            }
            dataList.addAll(rowValues)
            dataList.add("^")
        }
    }
    // These separators match the ">" and "^" markers added to the header and data strings above.
    easycsv.setSeparatorColumn(">")
    easycsv.setSeperatorLine("^")
    // The configured EasyCsv, the resolved path and both lists go back for loadCsv to use.
    return CsvExportData(easycsv,filePath,headerlist,dataList)
}

/**
 * csvData should come from exportCsvData for the same activity and Uri. The result reaches the
 * user only through the callback below.
 */
fun loadCsv(csvData: CsvExportData, mActivity: ReportDetailActivity, uri: Uri){
    val fileCallback : FileCallback = object : FileCallback {
        override fun onSuccess(file: File?) {
            Toast.makeText(mActivity, mActivity.labelMap["data_saved"], Toast.LENGTH_SHORT)
                .show()
            val intent = Intent(mActivity, NotificationService::class.java)
            // The fixed request code 22 with FLAG_UPDATE_CURRENT means every export reuses and
            // updates one PendingIntent aimed at NotificationService.
            val pIntent = PendingIntent.getService(mActivity, 22, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
            // On Android 8.0 and later, this notification shows only if a channel with this id has
            // been created.
            val mBuilder = NotificationCompat.Builder(mActivity,
                "mylearninghubchannel")
                .setSmallIcon(R.drawable.ic_notification).setColor(SharedPreferenceUtil.brandColor)
                .setContentTitle(mActivity.labelMap["csv"]+" "+mActivity.labelMap["downloaded"])
                .setContentText(mActivity.labelMap["data_saved"])
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(longArrayOf(1000))
                .setContentIntent(pIntent)
                .setAutoCancel(true)
            val mNotificationManager = NotificationManagerCompat.from(
                mActivity)
            // Cutting the millisecond clock down to Int keeps its low 32 bits. That gives each
            // export its own id, so a new notification does not replace the last one.
            val iUniqueId = System.currentTimeMillis().toInt()
            mNotificationManager.notify(iUniqueId, mBuilder.build())
        }

        override fun onFail(message: String?) {
            // The message from EasyCsv is dropped, and the user sees only the fixed text "error".
            Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show()
        }

    }
    // The header and data lists are written with the separators set on this EasyCsv. The outcome
    // comes back through fileCallback.
    csvData.easyCsv.createCsvFile(mActivity,csvData.filePath,uri,
        csvData.headerlist,csvData.dataList,11,fileCallback
    )
}
