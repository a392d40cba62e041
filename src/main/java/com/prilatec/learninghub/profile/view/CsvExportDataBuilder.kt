/*
 * Builds the CsvExportData for the tab the activity is showing. It first picks a target path from
 * the chosen document uri, then turns that tab's learning list into header and data token lists.
 * Columns are marked with ">" and lines with "^", and the EasyCsv instance is set to the same two
 * separators. The path is chosen in three tries, and each later one replaces the one before it:
 * first the public Download folder plus the display name, then a raw: document id if that file
 * exists, then the downloads provider's data column.
 */
package com.prilatec.learninghub.profile.view

import android.content.ContentUris
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import com.prilatec.learninghub.easy_csv.EasyCsv
import com.prilatec.learninghub.models.profile.CsvExportData
import com.prilatec.learninghub.utils.RealFilePath
import java.io.File

class CsvExportDataBuilder(
    private val activity: AllLearningCurrentLearningActivity,
    private val uri: Uri
) {
    fun build(): CsvExportData {
        val fileName = activity.getFileName(activity, uri)
        // With no display name the path starts out empty.
        var path = if (fileName != null)
            Environment.getExternalStorageDirectory().toString() + "/Download/" + fileName
        else ""
        var docId = DocumentsContract.getDocumentId(uri)
        // A raw: id carries a file path, which is used only if that file exists.
        if (docId.startsWith("raw:")) {
            docId = docId.replaceFirst("raw:".toRegex(), "")
            if (File(docId).exists()) path = docId
        }
        // Long.valueOf throws on a non-numeric id such as a leftover raw path, and the !! throws
        // when the data column is null. Either exception is swallowed, so the path chosen before
        // is kept.
        try {
            val contentUri = ContentUris.withAppendedId(
                Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(docId)!!
            )
            path = RealFilePath.getDataColumn(activity, contentUri, null, null)!!
        } catch (e: Exception) {
        }

        val easyCsv = EasyCsv(activity)
        val headerList = mutableListOf<String>()
        var dataList = arrayListOf<String>()
        // Both the column count and the headers come from the first group only, so an empty list
        // throws here.
        val size = if (activity.TAB == 1)
            activity.allLearningList[0].childList.size
        else
            activity.currentlearningList[0].childList.size

        // A TAB of 1 selects the all-learning list, and any other value selects current learning.
        if (activity.TAB == 1) {
            // Every key but the last gets ">", and the last gets "^". For example, keys a, b
            // become "a>", "b^".
            activity.allLearningList[0].childList
                .forEachIndexed { i, _ ->
                    if (i != size - 1) headerList.add(
                        activity.allLearningList[0]
                            .childList[i].transcriptCreditKey + ">"
                    )
                    else headerList.add(
                        activity.allLearningList[0]
                            .childList[i].transcriptCreditKey + "^"
                    )
                }
            // Every value but the last gets ">", and a separate "^" entry then closes the row.
            // For example, values x, y become "x>", "y", "^".
            val rows = activity.allLearningList.map { m ->
                m.childList.let { l -> l.mapIndexed { i, c -> c.transcriptCreditValue + if (i < l.size - 1) ">" else "" } } to "^"
            }
            rows.forEach { pair -> dataList.addAll(pair.first); dataList.add(pair.second) }
        } else {
            activity.currentlearningList[0].childList
                .forEachIndexed { i, _ ->
                    if (i != size - 1) headerList.add(
                        activity.currentlearningList[0]
                            .childList[i].cLearningCreditKey + ">"
                    )
                    else headerList.add(
                        activity.currentlearningList[0]
                            .childList[i].cLearningCreditKey + "^"
                    )
                }
            // Rows are built the same way as in the all-learning branch: values x, y become "x>",
            // "y", "^".
            val rows = activity.currentlearningList.map { m ->
                m.childList.let { l -> l.mapIndexed { i, c -> c.cLearningCreditValue + if (i < l.size - 1) ">" else "" } } to "^"
            }
            rows.forEach { pair ->
                dataList.addAll(pair.first); dataList.add(pair.second)
            }
        }

        // These must match the suffixes added above, or EasyCsv will split the tokens wrongly.
        easyCsv.setSeparatorColumn(">")
        easyCsv.setSeperatorLine("^")
        return CsvExportData(easyCsv, path, headerList, dataList)
    }
}
