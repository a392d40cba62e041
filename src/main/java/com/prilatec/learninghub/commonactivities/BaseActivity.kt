/*
 * Provides a base activity that screens extend for shared setup, connectivity handling and date,
 * file and dialog helpers. onCreate applies the screen-capture flag, status-bar colour,
 * orientation lock and label map, and creates the view model used to retry queued requests.
 * onResume registers the activity as the connectivity listener. Each reported change may toast,
 * store the state and, when online with storage permissions granted, start a chain of retries that
 * repeats while requests stay queued. The date helpers read the user's stored date pattern and the
 * month names in labelMap, so they need onCreate to have run first.
 */
package com.prilatec.learninghub.commonactivities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.prilatec.learninghub.R
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.broadcastreceivers.ConnectivityReceiver
import com.prilatec.learninghub.listeners.OnDateSelectedListener
import com.prilatec.learninghub.pendingapis.viewmodels.PendingAPIViewModel
import com.prilatec.learninghub.realmdb.ApiRequest
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.isInternetAvailable
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog
import java.io.File
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

open class BaseActivity : AppCompatActivity(), ConnectivityReceiver.ConnectivityReceiverListener {


    /**
     * Starts from the receiver's shared status when the activity is constructed, so the first
     * callback toasts only if the state differs from that value.
     */
    var previousStatus = ConnectivityReceiver.status

    private val requestCode = 1111

    /**
     * Holds the last value passed to onNetworkConnectionChanged, or whatever setNetworkConnected
     * last set; it stays false until one of them runs.
     */
    private var networkConnected: Boolean = false;


    /**
     * Full-screen dialog with the app theme, created in onCreate; onBackPressed dismisses it if it
     * is showing.
     */
    lateinit var dialog: Dialog

    /**
     * The accessors get other JVM names so they do not clash with the explicit getLabelMap and
     * setLabelMap below, which have the same signatures.
     */
    @get:JvmName("labelMapValue") @set:JvmName("labelMapValue")
    lateinit var labelMap: HashMap<String, String>

    // The accessor forms that most screens call.
    fun getLabelMap(): HashMap<String, String> = labelMap

    fun setLabelMap(map: HashMap<String, String>) {
        labelMap = map
    }

    private var pendingAPiViewModel: PendingAPIViewModel? = null

