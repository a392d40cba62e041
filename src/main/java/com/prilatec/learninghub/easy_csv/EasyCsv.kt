/*
 * Writes text rows, headers first, to a CSV destination opened through a content Uri, and reports
 * the outcome through a FileCallback. createCsvFile resets the per-call state and makes sure the
 * local File exists. It then applies Utils.separatorReplace with the current separators, merges
 * headers and data, and calls writeDataToFile, which streams each row as UTF-8 bytes through an
 * RxJava Observable. Any failing step sets writeFailed and calls onFail, and onSuccess fires only
 * if no step did.
 */
package com.prilatec.learninghub.easy_csv

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * The File, the stream and the failure flag stay on the instance between the steps of one
 * createCsvFile call, so calls on the same instance must not overlap.
 */
class EasyCsv {

    // activity
    private val activity: Activity

    // csv file
    private var csvFile: File? = null

    // output stream
    var outputStream: OutputStream? = null

    // set when any step of the current createCsvFile call reports a failure
    private var writeFailed = false

    // custom separator; also settable as properties (the JVM names keep clear of the setters below)
    @set:JvmName("assignSeparatorColumn") var separatorColumn = ","
    private var separatorLine = "\r\n"
    /**
     * Delegates to separatorLine through a property reference, so reads and writes share one
     * value. The JVM setter name differs because the setSeperatorLine function below has the same
     * signature.
     */
    @set:JvmName("assignSeperatorLine") var seperatorLine by ::separatorLine

    //region Constructor
    //-----------------------------------------------------------------------------------------------------------------------------
    // constructor
    //-----------------------------------------------------------------------------------------------------------------------------
    constructor(activity: Activity) {
        this.activity = activity
    }
    //endregion Constructor


    //region Internal Methods
    //-----------------------------------------------------------------------------------------------------------------------------
    // merge two lists
    //-----------------------------------------------------------------------------------------------------------------------------
    private fun mergeLists(headerList: List<String>, dataList: List<String>): List<String> {
        // Copies the headers first, then the data, keeping their order: headers [h] and data [a,
        // b] give [h, a, b].
        val mergedList: MutableList<String> = ArrayList()
        for (r in headerList)
            mergedList.add(r)
        for (r in dataList)
            mergedList.add(r)
        return mergedList
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    // write the rows to the file
    //-----------------------------------------------------------------------------------------------------------------------------
    private fun writeDataToFile(context: Context, uri: Uri, csvFile: File, dataList: List<String>, callback: FileCallback): File {

        // The local File is only checked here and then returned; the bytes go to the Uri, not to
        // the File.
        if (csvFile.exists()) {
            try {
                // If the Uri can't be opened, outputStream stays null from the reset in
                // createCsvFile. The rows below are still iterated, but os?. skips every write.
                val pfd: ParcelFileDescriptor? = context.contentResolver.openFileDescriptor(uri, "w")
                if (pfd != null) outputStream = FileOutputStream(pfd.fileDescriptor)
                else { writeFailed = true; callback.onFail("Couldn't open the output URI") }
            } catch (_ex: FileNotFoundException) {
                writeFailed = true
                callback.onFail(_ex.message)
            }

            val os = outputStream
            val rows = arrayOfNulls<String>(dataList.size - 1)
            // With no scheduler, fromArray emits on the calling thread, so every row is written
            // and onComplete runs before this method returns. createCsvFile relies on that when it
            // checks writeFailed right after.
            Observable.fromArray(*dataList.toTypedArray())
                    .subscribe(object : Observer<Any> {

                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(t: Any) {

                            val row = t as String
                            try {

                                // Rows are written exactly as given and no separator is added
                                // here, so any line break must already be part of the row text.
                                os?.write(row.toByteArray(Charsets.UTF_8))

                            } catch (ioException: IOException) {
                                writeFailed = true
                                // A failed row is reported and the remaining rows are still tried,
                                // so onFail can fire several times in one call.
                                callback.onFail(ioException.message)
                            }

                        }

                        override fun onError(e: Throwable) {
                            writeFailed = true
                            callback.onFail(e.message)
                        }

                        override fun onComplete() {

                            //clean
                            try {
                                // A failing close is only printed and doesn't set writeFailed, so
                                // onSuccess still follows.
                                os?.close()
                            } catch (ioException: IOException) {
                                ioException.printStackTrace()
                            }

                        }
                    })

        } else { writeFailed = true; callback.onFail("Couldn't create CSV file") }
        //return file
        return csvFile
    }
    //endregion Internal Methods


    //region Usage
    //-----------------------------------------------------------------------------------------------------------------------------
    // create csv file
    //-----------------------------------------------------------------------------------------------------------------------------
    fun createCsvFile(context:Context,path: String, uri: Uri?, headerList: List<String>?, data: List<String>,permissionRequestCode: Int, fileCallback: FileCallback) {

        //create object
        this.csvFile = File(path)
        // Cleared on every call so that an earlier call's stream or failure can't carry into this
        // one.
        this.outputStream = null
        this.writeFailed = false

            //create file
            try {
                if (!this.csvFile!!.exists()) {
                    this.csvFile!!.createNewFile()
                }
            } catch (ioException: IOException) {
                // A failed create leaves the file missing, so writeDataToFile reports a second
                // failure for the same call.
                this.writeFailed = true
                fileCallback.onFail(ioException.message)
            }

            //separator replace
            var _headerList = Utils.separatorReplace(this.separatorColumn, this.separatorLine, headerList)
            // The merged list then goes to writeDataToFile through uri!!, so a null uri throws
            // NullPointerException before anything is written.
            var _dataList = Utils.separatorReplace(this.separatorColumn, this.separatorLine, data)

            //merge lists
            var _list = this.mergeLists(_headerList, _dataList)

            //write file
            this.csvFile = this.writeDataToFile(context, uri!!,this.csvFile!!,_list, fileCallback)

            //callback
            if (!this.writeFailed) fileCallback.onSuccess(this.csvFile)

    } //endregion Usage

    fun setSeparatorColumn(separatorColumn: String) {
        this.separatorColumn = separatorColumn
    }

    /**
     * Writes the same backing field as the seperatorLine property.
     */
    fun setSeperatorLine(seperatorLine: String) {
        this.separatorLine = seperatorLine
    }

    /**
     * Reads DISPLAY_NAME from the first row of the query and then closes the cursor; a null cursor
     * returns the initial empty name. As a member extension, it can be called only with an EasyCsv
     * in scope.
     */
    fun ContentResolver.getFileName(fileUri: Uri): String {
        var name = ""
        val returnCursor = this.query(fileUri, null, null, null, null)
        if (returnCursor != null) {
            val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            returnCursor.moveToFirst()
            name = returnCursor.getString(nameIndex)
            returnCursor.close()
        }
        return name
    }

}
