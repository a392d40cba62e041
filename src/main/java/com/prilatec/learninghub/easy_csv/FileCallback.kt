/*
 * Reports whether writing a CSV file succeeded, or why it failed.
 */
package com.prilatec.learninghub.easy_csv

import java.io.File

/**
 * Result of EasyCsv.createCsvFile.
 */
interface FileCallback {
    fun onSuccess(file: File?)
    fun onFail(message: String?)
}
