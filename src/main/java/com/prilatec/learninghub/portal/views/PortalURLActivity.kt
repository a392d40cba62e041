/*
 * Lets the user enter a portal code, resolves it to a portal URL through PortalUrlViewModel, and
 * on a successful check opens LoginActivity. A tap on the validate button runs validatePortalCode,
 * and its observed result goes to handlePortalUrl. That method stores screen-recording and
 * background preferences, appends the login segment when SSO is on, and hands the URL to
 * processPortalUrl. processPortalUrl strips that segment again (recording it in ssoEnabled),
 * checks the http/https form, saves the portal and asks the view model to validate it.
 * handleValidation then saves app information with the device id and calls openLoginScreen, which
 * reads ssoEnabled to pick the login type; a URL in the launching intent enters directly at
 * processPortalUrl.
 */
package com.prilatec.learninghub.portal.views

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.androidnetworking.AndroidNetworking
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.login.views.LoginActivity
import com.prilatec.learninghub.models.PortalUrl
import com.prilatec.learninghub.models.UrlValidator
import com.prilatec.learninghub.portal.viewmodels.PortalUrlViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil

import java.io.File

import okhttp3.OkHttpClient

class PortalURLActivity : BaseActivity(), View.OnClickListener {

    private lateinit var portalViewModel: PortalUrlViewModel
    private lateinit var loadingProgressBar: LoadingProgressBar


    /**
     * Written only by stripLoginSuffix and read by openLoginScreen, so the suffix check must run
     * before the login screen opens.
     */
    private var ssoEnabled = false
    private var logoBackground: String? = null
    var orientationChange = true
    @SuppressLint("HardwareIds")
    private  fun processPortalUrl(url: String) {
        // Besides returning the trimmed URL, this call sets ssoEnabled.
        val processedUrl = stripLoginSuffix(url)

        if (isValidUrl(processedUrl)) {
            // Networking is set up and the portal saved only after the URL passes isValidUrl; a
            // failing URL has already shown a toast there and stops here.
            AndroidNetworking.initialize(this, createHttpClient())
            SharedPreferenceUtil.savePortal(processedUrl)
            // The observer is bound to this activity's lifecycle, and each call registers a new
            // observer.
            portalViewModel.getPortalUrl(processedUrl)
                .observe(this) { validator -> handleValidation(this, validator) }
        }
    }