    /**
     * FLAG_SECURE is applied before super.onCreate, so the window is marked before any content is
     * set up; the flag is set only for the exact lowercase string "true".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("recording123456 ", SharedPreferenceUtil.screenRecordingFlag.toString())
        if (SharedPreferenceUtil.screenRecordingFlag.equals("true", false))
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        else
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        Log.d("recording123456 ", SharedPreferenceUtil.screenRecordingFlag.toString())

        super.onCreate(savedInstanceState)
        // NewInstanceFactory.create builds a plain new instance outside the activity's
        // ViewModelStore, and the null check keeps one instance for the life of this activity
        // object.
        if (pendingAPiViewModel == null) {
            pendingAPiViewModel =
                ViewModelProvider.NewInstanceFactory().create(PendingAPIViewModel::class.java)
        }
        dialog = Dialog(this, R.style.AppTheme)
        window.statusBarColor = SharedPreferenceUtil.getBrandColor()
        // Loads the label map that getMonthLabel and the validateDate methods read; those methods
        // depend on this line having run.
        labelMap = Utils.getLabelMap(this)
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }


    override fun onDestroy() {
        // Clears the shared listener only if it still points here, because another activity's
        // onResume may already have replaced it.
        if (ConnectivityReceiver.connectivityReceiverListener === this) {
            ConnectivityReceiver.connectivityReceiverListener = null
        }
        super.onDestroy()
    }

    /**
     * The toast appears only when the state actually changes. The stored flag and the retry check
     * run on every callback, even a repeated one.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (previousStatus != isConnected) {
            previousStatus = isConnected
            Toast.makeText(
                this,
                if (isConnected) getString(R.string.you_are_online) else getString(R.string.you_are_offline),
                Toast.LENGTH_SHORT
            ).show()

        }




        networkConnected = isConnected;

        if (isInternetAvailable(this)) {

            val writeStoragePermisson =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)

            val readStoragePermisson =
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            val listPermissionsNeeded = ArrayList<String>()
            if (writeStoragePermisson != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (readStoragePermisson != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

            // Queued requests are only retried once both storage permissions are granted
            if (listPermissionsNeeded.isEmpty()) {


                retryPendingRequests()

            }


        }
    }
    /**
     * Does nothing when the queue is empty. Otherwise it takes one queued request, used only for
     * logging, and observes the view model's result. Each emitted status leads to
     * onPendingRequestsExecuted, which calls this method again. Any exception, including a null
     * from readSingleRequest, is printed and swallowed.
     */
    private fun retryPendingRequests() {

        val rlm = RealmDb()
        try {
            if (rlm.readRealmRequest().size > 0) {
                val rlmData = rlm.readSingleRequest()!!
                pendingAPiViewModel!!.executePendingRequests().observe(this, Observer {
                    onPendingRequestsExecuted(rlmData, this, it)
                })
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun onPendingRequestsExecuted(
        rlmData: ApiRequest,
        activity: BaseActivity,
        status: String
    ) {
        // Both branches do the same thing: retry again while online. The chain stops only when the
        // queue is empty or the device goes offline. Only the "Success" branch logs.
        if (status == "Success") {

            Log.d("#Success ", rlmData.toString())
            if (isInternetAvailable(activity)) {

                activity.retryPendingRequests()
            }
        } else {
            if (isInternetAvailable(activity)) {

                activity.retryPendingRequests()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered in onResume and cleared in onDestroy, so the receiver calls back whichever
        // activity resumed most recently.
        ConnectivityReceiver.connectivityReceiverListener = this

    }


    override fun onBackPressed() {
        if (::dialog.isInitialized) {
            if (dialog.isShowing)
                dialog.dismiss()
        }
        super.onBackPressed()
        // Replaces the default exit animation: no enter animation, and the closing screen slides
        // out to the right.
        overridePendingTransition(0, R.anim.fab_slide_out_to_right)
    }

    /**
     * The local name is the last 15 characters of the URL, so a URL shorter than 15 characters
     * throws. The File is returned at once, while the download runs asynchronously with empty
     * callbacks. The path is saved to Realm whether or not the file exists yet. Nothing is
     * downloaded or saved without storage permission.
     */
    fun downloadFileandreturnPath(inString: String, courseCompletionId: String): File {
        val folder = AbaraApp.folder
        val outputFiles = folder.toString() + File.separator + inString.substring(inString.length - 15)
        val targetPath = AbaraApp.folder.toString() + File.separator
        val file = File(outputFiles)
        if (Utils.checkPermissionForStorage(this)) {
            if (!file.exists()) {


                PRDownloader.download(inString, targetPath, inString.substring(inString.length - 15))
                        .build()
                        .start(object : OnDownloadListener {
                            override fun onDownloadComplete() {

                            }

                            override fun onError(error: com.downloader.Error?) {

                            }
                        })
            }

            val realmDB = RealmDb()
            realmDB.saveLimitlessPdf(courseCompletionId, file.toString())

        }
        return file;
    }



    /**
     * Takes the current time as a "yyyy-MM-dd HH:mm:ss" string, parses it back, and formats it
     * with the stored date pattern plus " HH:mm:ss". If the pattern is "dd/MM/yyyy", the result
     * has day, month and year separated by slashes, followed by the time.
     */
    fun getCurrentDateWithTime(): String? {
        val calendar: Calendar = Calendar.getInstance()
        val currentDate: Date = calendar.time
        Log.d("Current date ", currentDate.toString())
        val df: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val currentDateString = df.format(currentDate)
        val formattedDate = SharedPreferenceUtil.getDateFormat("yyyy-MM-dd") + " HH:mm:ss"
        val inputFormat = SimpleDateFormat(formattedDate)

        return inputFormat.format(df.parse(currentDateString))
    }

    /**
     * The unit index is floor(log base 1024 of size). For example, 1536 gives
     * log10(1536)/log10(1024) ≈ 1.06, so index 1 and 1536/1024 = 1.5, which prints "1.5 KB". 1023
     * stays at index 0 and prints "1,023 B".
     */
    fun getFileSizeFromLong(size: Long): String {
        if (size <= 0) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
        return DecimalFormat("#,##0.##").format(
                size / Math.pow(1024.0, digitGroups.toDouble())
        ) + " " + units[digitGroups]
    }

    /**
     * Parses msgDate with the stored pattern plus " HH:mm:ss" and throws ParseException if it does
     * not match. Today's times become "hh:mm a", other dates in the current year become "day
     * monthLabel", and older dates are returned unchanged.
     */
    @SuppressLint("SimpleDateFormat", "InlinedApi")
    @Throws(ParseException::class)
    fun getFormattedDate(msgDate: String?): String {
        val calendar = Calendar.getInstance()

        val dateFormat = SharedPreferenceUtil.getDateFormat("yyyy-MM-dd") + " HH:mm:ss"
        val sdf: DateFormat = SimpleDateFormat(dateFormat);
        val date: Date = sdf.parse(msgDate)
        val remote = Calendar.getInstance()
        remote.time = date
        return if (DateUtils.isToday(sdf.parse(msgDate).time)) {
            SimpleDateFormat("hh:mm a").format(sdf.parse(msgDate))
        } else if (calendar[Calendar.YEAR] == remote[Calendar.YEAR]) {
            println("get year from remote " + remote[Calendar.MONTH])
            println("get year from current " + calendar[Calendar.MONTH])

            "${remote[Calendar.DATE]} ${getMonthLabel(remote[Calendar.MONTH])}"


        } else msgDate!!
    }

    /**
     * Month indexes are zero-based, matching Calendar.MONTH: 0 maps to "cal_jan" and 11 to
     * "cal_dec". A missing key in labelMap throws at the !!.
     */
    private fun getMonthLabel(month: Int): String {
        return when (month) {
            0 -> labelMap["cal_jan"]!!
            1 -> labelMap["cal_feb"]!!
            2 -> labelMap["cal_mar"]!!
            3 -> labelMap["cal_apr"]!!
            4 -> labelMap["cal_may"]!!
            5 -> labelMap["cal_jun"]!!
            6 -> labelMap["cal_jul"]!!
            7 -> labelMap["cal_aug"]!!
            8 -> labelMap["cal_sep"]!!
            9 -> labelMap["cal_oct"]!!
            10 -> labelMap["cal_nov"]!!
            11 -> labelMap["cal_dec"]!!
            else -> ""
        }
    }

    /**
     * The today branch and the same-year branch give the same "day monthLabel hh:mm a" text. Only
     * a date from another year comes back as the raw input.
     */
    @SuppressLint("SimpleDateFormat")
    fun getOnlytimeFromDate(msgDate: String?): String {
        val calendar = Calendar.getInstance()
        val dateFormat = SharedPreferenceUtil.getDateFormat("yyyy-MM-dd") + " HH:mm:ss"
        val sdf: DateFormat = SimpleDateFormat(dateFormat);
        val date: Date = sdf.parse(msgDate)
        var timeDate: String
        val remote = Calendar.getInstance()
        remote.time = date
        return if (DateUtils.isToday(sdf.parse(msgDate).time)) {
            timeDate = SimpleDateFormat("hh:mm a").format(sdf.parse(msgDate))
            "${remote[Calendar.DATE]} ${getMonthLabel(remote[Calendar.MONTH])} $timeDate"
        } else if (calendar[Calendar.YEAR] == remote[Calendar.YEAR]) {
            timeDate = SimpleDateFormat("hh:mm a").format(sdf.parse(msgDate))
            "${remote[Calendar.DATE]} ${getMonthLabel(remote[Calendar.MONTH])} $timeDate"
        } else msgDate!!
    }

    /**
     * Opens the picker on today's date, taking year, month and day from an ISO string; the month
     * is reduced by one because the picker counts from zero. If tvDate is given, the formatted
     * date is written into it and that text goes to the listener; otherwise the listener gets the
     * formatted string directly.
     */
    @SuppressLint("SimpleDateFormat")
    fun showDatePicker(format: String? = "", tvDate: TextView? = null, listner: OnDateSelectedListener? = null) {
        val calendar: Calendar = Calendar.getInstance()
        val currentDate: Date = calendar.time
        Log.d("Current date ", currentDate.toString())
        val isoDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val currentDateString: String = isoDateFormat.format(currentDate)
        val array: List<String> = currentDateString.split("-")
        // An empty or null format uses the stored "date_format". Any non-empty argument yields
        // "yyyy-MM-dd", whatever its value.
        val dateFormat = if (format.isNullOrEmpty()) {
            SharedPreferenceUtil.readString("date_format")
        } else {
            "yyyy-MM-dd"
        }
        val newDateFormat = SimpleDateFormat(dateFormat)
        run {
            val datePicker = DatePickerFragmentDialog.newInstance({ _, year, monthOfYear, dayOfMonth ->


                val _dayOfMonth: String
                // Both day and month are zero-padded so the string matches "yyyy-MM-dd". For
                // example, month index 2 and day 5 give "-03-05" before the string is re-parsed
                // and reformatted.
                if(dayOfMonth<10)
                    _dayOfMonth = "0$dayOfMonth"
                else
                    _dayOfMonth = dayOfMonth.toString()

                if((monthOfYear+1)<10){
                    if (tvDate != null) {
                        var selectedDate = year.toString() + "-" + "0"+(monthOfYear + 1) + "-" + _dayOfMonth
                        tvDate!!.text = newDateFormat.format(isoDateFormat.parse(selectedDate))
                        listner?.onDateSelected(tvDate!!.text.toString())
                    } else {
                        var selectedDate = year.toString() + "-" + "0"+(monthOfYear + 1) + "-" + _dayOfMonth
                        listner?.onDateSelected(newDateFormat.format(isoDateFormat.parse(selectedDate)))
                    }
                }
                else{


                    if (tvDate != null) {
                        var selectedDate = year.toString() + "-" + (monthOfYear + 1) + "-" + _dayOfMonth
                        tvDate!!.text = newDateFormat.format(isoDateFormat.parse(selectedDate))
                        listner?.onDateSelected(tvDate!!.text.toString())
                    } else {
                        var selectedDate = year.toString() + "-" + (monthOfYear + 1) + "-" + _dayOfMonth
                        listner?.onDateSelected(newDateFormat.format(isoDateFormat.parse(selectedDate)))
                    }
                }


            }, array.get(0).toInt(), array.get(1).toInt() - 1, array.get(2).toInt())
            datePicker.setAccentColor(SharedPreferenceUtil.getBrandColor());
            datePicker.show(supportFragmentManager, "datePicker")
        }
    }

    fun showMessage(msg: String) {
        // The dialog cannot be cancelled by back or outside taps, so the "ok" button is the only
        // way to close it.
        val builder = AlertDialog.Builder(
                ContextThemeWrapper(this, R.style.AppTheme)
        )
        builder.setMessage(msg)
                .setCancelable(false)

                .setPositiveButton(
                        "ok",
                        DialogInterface.OnClickListener { dialog, id ->
                            dismissOnOk(dialog, id)
                        })

        val alert = builder.create()
        // The positive button is tinted in the show listener because AlertDialog creates its
        // buttons only when it is shown.
        alert.setOnShowListener(DialogInterface.OnShowListener { dialogInterface: DialogInterface ->
            tintPositiveButton(
                    alert,
                    dialogInterface
            )
        })
        if (!alert.isShowing) alert.show()
    }

    private fun dismissOnOk(dialog: DialogInterface?, id: Int) {
        dialog?.dismiss()
    }

    private fun tintPositiveButton(
            alert: AlertDialog,
            dialogInterface: DialogInterface?
    ) {
        val button: Button = alert.getButton(AlertDialog.BUTTON_POSITIVE)
        button.setTextColor(SharedPreferenceUtil.getBrandColor())

    }


    /**
     * Same as showMessage, but the message and button text come from the caller and the button
     * keeps the theme colour.
     */
    fun showNoInternetBeforeLogin(
            messageToUser: String?,
            ok: String?
    ) {
        val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AppTheme))
        builder.setMessage(messageToUser)
                .setCancelable(false)
                .setPositiveButton(
                        ok
                ) { dialog, id -> dismissOnNoInternet(dialog, id) }
        val alert = builder.create()
        if (!alert.isShowing) alert.show()
    }

    private fun dismissOnNoInternet(dialog: DialogInterface?, id: Int) {
        dialog?.dismiss()
    }

    /**
     * Compares the current time, truncated to whole seconds, with both bounds in "yyyy-MM-dd
     * HH:mm:ss". A bound equal to the "n_a" or "na" label counts as absent. Present bounds are
     * strict, so a time equal to a bound fails. With no bounds, the result is true. For example,
     * toDate set to "n_a" and a fromDate in the past reach the third branch and return true.
     */
    @SuppressLint("SimpleDateFormat")
    fun validateDate(toDate: String, fromDate: String): Boolean {
        val calendar: Calendar = Calendar.getInstance()
        val currentDate: Date = calendar.time
        Log.d("Current date ", currentDate.toString())
        val df: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val currentDateString = df.format(currentDate)
        val mCurrentDate = df.parse(currentDateString)
        println("label n_a date is " + labelMap["n_a"] + " and date is to date " + toDate + " >> from date " + fromDate)
        if (toDate != labelMap["n_a"] && toDate != labelMap["na"] && fromDate != labelMap["n_a"] && fromDate != labelMap["na"]) {
            return if (mCurrentDate != null && mCurrentDate.before(df.parse(toDate)) && mCurrentDate.after(
                            df.parse(fromDate)
                    )
            ) true else false
        } else if (toDate != labelMap["n_a"] && toDate != labelMap["na"]) {
            return if (mCurrentDate != null && mCurrentDate.before(df.parse(toDate))) true else false
        } else if (fromDate != labelMap["n_a"] && fromDate != labelMap["na"]) {
            return if (mCurrentDate != null && mCurrentDate.after(df.parse(fromDate))) true else false
        } else if ((toDate == labelMap["n_a"] || toDate == labelMap["na"]) && (fromDate == labelMap["n_a"] || fromDate == labelMap["na"])) {
            return true
        }
        return false
    }

    /**
     * Works like validateDate, but bounds must use the stored date pattern plus " HH:mm:ss". Only
     * the "n_a" label marks a missing bound here, not "na". Re-parsing the current time through
     * that pattern drops any fields the pattern lacks before the comparison.
     */
    @SuppressLint("SimpleDateFormat")
    fun validateDateWithFormat(toDate: String, fromDate: String): Boolean {
        val calendar: Calendar = Calendar.getInstance()
        val currentDate: Date = calendar.time
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val currentDateString = df.format(currentDate)
        val dateFormat = SharedPreferenceUtil.getDateFormat("yyyy-MM-dd") + " HH:mm:ss"
        val newDateFormat: DateFormat = SimpleDateFormat(dateFormat)
        newDateFormat.format(currentDate)
        SimpleDateFormat(dateFormat)

        val date: Date? = df.parse(currentDateString)
        date?.let {
            val formattedCurrentDate = newDateFormat.format(it)
            val newCurrentDate = newDateFormat.parse(formattedCurrentDate)
            if (toDate != labelMap["n_a"] && fromDate != labelMap["n_a"]) {
                return (newCurrentDate != null && newCurrentDate.before(newDateFormat.parse(toDate)) && newCurrentDate.after(
                        newDateFormat.parse(fromDate)
                ))
            } else if (toDate != labelMap["n_a"]) {
                return (newCurrentDate != null && newCurrentDate.before(newDateFormat.parse(toDate)))
            } else if (fromDate != labelMap["n_a"]) {
                return (newCurrentDate != null && newCurrentDate.after(newDateFormat.parse(fromDate)))
            } else if (toDate.equals(labelMap["n_a"]) && fromDate.equals(
                            labelMap["n_a"]
                    )
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the last value stored by onNetworkConnectionChanged or setNetworkConnected. It does
     * not query the network itself.
     */
    fun getNetworkConnected(): Boolean {
        return networkConnected
    }

    fun setNetworkConnected(networkConnected: Boolean) {
        this.networkConnected = networkConnected
    }

    fun showToastShort(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}
