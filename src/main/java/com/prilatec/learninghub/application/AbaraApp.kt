/*
 * Sets up app-wide services at process start and exposes the application context and a storage
 * folder through its companion. onCreate must assign instance before building folder, because
 * getRealmPath reads instance. It then initialises preferences, networking, Realm, push
 * notifications, crash reporting and the notification channel, and registers a connectivity
 * receiver. onTerminate unregisters that receiver and clears two message indicator flags in
 * preferences.
 */
package com.prilatec.learninghub.application

import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.StrictMode
import com.androidnetworking.AndroidNetworking
import com.crashlytics.android.Crashlytics
import com.prilatec.learninghub.R
import com.prilatec.learninghub.broadcastreceivers.ConnectivityReceiver
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.onesignal.OneSignal
import io.fabric.sdk.android.Fabric
import io.realm.Realm
import java.io.File

class AbaraApp : Application() {


    companion object {
        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        @SuppressLint("StaticFieldLeak")
        @get:JvmName("instanceContext")
        lateinit var instance: Context
            private set

        fun getInstance(): Context = instance
        @JvmStatic
        lateinit var folder: Folder

        /**
         * Swaps every "files" in the external files directory path for "realm" and adds a trailing
         * separator, so /storage/x/files becomes /storage/x/realm/.
         */
        fun getRealmPath():String{
            var current_path = (instance.getExternalFilesDir(null)!!.absolutePath).replace("files","realm")
            current_path+= File.separator
            println("### REal M Path ${current_path}")
            return current_path
        }
    }

    /** The app's folder; "+" joins a path piece to it, as the download code writes it. */
    class Folder(path: String) : File(path) {
        /**
         * Joins this File's path string with other's string form, without inserting a separator.
         */
        operator fun plus(other: Any?): String = toString() + other
    }

    private  var connectivityReceiver: ConnectivityReceiver? = null
    private val connectivityAction: String = "android.net.conn.CONNECTIVITY_CHANGE"


    override fun onCreate() {
        super.onCreate()
        connectivityReceiver = ConnectivityReceiver()

        AndroidNetworking.initialize(this)
        instance = this
        folder = Folder(getRealmPath())
        SharedPreferenceUtil.initialize(applicationContext)


        // Allow disk and network access on the main thread
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        // Realm.init must run before any Realm instance is opened.
        Realm.init(applicationContext)


        OneSignal.startInit(this)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .init()

        Fabric.with(Fabric.Builder(this).kits(Crashlytics()).debuggable(true).build())


        // The channel that the app's notifications (a new message's push, finished downloads) are posted on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26, hence the version check.
            getSystemService(NotificationManager::class.java).createNotificationChannel(NotificationChannel(
                AppConstants.CHANNEL_ID, getString(R.string.channel_name), NotificationManager.IMPORTANCE_HIGH))
        }

        val filter = IntentFilter(connectivityAction)
        // Registered in code for this action; the receiver object is kept in a field so that
        // onTerminate can unregister the same instance.
        registerReceiver(connectivityReceiver, filter)

    }
    override fun onTerminate() {

        connectivityReceiver?.let {
            unregisterReceiver(it)
        }

        super.onTerminate()
        SharedPreferenceUtil.saveUpdatedDataMessageIndicationStatus(false)
        SharedPreferenceUtil.saveUpdatedProgressDataMessageIndicationStatus(false)
    }


}
