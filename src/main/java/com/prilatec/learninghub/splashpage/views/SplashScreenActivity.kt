/*
 * Gates app startup. It checks the app version on a background task, then handles storage
 * permission, sets the Realm default configuration, and either routes a VIEW deep link at once or
 * posts launchRunnable after SPLASH_DELAY. When the runnable fires, navigateOnStartup picks the
 * navigation, login, portal-validation or portal-URL screen from the stored base URL, the
 * logged_in flag and connectivity. The handler and the single launchRunnable instance are shared
 * so that onDestroy and the messages redirect can cancel a pending launch. stringUrl is written by
 * the deep-link handler and read when a portal lookup returns null.
 */
package com.prilatec.learninghub.splashpage.views

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Window
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.ConfirmPasswordActivity
import com.prilatec.learninghub.login.views.LoginActivity
import com.prilatec.learninghub.message.views.MessageDetailsActivity
import com.prilatec.learninghub.models.UrlValidator
import com.prilatec.learninghub.mycourses.views.CourseDetailsActivity
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.portal.viewmodels.PortalUrlViewModel
import com.prilatec.learninghub.portal.views.PortalURLActivity
import com.prilatec.learninghub.realmdb.LocalRealmConfig
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.isInternetAvailable
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import io.realm.Realm

import java.io.IOException

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.select.Elements

class SplashScreenActivity : BaseActivity() {

    /**
     * Holds the scheme-plus-authority part of a deep link, set in handleIntentData;
     * handlePortalUrlResult passes it to PortalURLActivity as a prefill when validation yields
     * null.
     */
    var stringUrl: String? = null

    /**
     * Created by calling the factory directly, so onCreate gets a new plain instance each time
     * rather than one kept in the activity's ViewModelStore.
     */
    private lateinit var portalViewModel: PortalUrlViewModel
    lateinit var mContext: Context

    /**
     * Assigned in onCreate before checkAppVersion runs, so the later handler!! uses in permission
     * callbacks, deep-link handling and onPostExecute find it set.
     */
    private var handler: Handler? = null

    /**
     * Stays 0.0 when versionName does not parse as a Double; onPostExecute compares the scraped
     * version against it.
     */
    var currentVersion = 0.0