    /**
     * A null validator gives the invalid-code toast, and a status that is false or null gives
     * portal_does_not_exist. Only a status of exactly true continues to login.
     */
    private fun handleValidation(activity: PortalURLActivity, validator: UrlValidator?) {
        activity.loadingProgressBar.hideProgress()
        if (validator != null) {
            if (validator.status == true) {
                @SuppressLint("HardwareIds") val deviceId = Settings.Secure.getString(
                    activity.contentResolver, Settings.Secure.ANDROID_ID
                )
                // save basic app information together with the device id
                activity.portalViewModel.saveAppBasicInformation(validator, deviceId)
                // openLoginScreen finishes this activity, so nothing after this call should rely
                // on the screen staying open.
                activity.openLoginScreen(validator)
            } else {
                Toast.makeText(activity, activity.getString(R.string.portal_does_not_exist), Toast.LENGTH_SHORT)
                    .show()
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.invalid_portal_code), Toast.LENGTH_SHORT)
                .show()
        }
    }


    @SuppressLint("SuspiciousIndentation")
    private fun validatePortalCode(code: String, baseurl: String) {
        loadingProgressBar.showProgress()
        // The progress shown above is hidden again in handlePortalUrl once the lookup result
        // arrives.
        portalViewModel.getPortalUrlForGivenCode(code).observe(this) { url ->
            handlePortalUrl(this, baseurl, url)
        }
    }

    /**
     * Continues only when the lookup is non-null, login is allowed and the status is "success". A
     * null result and a disallowed login both show invalid_portal_code.
     */
    private fun handlePortalUrl(activity: PortalURLActivity, baseurl: String, url: PortalUrl?) {
        activity.loadingProgressBar.hideProgress()
        if (url != null && url.isLoginAllowed) {

            if (url.status == "success") {
                activity.logoBackground = url.logoBackgroundImage.orEmpty()

                var processedUrl = url.url;
                // A missing flag is stored as "false" and a missing background image as an empty
                // string.
                SharedPreferenceUtil.saveScreenRecordingFlag(url.blockScreenRecordingApp ?: "false")
                val screen = "screeeeeeeeeeeeeen "+url.blockScreenRecordingApp
                println(screen)
                SharedPreferenceUtil.saveLoginBackground(url.logoBackgroundImage ?: "")
                if (url.ssoEnabled) {
                    // For example, a URL of "host/portal " becomes "host/portal/" followed by the
                    // login string. stripLoginSuffix later removes that segment and sets
                    // ssoEnabled from it.
                    processedUrl = processedUrl.trim() + File.separator + activity.getString(R.string.login)
                }
                activity.processPortalUrl(processedUrl)
            } else {
                Toast.makeText(activity, activity.getString(R.string.portal_does_not_exist), Toast.LENGTH_SHORT)
                    .show()
            }
        } else if (url != null && !url.isLoginAllowed) {
            Toast.makeText(activity, activity.getString(R.string.invalid_portal_code), Toast.LENGTH_SHORT)
                .show()
        } else {
            Toast.makeText(activity, activity.getString(R.string.invalid_portal_code), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * If the text after the last separator equals the login string ignoring case, then
     * ".../portal/LOGIN" returns ".../portal" with ssoEnabled true. Otherwise the URL is returned
     * unchanged and ssoEnabled becomes false. With no separator, the whole URL is compared.
     */
    private fun stripLoginSuffix(url: String): String {
        val lastSegment = url.substringAfterLast(File.separator)
        ssoEnabled = lastSegment.equals(getString(R.string.login), ignoreCase = true)
        return if (ssoEnabled) url.substringBeforeLast(File.separator) else url
    }

    private fun createHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .build()
    }

    private fun isValidUrl(url: String): Boolean {
        // Only the two schemes named by these string resources are accepted by the validator.
        val schemes = arrayOf(getString(R.string.http), getString(R.string.https))
        val urlValidator = org.apache.commons.validator.routines.UrlValidator(schemes)

        // The empty check comes first, so an empty URL gets its own message instead of the generic
        // invalid one.
        val message: Int? = when {
            url.isEmpty() -> R.string.empty_portal_code_error
            !urlValidator.isValid(url) -> R.string.invalid_portal_code
            else -> null
        }

        if (message != null) {
            showToast(message)
            return false
        }

        return true
    }

    private fun showToast(resId: Int) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show()
    }


    private fun openLoginScreen(validator:UrlValidator) {
        val loginIntent = Intent(this, LoginActivity::class.java)
        val bundle=Bundle()
        bundle.putParcelable(getString(R.string.url_validator), validator)
        loginIntent.putExtra(getString(R.string.url_val_bundle),bundle)
        // The login type goes to LoginActivity as an extra and is also saved in preferences.
        if(ssoEnabled)
        {
            loginIntent.putExtra("login screen type", AppConstants.SHOW_SSO_LOGIN)
            SharedPreferenceUtil.saveSSOURLStatus(true)
        }else{
            loginIntent.putExtra("login screen type", AppConstants.SHOW_USUAL_LOGIN)
            SharedPreferenceUtil.saveSSOURLStatus(false)
        }
        startActivity(loginIntent)
        finish()

    }

    @SuppressLint("HardwareIds")
    override fun onClick(p0: View?) {
        findViewById<EditText>(R.id.edtPortalCode).clearFocus()
        // The trimmed code is looked up with an empty base URL.
        validatePortalCode(findViewById<EditText>(R.id.edtPortalCode).text.toString().trim(), "")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        orientationChange = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_portal_url)
        window.statusBarColor = ContextCompat.getColor(this,R.color.colorPrimaryDark)


        // NewInstanceFactory builds a fresh instance that is not kept in the activity's
        // ViewModelStore, so it does not survive recreation.
        portalViewModel = ViewModelProvider.NewInstanceFactory().create(PortalUrlViewModel::class.java)
        val portalUrl =intent.getStringExtra(getString(R.string.intent_url))
        loadingProgressBar= LoadingProgressBar(this)
        findViewById<Button>(R.id.btnValidate).setOnClickListener(this)
        // A URL supplied by the intent skips the code lookup.
        if(portalUrl!=null)
            processPortalUrl(portalUrl)
    }


}
