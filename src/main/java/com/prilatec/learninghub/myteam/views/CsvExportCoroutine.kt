/*
 * Builds the header and row lists for a CSV export of whichever list the activity's TAB selects,
 * and works out where the file should go from the chosen document URI. The path starts as the
 * Download folder plus the file's display name, and may then be replaced by a raw path or by one
 * resolved through the downloads provider. The keys of the first group form the header, and each
 * group gives one row of values. The result is returned with an EasyCsv set to '>' columns and '^'
 * lines, ready to be passed to LoadCsvCoroutine.
 */
package com.prilatec.learninghub.myteam.views

import android.content.ContentUris
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import com.prilatec.learninghub.easy_csv.EasyCsv
import com.prilatec.learninghub.models.profile.CsvExportData
import com.prilatec.learninghub.utils.RealFilePath
import java.io.File

class CsvExportCoroutine(val activity: MyTeamDetailsActivity, val uri: Uri?) {
    suspend operator fun invoke(): CsvExportData {
        // uri must be non-null, because a null one throws here before any other work is done.
        val fileName = activity.getFileName(activity, uri!!)
        var file = if (fileName != null) {
            Environment.getExternalStorageDirectory().toString() + "/Download/" + fileName
        } else {
            ""
        }
        var docId = DocumentsContract.getDocumentId(uri)
        // Ids with the "raw:" prefix hold an absolute path, which replaces the default only when
        // that file exists.
        if (docId.startsWith("raw:")) {
            docId = docId.replaceFirst("raw:".toRegex(), "")
            if (File(docId).exists()) {
                file = docId
            }
        }
        // Resolve the path through the public downloads provider when the id is numeric
        try {
            // Long.valueOf throws for any non-numeric id, and a null column value throws at the
            // !!. Both are swallowed, so file keeps its earlier value.
            val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(docId)!!)
            file = RealFilePath.getDataColumn(activity, contentUri!!, null, null)!!
        } catch (e: Exception) {
        }

        val easyCsv = EasyCsv(activity)
        val headerlist: MutableList<String> = ArrayList()
        val dataList: MutableList<String> = ArrayList()
        var i = 0
        val size: Int
        if (activity.TAB == 1) {
            // Only the first group's children name the columns, so the list must hold at least one
            // group. Keys a, b, c give "a>", "b>", "c^".
            val list = activity.allLearningList[0].childList
            size = list.size
            for (model in list) {
                if (i != size - 1) {
                    headerlist.add(model.transcriptCreditKey + '>')
                } else {
                    headerlist.add(model.transcriptCreditKey + '^')
                }
                i++
            }
            i = 0
            for (mainmodel in activity.allLearningList) {
                val childlist = mainmodel.childList
                // Every value but the last ends with '>', then "^" is added as its own element.
                // Values x, y give "x>", "y", "^", so a row ends "y^".
                dataList.addAll(childlist.mapIndexed { idx, model -> model.transcriptCreditValue + if (idx < childlist.size - 1) ">" else "" })
                dataList.add("^")
            }
        } else if (activity.TAB == 2) {
            val list = activity.currentlearningList[0].childList
            size = list.size
            for (model in list) {
                if (i != size - 1) {
                    headerlist.add(model.cLearningCreditKey + '>')
                } else {
                    headerlist.add(model.cLearningCreditKey + '^')
                }
                i++
            }
            i = 0
            for (mainmodel in activity.currentlearningList) {
                val childlist = mainmodel.childList
                dataList.addAll(childlist.mapIndexed { idx, model -> model.cLearningCreditValue + if (idx < childlist.size - 1) ">" else "" })
                dataList.add("^")
            }
        } else {
            val list = activity.certificateList[0].childList
            size = list.size
            for (model in list) {
                if (i != size - 1) {
                    headerlist.add(model.certificateKey + '>')
                } else {
                    headerlist.add(model.certificateKey + '^')
                }
                i++
            }
            for (mainmodel in activity.certificateList) {
                val childlist =
                    mainmodel.childList
                dataList.addAll(childlist.mapIndexed { idx, model -> model.certificateValue + if (idx < childlist.size - 1) ">" else "" })
                dataList.add("^")
            }
        }

        // These are the same markers that were appended to the keys and values above.
        easyCsv.separatorColumn = ">"
        easyCsv.seperatorLine = "^"
        return CsvExportData(easyCsv, file, headerlist, dataList)
    }
}
