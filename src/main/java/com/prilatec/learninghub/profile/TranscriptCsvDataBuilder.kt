/*
 * Assembles the CsvExportData for the transcript screen: a target path resolved from the chosen
 * document URI, plus header and row lists taken from the activity's current tab. The path starts
 * as Download/<display name> under external storage. It is replaced by the raw path when the
 * document id has a "raw:" prefix and that file exists. It is replaced again when the id parses as
 * a number and the downloads provider returns a data column. Tab 1 reads transcriptList and any
 * other tab reads certificateList.
 */
package com.prilatec.learninghub.profile

import android.content.ContentUris
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import com.prilatec.learninghub.easy_csv.EasyCsv
import com.prilatec.learninghub.models.profile.CertificateChildData
import com.prilatec.learninghub.models.profile.CsvExportData
import com.prilatec.learninghub.models.profile.TranscriptChildData
import com.prilatec.learninghub.utils.RealFilePath
import java.io.File

class TranscriptCsvDataBuilder(
    private val activity: TranscriptDetailScreenActivity,
    private val uri: Uri
) {

    fun build(): CsvExportData {
        var filePath = ""
        activity.getFileName(activity,uri)?.let {
            filePath = "${Environment.getExternalStorageDirectory()}/Download/$it"
        }
        var id = DocumentsContract.getDocumentId(uri)

        if (id.startsWith("raw:")) {
            id = id.replaceFirst("raw:".toRegex(), "")
            val file = File(id)
            if (file.exists()) filePath = id
        }
        // A non-numeric id makes toLong throw, and a null data column makes the !! throw. Both are
        // swallowed, which leaves the earlier path in place.
        try {
            val contentUri = ContentUris.withAppendedId(
                Uri.parse("content://downloads/public_downloads"),
                java.lang.Long.valueOf(id.toLong())
            )
            filePath = RealFilePath.getDataColumn(activity, contentUri, null, null)!!
        } catch (e: Exception) {
        }

        val easyCsv = EasyCsv(activity)

        val headerlist: MutableList<String> = ArrayList()
        val dataList: MutableList<String> = ArrayList()
        var count = 0
        // The header comes from the first item's children, so the list must not be empty. Every
        // key but the last gets ">", and the last gets "^": keys a, b, c become "a>", "b>", "c^".
        if (activity.TAB == 1) {
            val size =
                activity.transcriptList[0].childList.size
            for (s in activity.transcriptList[0].childList) {
                if (count != size - 1) {
                    headerlist.add(s.transcriptCreditKey+ ">")
                } else {
                    headerlist.add(s.transcriptCreditKey+ "^")
                }
                count++
            }
            count = 0
            // Each row adds every value but the last with ">" and then a separate "^" entry. For
            // example, values x, y become "x>", "y", "^".
            for (transcriptItem in activity.transcriptList) {
                    dataList.addAll(
                        transcriptItem.childList.let { l -> l.mapIndexed { i, c ->
                            c.transcriptCreditValue + if (i < l.size - 1) ">" else ""
                        } }
                    )
                dataList.add("^")
            }
        }
        else{
            val size =
                activity.certificateList[0].childList.size
            for (s in activity.certificateList[0].childList) {
                if (count != size - 1) {
                    headerlist.add(s.certificateKey+ ">")
                } else {
                    headerlist.add(s.certificateKey+ "^")
                }

                count++
            }
            count = 0
            // Rows have the same shape as on the transcript tab: values x, y become "x>", "y",
            // "^".
            for (transcriptItem in activity.certificateList) {
                    dataList.addAll(
                        transcriptItem.childList.let { l -> l.mapIndexed { i, c ->
                            c.certificateValue + if (i < l.size - 1) ">" else ""
                        } }
                    )
                dataList.add("^")

            }
        }

        // These separators match the suffixes added above: ">" between columns and "^" at the end
        // of each line.
        easyCsv.setSeparatorColumn(">")
        easyCsv.setSeperatorLine("^")

        return CsvExportData(easyCsv, filePath, headerlist, dataList)
    }

}
