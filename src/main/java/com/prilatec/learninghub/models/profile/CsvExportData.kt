/*
 * Holds everything needed for one CSV export in a single object.
 */
package com.prilatec.learninghub.models.profile

import com.prilatec.learninghub.easy_csv.EasyCsv

/**
 * Each element of headerlist and dataList is a plain String.
 */
class CsvExportData(
    var easyCsv: EasyCsv,
    var filePath: String,
    var headerlist: List<String>,
    var dataList: List<String>
)