    var storge_permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)


    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    var storge_permissions_33 = arrayOf(Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)

    /**
     * Below API 33, asks for WRITE_EXTERNAL_STORAGE through Dexter and continues from its
     * callbacks. On 33 and above, nothing is requested and startup continues directly. Every
     * continuing path sets the Realm default configuration before it routes, because the offline
     * branch of navigateOnStartup reads from RealmDb.
     */
    fun checkForPermissions() {
        if (Build.VERSION.SDK_INT < 33) {
            Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        // Even with the grant reported, startup continues only if this second
                        // check passes; if it returns false, this callback schedules nothing and
                        // the splash stays up.
                        if (Utils.checkPermissionForStorage(this@SplashScreenActivity)) {
                            Realm.setDefaultConfiguration(LocalRealmConfig().config)
                            val action = intent.action
                            // A VIEW action means the activity was opened from a link, which is
                            // routed immediately without the splash delay.
                            if (action == Intent.ACTION_VIEW) {
                                handleIntentData()
                            } else {

                                try {
                                    // onDestroy removes this same runnable, so a splash closed
                                    // during the delay never navigates afterwards.
                                    handler!!.postDelayed(launchRunnable, AppConstants.SPLASH_DELAY)
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }

                    // The toast below is shown on both branches, including the permanent-denial
                    // one that goes on with startup.
                    override fun onPermissionDenied(response: PermissionDeniedResponse) {
                        // A denial that can still be prompted asks again. A permanent denial
                        // continues startup without the permission.
                        if (!response.isPermanentlyDenied) {
                            // Each denial that is not permanent prompts again straight away, so
                            // the request repeats until the user grants or denies permanently.
                            checkForPermissions()
                        } else {
                            Realm.setDefaultConfiguration(LocalRealmConfig().config)
                            if (intent.action == Intent.ACTION_VIEW) {
                                handleIntentData()
                            } else {
                                handler!!.postDelayed(launchRunnable, AppConstants.SPLASH_DELAY)
                            }
                        }
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.you_should_grant_permissions),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permission: PermissionRequest,
                        token: PermissionToken
                    ) {
                        // Continues to the system prompt without showing any custom rationale
                        // first.
                        token.continuePermissionRequest()
                    }
                }).check()
        } else {
            Realm.setDefaultConfiguration(LocalRealmConfig().config)
            val action = intent.action
            if (action == Intent.ACTION_VIEW) {
                handleIntentData()
            } else {

                try {
                    handler!!.postDelayed(launchRunnable, AppConstants.SPLASH_DELAY)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Returns the media permissions on SDK 33 and above and the external-storage pair below that;
     * checkForPermissions itself requests only WRITE_EXTERNAL_STORAGE.
     */
    fun permissions(): Array<String> {
        return if (Build.VERSION.SDK_INT >= 33) {
            storge_permissions_33
        } else {
            storge_permissions
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1101 is handled. RESULT_FIRST_USER and RESULT_CANCELED leave the
        // screen as it is. Every other result code, RESULT_OK included, reaches the else branch
        // and reruns the permission flow.
        if (requestCode == 1101) {
            if (resultCode == RESULT_FIRST_USER) {

            } else if (resultCode == RESULT_CANCELED) {

            } else {
                Toast.makeText(this, resultCode, Toast.LENGTH_SHORT).show()
                checkForPermissions()
            }
        }
    }




    /**
     * A single stored instance, so removeCallbacks can cancel exactly what postDelayed queued; it
     * delegates to the companion's navigateOnStartup.
     */
    private val launchRunnable = Runnable { navigateOnStartup(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        val window: Window = this@SplashScreenActivity.window
        window.statusBarColor = ContextCompat.getColor(this@SplashScreenActivity, R.color.colorPrimaryDark)
        portalViewModel = ViewModelProvider.NewInstanceFactory().create(PortalUrlViewModel::class.java)
        // Must be created before checkAppVersion, since every route out of
        // VersionChecker.onPostExecute may post to it.
        handler = Handler()
        checkAppVersion()
    }




    /**
     * Observes with this activity as lifecycle owner, so emissions stop once it is destroyed; each
     * emission goes to handlePortalUrlResult. An empty base URL opens the portal screen with no
     * prefill.
     */
    private fun checkPortalUrl() {
        val baseUrl = SharedPreferenceUtil.getBaseUrl()
        if (baseUrl.length > 0) {
            portalViewModel.getPortalUrl(baseUrl).observe(this, Observer { urlValidator: UrlValidator? -> handlePortalUrlResult(this, urlValidator) })
        } else {
            openPortalUrlScreen(null)
        }
    }

    private fun handleIntentData() {
        val intent = this.intent
        val action = intent.action
        val data = intent.data

        val baseUrl = SharedPreferenceUtil.getBaseUrl()
        // Deep links are honoured only once a portal is stored; otherwise the normal delayed
        // launch runs, and because the base URL is empty it lands on the portal URL screen.
        if (baseUrl.length != 0) {

            if (data != null && action != null) {
                val portalName = data.toString()
                // Takes the text from the last occurrence of the scheme up to the last occurrence
                // of the path, leaving the scheme, "://" and authority. It is compared to the
                // stored base URL by exact string equality, so any difference in the text sends
                // the link to the mismatch branch.
                stringUrl = portalName.substring(portalName.lastIndexOf(data.scheme!!), portalName.lastIndexOf(data.path!!))
                println("portal name is $portalName")
                if (stringUrl == baseUrl) {
                    Log.d("String url ", data.path.toString())
                    if (data.path!!.contains("my_course")) {
                        showToastShort("My Courses")
                        if (SharedPreferenceUtil.getBool("logged_in")) {
                            /* if user already active redirect to course details
                                else user needs to login  */
                            val detailsIntent = Intent(this, CourseDetailsActivity::class.java)
                            // getQueryParameters returns a list, so its toString is bracketed;
                            // removeSurrounding strips the brackets, for example [7] becomes 7,
                            // [7, 8] becomes "7, 8", and an absent parameter gives [], which
                            // becomes an empty string.
                            detailsIntent.putExtra(getString(R.string.course_id), data.getQueryParameters("course_id").toString().removeSurrounding("[", "]"))
                            startActivity(detailsIntent)
                            finish()
                            overridePendingTransition(0, R.anim.fab_slide_out_to_left)
                            // Returns so the shared finish() after the branches is not reached a
                            // second time.
                            return
                        } else {
                            /* Shared course link: the user has to log in first */
                            if (SharedPreferenceUtil.isSSOLoggedIn()) {
                                val loginIntent = Intent(this, LoginActivity::class.java)
                                loginIntent.putExtra("login screen type", AppConstants.SHOW_SSO_LOGGED_IN_LOGIN)
                                startActivity(loginIntent)
                            } else {
                                // Returns without finishing on purpose: navigateOnStartup exits
                                // early when the activity is finishing, so a finish() here would
                                // stop the delayed launch from routing.
                                handler!!.postDelayed(launchRunnable, AppConstants.SPLASH_DELAY)
                                return
                            }
                        }
                    } else if (data.path!!.contains("activate")) {
                        showToastShort("Activated")
                        val setPasswordIntent = Intent(this, ConfirmPasswordActivity::class.java)
                        setPasswordIntent.putExtra(getString(R.string.verificationCode),
                            data.getQueryParameters("verification_code").toString().removeSurrounding("[", "]"))
                        startActivity(setPasswordIntent)
                    } else if (data.path!!.contains("set_password")) {
                        showToastShort("set_password")
                        val setPasswordIntent = Intent(this, ConfirmPasswordActivity::class.java)
                        setPasswordIntent.putExtra(getString(R.string.verificationCode),
                            data.getQueryParameters("verification_code").toString().removeSurrounding("[", "]"))
                        startActivity(setPasswordIntent)
                    } else {
                        // Other paths on the matching portal return without finishing or
                        // scheduling a launch, so the splash screen stays open.
                        return
                    }
                } else {
                    Log.d("SplashScreen Activity", "both urls are different")
                    showToastShort(getString(R.string.try_using_different_app))
                }
            }
            // Reached after the activate, set_password and SSO-login routes, after a portal
            // mismatch, and when the link has no data or action, in which case the activity closes
            // without opening another screen.
            finish()
        } else {
            handler!!.postDelayed(launchRunnable, AppConstants.SPLASH_DELAY)
            showToastShort(getString(R.string.please_enter_your_portal_url))
        }
    }


    /**
     * Wraps the validator in a Bundle under url_val_bundle, so UrlValidator has to be Parcelable;
     * SSO users also get the SSO login screen type. Finishes so that back does not return to the
     * splash.
     */
    private fun openLoginScreen(validator: UrlValidator) {
        val loginIntent = Intent(this, LoginActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("url_validator", validator)
        loginIntent.putExtra("url_val_bundle", bundle)
        /*If user choose Auth type as SSO*/
        if (SharedPreferenceUtil.isSSOLoggedIn()) {
            loginIntent.putExtra("login screen type", AppConstants.SHOW_SSO_LOGGED_IN_LOGIN)
        }
        startActivity(loginIntent)
        finish()
    }

    /**
     * Drops any launch still queued so the runnable cannot navigate from a destroyed activity.
     */
    override fun onDestroy() {
        if (handler != null) {
            handler!!.removeCallbacks(launchRunnable)
        }
        super.onDestroy()
    }

    /**
     * Only the first grant result is inspected, and only to log or toast; continuing startup is
     * left to the Dexter callbacks.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            println("permission granted for " + grantResults[0])
        } else {
            showToastShort(getString(R.string.permission_denied))
        }
    }

    /**
     * The clear-task and new-task flags make NavigationActivity the root of a fresh task, so back
     * does not return to the splash or earlier screens.
     */
    private fun openNavigationActivity() {
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.setClass(this@SplashScreenActivity, NavigationActivity::class.java)
        startActivity(intent)
        overridePendingTransition(0, R.anim.fab_slide_out_to_left)
        finish()
    }

    override fun onResume() {
        super.onResume()
        mContext = baseContext
    }

    /**
     * Clears saved catalog and course search parameters on every launch, then starts
     * VersionChecker; all further startup waits for its onPostExecute.
     */
    private fun checkAppVersion() {
        SharedPreferenceUtil.remove("catalog_search_params")
        SharedPreferenceUtil.remove("course_search_params")
        try {
            // A versionName such as 1.4 becomes 1.4; one such as 1.4.2 throws
            // NumberFormatException, which is caught, and currentVersion stays 0.0.
            currentVersion = packageManager
                .getPackageInfo(packageName, 0).versionName.toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        VersionChecker().execute()
    }

    @SuppressLint("StaticFieldLeak")
    inner class VersionChecker : AsyncTask<String?, String?, String?>() {
        private var latestVersion: String? = null

        override fun doInBackground(vararg params: String?): String? {
            try {
                val document: Document = Jsoup.connect("https://play.google.com/store/apps/details?id=com.example.app&amp;hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com").get()
                if (null != document) {
                    // Scrapes the page for elements whose own text contains "Current Version".
                    // Each sibling's text overwrites latestVersion, so the last sibling of the
                    // last match wins, and the result stays null when nothing matches.
                    val elements = document.getElementsContainingOwnText("Current Version")
                    for (element in elements) {
                        if (element.siblingElements() != null) {
                            val sibElemets: Elements = element.siblingElements()
                            for (sibElemet in sibElemets) {
                                latestVersion = sibElemet.text()
                                println(" new version is    &gt;&gt;&gt;   $latestVersion")
                            }
                        }
                    }

                }
            } catch (e: IOException) {
                // Only IOException is caught here, and on that path the method returns the null or
                // partial latestVersion.
                e.printStackTrace()
            }
            return latestVersion
        }

        /**
         * A null or non-numeric version (not found or fetch failed) skips the update check but follows the same
         * routing as a matching version.
         */
        override fun onPostExecute(onlineVersion: String?) {
            super.onPostExecute(onlineVersion)
            // The fetch can take up to the 30-second timeout, so routing is skipped if the
            // activity has gone in the meantime.
            if (isFinishing || isDestroyed) return
            if (onlineVersion?.toDoubleOrNull() != null) {
                // Any numeric difference shows the dialog, whether the scraped version is higher
                // or lower; for example 2.1 against 2.0 does, and 2.0 against 2.0 does not. The
                // dialog branch never calls checkForPermissions, so startup stops there.
                if (onlineVersion!!.toDouble() != currentVersion) {
                    showUpdateDialog()
                } else {
                    // A logged-in user opened for "messages" gets MessageDetailsActivity
                    // carrying launch_fragment, email_id and inbox_id, and the pending delayed
                    // launch is cancelled first.
                    if (intent.hasExtra(getString(R.string.launch_fragment)) &&
                        intent.getStringExtra(getString(R.string.launch_fragment)) == "messages") {
                        if (SharedPreferenceUtil.getBool("logged_in")) {
                            // Cancels any queued launch so it cannot navigate as well once
                            // MessageDetailsActivity opens; email_id and inbox_id are copied over
                            // unchanged.
                            handler?.removeCallbacks(launchRunnable)
                            val navIntent = Intent(this@SplashScreenActivity, MessageDetailsActivity::class.java)
                            navIntent.putExtra(getString(R.string.launch_fragment), "messages")
                            navIntent.putExtra(getString(R.string.email_id),
                                intent.getStringExtra(getString(R.string.email_id)))
                            navIntent.putExtra(getString(R.string.inbox_id),
                                intent.getStringExtra(getString(R.string.inbox_id)))
                            startActivity(navIntent)
                            finish()
                        } else {
                            checkForPermissions()
                        }
                    } else {
                        checkForPermissions()
                    }
                }
            } else {
                // Same routing as the matching-version branch above; a logged-out user with a
                // messages extra goes through the normal permission and launch path.
                if (intent.hasExtra(getString(R.string.launch_fragment)) && intent.getStringExtra(getString(R.string.launch_fragment)) == "messages") {
                    if (SharedPreferenceUtil.getBool("logged_in")) {
                        handler?.removeCallbacks(launchRunnable)
                        val navIntent = Intent(this@SplashScreenActivity, MessageDetailsActivity::class.java)
                        navIntent.putExtra(getString(R.string.launch_fragment), "messages")
                        navIntent.putExtra(getString(R.string.email_id),
                            intent.getStringExtra(getString(R.string.email_id)))
                        navIntent.putExtra(getString(R.string.inbox_id),
                            intent.getStringExtra(getString(R.string.inbox_id)))
                        startActivity(navIntent)
                        finish()
                    } else {
                        checkForPermissions()
                    }
                } else {
                    checkForPermissions()
                }
            }
        }
    }

    /**
     * Opens the store details page for this app's package through a VIEW intent; the splash
     * activity is not finished here.
     */
    private fun openPlayStore(activity: SplashScreenActivity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
    }

    /**
     * The dialog cannot be cancelled and has only an update button, so the user's only way forward
     * from it is the store page; nothing here resumes startup afterwards.
     */
    private fun showUpdateDialog() {
        val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AppTheme))
        val activity = this
        builder.setMessage(this.getString(R.string.new_version_available_text))
            .setCancelable(false)
            .setPositiveButton(this.getString(R.string.update)) { _, _ ->
                openPlayStore(activity)
            }
        val alertDialog = builder.create()
        // A dialog that create() has just built is not showing yet, so this check passes and
        // show() runs.
        if (!alertDialog.isShowing) {
            alertDialog.show()
        }
    }

    companion object {
        /**
         * A null validator opens the portal URL screen, prefilled with the deep link's stringUrl
         * when one was captured.
         */
        private fun handlePortalUrlResult(activity: SplashScreenActivity, urlValidator: UrlValidator?) {
            if (urlValidator != null) {
                activity.handleValidator(urlValidator)
            } else {
                activity.openPortalUrlScreen(activity.stringUrl)
            }
        }

        /**
         * Decision order: do nothing if the activity is finishing; open the portal screen if no
         * base URL is stored; open navigation if logged in; validate the portal when online;
         * otherwise fall back to the UrlValidator cached in Realm.
         */
        private fun navigateOnStartup(activity: SplashScreenActivity) {
            if (activity.isFinishing) return
            if (SharedPreferenceUtil.getBaseUrl().isNotEmpty()) {
                if (SharedPreferenceUtil.getBool("logged_in")) {
                    activity.openNavigationActivity()
                } else if (isInternetAvailable(activity)) {
                    activity.checkPortalUrl()
                } else activity.handleValidator(RealmDb().readRealm(UrlValidator::class.java))
            } else activity.openPortalUrlScreen(null)
        }
    }

    private fun openPortalUrlScreen(stringUrl: String?) {
        val urlIntent = Intent(this, PortalURLActivity::class.java)
        // Adds the portal_url extra only for a non-empty string, so null and "" both open the
        // screen unfilled.
        if (stringUrl != null && stringUrl.isNotEmpty()) {
            urlIntent.putExtra("portal_url", stringUrl)
        }
        startActivity(urlIntent)
        finish()
    }

    private fun handleValidator(validator: UrlValidator?) {
        if (validator != null) {
            // status must be non-null here, or the !! throws. A false status only shows a toast,
            // leaving the splash open with nothing else scheduled.
            if (validator.status!!) {
                openLoginScreen(validator)
            } else {
                showToastShort(getString(R.string.invalid_portal_url))
            }
        } else {
            openPortalUrlScreen(null)
        }
    }
}
