/*
 * Runs the sign-in screen of the app and sends a signed-in user on to the navigation screen.
 * onCreate reads a UrlValidator from the launching intent, and setupLoginScreen uses it to apply
 * branding colors, the logo, labels and the default language. Sign-in takes one of two routes. In
 * the SSO route, a WebView answers the server's HTTP auth challenge and then falls into the direct
 * route. The direct route runs performLogin, then handleLoginHistory, fetchLabels,
 * observePasswordSecurityQuestion and observeSplashPage, and the chain ends in
 * UpdatePasswordActivity or NavigationActivity. The logout paths clear shared preferences and the
 * Realm data, and logoutApp restores the portal settings afterwards.
 */
package com.prilatec.learninghub.login.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebViewDatabase
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.LanguageDialog
import com.prilatec.learninghub.forgotpassword.views.ForgotPasswordActivity
import com.prilatec.learninghub.login.viewmodels.LoginViewModel
import com.prilatec.learninghub.models.AllLanguageModel
import com.prilatec.learninghub.models.Labels_
import com.prilatec.learninghub.models.UrlValidator
import com.prilatec.learninghub.models.changelabels.LabelChange
import com.prilatec.learninghub.models.forgotpassword.Original
import com.prilatec.learninghub.models.loginhistory.LoginHistory
import com.prilatec.learninghub.models.splashpage.SplashPage
import com.prilatec.learninghub.models.updatepassword.UpdatePassword
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.updatepassword.views.UpdatePasswordActivity
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.OneSignal
import kotlinx.android.synthetic.main.activity_new_theme_login.*

import java.io.IOException
import java.security.MessageDigest

import org.json.JSONObject

/**
 * Acts as the click listener for the language field and the forgot-password text, and as an
 * item-selected listener that also reloads the labels for the chosen language.
 */
class LoginActivity : BaseActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Assigned only in applyChangeLabels, so it stays uninitialized until a language change
     * delivers labels.
     */
    private lateinit var ssoError: String
    private lateinit var loginViewModel: LoginViewModel
    /**
     * Created in onCreate before setupLoginScreen, which is the first code to show it.
     */
    lateinit var loadingProgressBar: LoadingProgressBar
    /**
     * Set in onCreate only when the intent carries the url_val_bundle extra. Without that extra,
     * the first read in setupLoginScreen throws UninitializedPropertyAccessException.
     */
    private lateinit var urlValidator: UrlValidator
    /**
     * Branding labels taken from urlValidator in setupLoginScreen. showSsoButton and
     * setButtonTextToSignIn read the sign-in text from it.
     */
    private lateinit var labels: Labels_
    private lateinit var selectedLanguageModel: AllLanguageModel
    /**
     * These messages start from the branding labels in setupLoginScreen, and applyChangeLabels
     * overwrites them with the labels of the selected language.
     */
    private lateinit var pleaseEnterValidPassword: String
    private lateinit var passwordRequired: String
    private lateinit var invalidLogin: String
    private lateinit var userNameOrEmailRequired: String
    private lateinit var invalidEmailLogin: String
    /**
     * Id of the chosen language. It starts as urlValidator.default_lang, changes through the
     * language dialog or onItemSelected, and is sent to the labels, change-labels and
     * forgot-password requests.
     */
    private lateinit var selectedId: String
    /**
     * Stays null until applyChangeLabels runs. While it is null, showNoInternetBeforeLogin falls
     * back to string resources.
     */
    private var changeLabels: com.prilatec.learninghub.models.changelabels.Labels_? = null
    /**
     * Set by attemptLogin and read by performLogin. On failure it also decides between the email
     * message and the generic invalid-login message.
     */
    private lateinit var strUsername: String
    /**
     * Counts HTTP auth challenges within one SSO attempt. At 0 the challenge is answered with
     * credentials; at 1 the next challenge is treated as a rejection.
     */
    var loginRetryCount = 0
    private lateinit var navigationModel: NavigationItemsViewModel

    private fun showToast(strMsg: String) {
        Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows the SSO button and anchors the welcome text's bottom 16 units above it. The button
     * background must be a GradientDrawable, or the cast throws ClassCastException.
     */
    private fun showSsoButton() {
        btnSSO.visibility = View.VISIBLE
        btnSSO.text = labels.signIn

        // Cloning the current constraints keeps all other constraints unchanged when applyTo
        // writes the set back.
        val constraintSet = ConstraintSet()
        constraintSet.clone(mainLayout)

        constraintSet.connect(txtWelcome.id, ConstraintSet.BOTTOM, btnSSO.id, ConstraintSet.TOP, 16)
        constraintSet.applyTo(mainLayout)
        (btnSSO.background as GradientDrawable).let { drawable ->
            drawable.setTint(
                getBrandColor()
            )
            btnSSO.background = drawable
        }

    }

    /**
     * Entry point of the direct login route, also called by the SSO page handler. The button is
     * disabled before performLogin so repeat taps cannot start a second request, and later steps
     * of the chain turn it back on.
     */
    internal fun attemptLogin(userName: String, password: String) {
        if (isInternetAvailable(this)) {
            strUsername = userName
            // With both inputs empty, when picks its first true branch, so only the username
            // message is shown.
            if (password.isEmpty() || strUsername.isEmpty()) {
                when {
                    strUsername.isEmpty() -> showToast(userNameOrEmailRequired)
                    password.isEmpty() -> showToast(passwordRequired)
                }
                btnSignIn.isEnabled = true
            } else {
                btnSignIn.isEnabled = false
                performLogin(password)
            }

        } else {

            // The no-internet helper turns the sign-in button back on.
            showNoInternetBeforeLogin()
        }
    }

    /**
     * Checks the raw field text, username first. Text made only of spaces passes here, and
     * onSignInClicked trims the username afterwards.
     */
    private fun validateInputs(): Boolean {
        return when {
            String.format("%s", edtUserName.text)
                .isEmpty() -> {
                showToast(userNameOrEmailRequired)
                false
            }
            String.format("%s", edtPassword.text)
                .isEmpty() -> {
                showToast(passwordRequired)
                false
            }
            else -> true
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun startSsoLogin() {
        // Logs whether the WebView database already holds saved HTTP auth credentials.
        Log.e("has saved =", WebViewDatabase.getInstance(applicationContext).hasHttpAuthUsernamePassword().toString())
        loadingProgressBar.showProgress()
        // Reset so a new SSO attempt begins by answering the first challenge with credentials.
        loginRetryCount = 0
        // Captured by the client below. It is filled at the first auth challenge and reused when
        // the page finishes loading.
        var authUsername = ""
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportMultipleWindows(false)
        webView.settings.javaScriptCanOpenWindowsAutomatically = false
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        webView.setWebViewClient(object : WebViewClient() {
            override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
                // A second challenge means the entered credentials were rejected
                if (loginRetryCount > 0) {
                    // Cancelling the handler ends the auth request. The fields are shown again so
                    // the user can retry.
                    loginRetryCount = 0
                    handler?.cancel()
                    loadingProgressBar.hideProgress()
                    Toast.makeText(this@LoginActivity, invalidLogin, Toast.LENGTH_SHORT).show()
                    showLoginFields()
                    return
                }
                // Incremented before proceeding, so a second challenge during the same load is
                // taken as a rejection.
                loginRetryCount++
                authUsername = String.format("%s", edtUserName.text).trim()
                // The username is trimmed and the password is sent as typed, the same way
                // onSignInClicked passes them to attemptLogin.
                handler?.proceed(authUsername, String.format("%s", edtPassword.text))
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Any finished URL with "home" anywhere in it counts as a signed-in SSO session
                // and starts the app login with the same credentials. Any other URL only hides the
                // progress bar.
                if (url?.contains("home") == true) {
                    loginRetryCount = 0
                    attemptLogin(authUsername, String.format("%s", edtPassword.text))
                } else {
                    loadingProgressBar.hideProgress()
                }
            }
        })
        Log.e("LoadUrl 3", SharedPreferenceUtil.getBaseUrl() + "/login")

        // Loading the portal's /login page triggers the auth challenge handled above.
        webView.loadUrl("${SharedPreferenceUtil.getBaseUrl()}/login")
    }

    /**
     * Reloads the visible texts for selectedId. A null reply is ignored, and the language id is
     * saved only after the new labels have been applied.
     */
    private fun observeChangeLabels() {
        loginViewModel.getChangeLabels(selectedId).observe(this) {
            if (it != null) {
                applyChangeLabels(it)
                loginViewModel.saveLanguageId(selectedId)
            }
        }
    }

    /**
     * Every reply hides the progress bar; only login "0" returns to the splash screen. A null
     * reply shows a service-unavailable toast.
     */
    private fun logoutUser() {
        loadingProgressBar.showProgress()

        // The payload is built synchronously, so logoutApp's clear() right after this call does
        // not change what is sent.
        val obj = JSONObject()
        obj.put("device_id", SharedPreferenceUtil.readString("device_id"))
        obj.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())

        navigationModel.logoutUser(obj).observe(this) {
            loadingProgressBar.hideProgress()
            if (it != null) {
                if (it.login == "0") {
                    SharedPreferenceUtil.saveUserActivityId("")
                    startActivity(Intent(this, SplashScreenActivity::class.java))
                    finish()
                }
            } else {
                Toast.makeText(
                    this,
                    getLabelMap()["the_service_is_currently_not_available"],
                    Toast.LENGTH_SHORT
                ).show()

            }
        }
    }

    /**
     * Runs on each splash-page emission. It marks the user logged in, copies the SSO URL flag into
     * both the SSO-login flag and the recently-logged-in flag, and keeps the username for SSO
     * portals. It then either registers the OneSignal id before navigating or navigates at once.
     */
    private fun observeSplashPage() {
        loginViewModel.checkForSplashPage().observe(this) {
            loginViewModel.saveLoggedInFlag(true)
            val userId = OneSignal.getPermissionSubscriptionState().subscriptionStatus.userId
            println("user id for one signal is $userId")
            if (SharedPreferenceUtil.isSSOURL) {
                SharedPreferenceUtil.saveSSOLoginStatus(true)
                SharedPreferenceUtil.saveUserRecentlyLoggedInStatus(true)
            } else {
                SharedPreferenceUtil.saveSSOLoginStatus(false)
                SharedPreferenceUtil.saveUserRecentlyLoggedInStatus(false)
            }
            if (SharedPreferenceUtil.isSSOURL && String
                    .format("%s", edtUserName.text).isNotEmpty()
            ) {
                SharedPreferenceUtil.saveUserName(String.format("%s", edtUserName.text))
            }
            // A null or empty OneSignal id skips device registration; the flow goes straight to
            // navigation.
            if (userId != null && userId.isNotEmpty()) {
                loginViewModel.saveDeviceToken(userId)
                sendRegistrationToken(userId, it)
            } else {
                loadingProgressBar.hideProgress()
                openNavigation(it)
            }
        }
    }

    /**
     * A null reply is ignored. status must be non-null, since the !! throws otherwise. true leads
     * to the update-password screen and false continues to the splash-page step.
     */
    private fun observePasswordSecurityQuestion() {
        loginViewModel.updatePasswordSecurityQuestion().observe(this) {
            it?.let {
                when (it.status!!) {
                    true -> {
                        loadingProgressBar.hideProgress()
                        openUpdatePassword(it)
                    }

                    false -> {
                        observeSplashPage()
                    }
                }
            }
        }
    }

    @SuppressLint("CommitPrefEdits", "HardwareIds")
    private fun setupLoginScreen() {
        // When the extra is missing the default of -1 is used. Only SHOW_SSO_LOGIN hides the
        // forgot-password link.
        if (intent.getIntExtra(
                "login screen type",
                -1
            ) == AppConstants.SHOW_SSO_LOGIN
        ) {

            txtForgotPassword.visibility = View.GONE
        }
        loadingProgressBar.showProgress()
        // The branding model, its header color and its labels must all be present; each !! throws
        // on a missing value.
        val brandingColorModel = urlValidator.brandingColorModel!!
        var colorStr = brandingColorModel.headerBackgroungColor!!
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        var color = Color.parseColor(colorStr)

        // The device's ANDROID_ID is stored together with the branding data.
        val android_id: String = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        loginViewModel.saveBrandInformation(android_id, urlValidator)
        Glide.with(this)
            .load(brandingColorModel.logo)
            .into(imgLogo)
        (btnSignIn.background.setTint(
            color
        ))
        txtForgotPassword.setTextColor(color)
        this@LoginActivity.window.statusBarColor = color

        val labelsModel = urlValidator.labelsModel!!
        val originalModel = labelsModel.originalModel!!
        // also keeps the labels in the field while the local value fills the messages below.
        val labelsValue = originalModel.labels!!.also {
            labels = it
        }

        edtUserNameInputLayout.hint = labels.userNameEmailAddress
        edtPasswordInputLayout.hint = labels.passwordWord
        edtSelectLanguageInputLayout.hint = "Select Language"
        pleaseEnterValidPassword = labelsValue.pleaseEnterValidPassword!!
        passwordRequired = labelsValue.passwordRequired!!
        invalidLogin = labelsValue.invalidLogin!!
        userNameOrEmailRequired = labelsValue.userNameOrEmailRequired!!
        invalidEmailLogin = labelsValue.invalidEmailLogin!!
        txtForgotPassword.text = labels.forgotYourPassword
        txtWelcome.text = labels.welcomeToMyLearningHub

        // SHOW_SSO_LOGGED_IN_LOGIN shows the SSO button labelled with signIn. Every other type
        // puts that label on the normal sign-in button.
        if (intent.getIntExtra(
                "login screen type",
                -1
            ) == AppConstants.SHOW_SSO_LOGGED_IN_LOGIN
        ) {
            showSsoButton()
        } else {
            btnSignIn.text = labels.signIn
        }
        // single requires exactly one language whose id equals default_lang. With zero matches or
        // two matches it throws, so the language list must contain the default exactly once.
        selectedLanguageModel = urlValidator.allLanguageModels!!.toList().single { (it.id == urlValidator.default_lang) }
        edtSelectLanguage.clearFocus()
        edtSelectLanguage.setText(selectedLanguageModel.languageName)
        selectedId = selectedLanguageModel!!.id!!
        // Persisted so later label lookups use the same language as this screen.
        SharedPreferenceUtil.saveSelectedIDForLabels(selectedId)
        edtSelectLanguage.setOnClickListener(this)


        // Shown and hidden within the same synchronous call; nothing asynchronous waits here.
        loadingProgressBar.hideProgress()

    }

    /**
     * Stops push delivery: unsubscribes from OneSignal, stops Firebase auto-init and deletes the
     * Firebase instance id. deleteInstanceId is a blocking call, so it runs on a new background
     * thread.
     */
    private fun disableOneSignal() {
        OneSignal.setSubscription(false)
        FirebaseMessaging.getInstance().isAutoInitEnabled = false
        val thread = Thread(Runnable {
            deleteInstanceId()
        })
        thread.start()
    }

    private fun deleteInstanceId() {
        // An IOException is only printed, so logout goes on even if the id stays registered.
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Picks the text for the no-internet dialog. With changeLabels null, both strings come from
     * resources. With a non-null but empty message, both are reset to resources, even if ok was
     * set. The chosen pair goes to the BaseActivity overload.
     */
    private fun showNoInternetBeforeLogin() {
        btnSignIn.isEnabled = true
        var internetConnectionNeeded = changeLabels?.internetConnectionNeeded ?: getString(R.string.no_internet)
        var ok = changeLabels?.ok ?: getString(R.string.ok)
        if (internetConnectionNeeded.isEmpty()) {
            internetConnectionNeeded = getString(R.string.no_internet)
            ok = getString(R.string.ok)
        }
        super.showNoInternetBeforeLogin(internetConnectionNeeded, ok)
    }

    /**
     * The reply is dropped when the activity is finishing. The language id is saved in either
     * case, and only a non-null original with status true opens the forgot-password screen.
     */
    private fun requestForgotPassword() {
        loginViewModel.forgotPassword(selectedId).observe(this) {
            if (!isFinishing) {
                val forgotPass = it.labels?.original
                loginViewModel.saveLanguageId(selectedId)

                if (forgotPass != null && forgotPass.status == true) {

                    openForgotPassword(forgotPass)
                } else {
                    showMessage("Service currently unavailable!!")
                }
            }
        }
    }

    /**
     * Loads all labels for selectedId. On success they are saved and the chain goes on to the
     * security-question check. A null reply ends the chain with a message and hides the progress
     * bar.
     */
    private fun fetchLabels() {
        loginViewModel.getLabels(selectedId, "all").observe(this) {
            if (it != null) {
                loginViewModel.saveLabels(it, selectedId)
                btnSignIn.isEnabled = true
                observePasswordSecurityQuestion()
            } else {
                btnSignIn.isEnabled = true
                showMessage("Service currently unavailable!!")
                loadingProgressBar.hideProgress()
            }

        }
    }

    /**
     * INVISIBLE keeps each view's layout space, so constraints that point at these views still
     * hold.
     */
    private fun hideLoginFields() {
        edtSelectLanguage.visibility = View.INVISIBLE
        edtUserName.visibility = View.INVISIBLE
        edtPassword.visibility = View.INVISIBLE
        txtForgotPassword.visibility = View.INVISIBLE
        btnSignIn.visibility = View.INVISIBLE
    }

    /**
     * An SSO portal, or an earlier SSO login, routes to the WebView; any other portal logs in
     * directly. The SSO route needs network first, while attemptLogin does its own network check.
     */
    private fun onSignInClicked() {

        if (validateInputs()) {
            if (SharedPreferenceUtil.isSSOLoggedIn || SharedPreferenceUtil.isSSOURL) {
                if (isInternetAvailable(this)) {
                    Log.e("btn clicked", "line 956")
                    startSsoLogin()
                } else {
                    Log.e("btn clicked", "line 985")

                    showNoInternetBeforeLogin()
                }
            } else {
                Log.e("btn clicked", "line 991")
                attemptLogin(String.format("%s", edtUserName.text).trim(), String.format("%s", edtPassword.text))
            }

        } else {
            Log.e("btn clicked", "line 996")
            btnSignIn.isEnabled = true
        }
    }

    val RC_SIGN_IN = 121
    /**
     * Saves the credentials and the language with the branding, then refreshes the session. Token
     * status "0" means the user is deactivated. A null token means the credentials were refused.
     * Any other status, including null, accepts the token and waits for the login history.
     */
    private fun performLogin(strPassword: String) {
        loadingProgressBar.showProgress()
        loginViewModel.saveLoginAuthorizationInfo(urlValidator, strUsername, strPassword, selectedId)
        loginViewModel.sessionRefresh().observe(this) { accessToken ->
            if (accessToken != null) {
                when (accessToken.status) {
                    "0" -> {
                        loadingProgressBar.hideProgress()
                        Toast.makeText(this, getString(R.string.user_deactivated), Toast.LENGTH_SHORT).show()
                        loginViewModel.saveLoggedInFlag(false)

                    }
                    else -> {
                        // The push subscription is turned back on once a usable token arrives.
                        OneSignal.setSubscription(true)

                        loginViewModel.saveAccessTokenInfo(accessToken)
                        navigationModel.loginHistory.observe(this) { loginHistory ->
                            handleLoginHistory(loginHistory)

                        }
                        // Skips the re-enable at the end of this observer, so the sign-in button
                        // stays disabled while the chain continues. fetchLabels and the branches
                        // of handleLoginHistory that stop on this screen turn it back on.
                        return@observe
                    }
                }
            } else {
                loadingProgressBar.hideProgress()
                // If Utils.isValidEmail accepts the username, the email-specific message is shown;
                // otherwise the generic invalid-login message is shown.
                showToast((if (Utils.isValidEmail(strUsername)) invalidEmailLogin else invalidLogin))

            }
            btnSignIn.isEnabled = true
        }
    }

    /**
     * Decides what follows a valid token. When status is true, login is allowed and login is not
     * "0", the chain continues to fetchLabels. When login is not allowed, logoutSession runs,
     * and it can wipe local data. When status is false and alreadyLogin is not "1", the app is
     * logged out. Every branch that does not return falls through to show loginHistory.message. A
     * null history shows a fixed service message.
     */
    private fun handleLoginHistory(loginHistory: LoginHistory?) {
        // Filled with the server's message or a fixed text, and shown after the branches that do
        // not return.
        var errorMsg: String? = ""
        if (loginHistory != null) {
            when (loginHistory.status) {
                true -> {
                    when {
                        loginHistory.isLoginAllowed -> {
                            //will re hit the label api for language change
                            if (loginHistory.login != "0") {
                                fetchLabels()
                                return
                            } else {
                                // Login allowed but login "0": the user stays on this screen and
                                // the server message is shown.
                                btnSignIn.isEnabled = true
                                loadingProgressBar.hideProgress()
                            }
                        }
                        else -> {
                            logoutSession()
                            return
                        }
                    }
                }
                else -> {
                    // Only "1" keeps the user here with the message. Any other value, including
                    // null, logs out the app.
                    when (loginHistory.alreadyLogin) {
                        "1" -> {
                            btnSignIn.isEnabled = true
                            loadingProgressBar.hideProgress()
                        }
                        else -> {
                            btnSignIn.isEnabled = true
                            loadingProgressBar.hideProgress()
                            // false keeps the stored username and SSO flags across the logout.
                            logoutApp(false)
                            return
                        }
                    }
                }
            }
            errorMsg = loginHistory.message
        } else {
            btnSignIn.isEnabled = true
            loadingProgressBar.hideProgress()
            errorMsg = "Service currently unavailable!!"
        }
        showMessage(errorMsg)

    }

    /**
     * Ends the server session and, on login "0", resets the app. It wipes Realm and every
     * preference, then restarts at the splash screen to ask for a portal code again. A null reply
     * only shows the service message, and without network only a toast is shown.
     */
    private fun logoutSession() {
        if (isInternetAvailable(this)) {
            loadingProgressBar.showProgress()

            val obj = JSONObject()
            obj.put("device_id", SharedPreferenceUtil.readString("device_id"))
            obj.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())

            navigationModel.logoutUser(obj).observe(this) {
                loadingProgressBar.hideProgress()
                if (it != null) {
                    if (it.login == "0") {
                        SharedPreferenceUtil.saveUserActivityId("")
                        disableOneSignal()
                        RealmDb().deleteRealmDatabases()
                        OneSignal.setSubscription(false)
                        SharedPreferenceUtil.remove("courses sort key")
                        SharedPreferenceUtil.remove("catalog sort key")
                        SharedPreferenceUtil.remove("base_url")
                        SharedPreferenceUtil.remove("brand_color")
                        SharedPreferenceUtil.remove("logged_in")
                        SharedPreferenceUtil.clear()
                        Toast.makeText(this, "Please Enter Valid Portal Code", Toast.LENGTH_SHORT).show()
                        val intent = Intent(this, SplashScreenActivity::class.java)
                        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                        // Back cannot return to this screen.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    }
                } else {
                    Toast.makeText(
                        this,
                        getLabelMap()["the_service_is_currently_not_available"],
                        Toast.LENGTH_SHORT
                    ).show()

                }
            }


        } else {
            val noInternetMessage = getString(R.string.internet_connection_required)
            val toast = Toast.makeText(this, noInternetMessage, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * The labels must implement Parcelable for this cast. This activity is not finished, so Back
     * returns to the login screen.
     */
    private fun openForgotPassword(forgotPass: Original) {
        val intent = Intent(this, ForgotPasswordActivity::class.java)
        intent.putExtra("forgotLabels", forgotPass.labels as Parcelable?)
        startActivity(intent)
        overridePendingTransition(0, R.anim.fab_slide_out_to_left)

    }

    /**
     * The flags clear the task, and finish() removes this screen, so Back from navigation leaves
     * the app instead of returning to login.
     */
    private fun openNavigation(
        splashPage: SplashPage
    ) {
        val intent = Intent(
            this, NavigationActivity::class.java
        )
        intent.putExtra(getString(R.string.splash_page), splashPage)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        overridePendingTransition(0, R.anim.fab_slide_out_to_left)
        finish()
    }

    /**
     * The UpdatePassword is sent as a Serializable inside a nested bundle. The login screen stays
     * open underneath.
     */
    private fun openUpdatePassword(password: UpdatePassword) {
        val intent = Intent(this, UpdatePasswordActivity::class.java)
        val bundle = Bundle().apply {
            putSerializable("update_password", password)
        }
        intent.putExtra("update_password_bundle", bundle)
        startActivity(intent)
        overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    /**
     * Logs a Base64 form of each signing certificate's digest. "SHA" is the standard Java name for
     * SHA-1, and flag 0 is Base64.DEFAULT, which adds a trailing newline. Any exception is
     * swallowed.
     */
    private fun printSignatureHashes(pContext: Context) {
        try {
            val packageInfo = pContext.packageManager.getPackageInfo(
                pContext.packageName,
                PackageManager.GET_SIGNATURES
            )
            for (signature in packageInfo.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val hashKey = String(Base64.encode(md.digest(), 0))
                Log.e("##hash", hashKey)
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Every reply, including a failed or null one, goes on to navigation; the reply is only
     * printed.
     */
    private fun sendRegistrationToken(newToken: String, splashPageObject: SplashPage) {

        loginViewModel.sendRegistrationToServer(newToken).observe(this) {
            loadingProgressBar.hideProgress()
            println("send device response is $it")
            openNavigation(splashPageObject)
        }
    }


    /**
     * Every !! here throws if the change-labels reply is missing that value. An empty welcome text
     * falls back to the shared label map.
     */
    private fun applyChangeLabels(it: LabelChange) {
        changeLabels = it.labels!!.original!!.labels!!
        btnSignIn.text = changeLabels!!.signIn
        edtUserName.hint = changeLabels!!.userNameEmailAddress
        edtPassword.hint = changeLabels!!.passwordWord
        txtForgotPassword.text = changeLabels!!.forgotYourPassword
        txtWelcome.text = if (changeLabels!!.welcomeToMyLearningHub?.isNotEmpty() == true) {
            changeLabels!!.welcomeToMyLearningHub
        } else {
            getLabelMap()["welcome_to_MyLearningHub"]
        }
        pleaseEnterValidPassword = changeLabels!!.pleaseEnterValidPassword!!
        passwordRequired = changeLabels!!.passwordRequired!!
        invalidLogin = changeLabels!!.invalidLogin!!
        ssoError = changeLabels!!.ssoError!!
        userNameOrEmailRequired = changeLabels!!.userNameOrEmailRequired!!
        invalidEmailLogin = changeLabels!!.invalidEmailLogin!!
    }

    /**
     * p0 must be non-null. Picking a language in this dialog only stores the id and the name;
     * onItemSelected is the path that also reloads the labels.
     */
    override fun onClick(p0: View?) {
        when (p0!!.id) {
            btnSignIn.id -> onSignInClicked()
            edtSelectLanguageInputLayout.id, edtSelectLanguage.id -> {
                Toast.makeText(this, "clicked", Toast.LENGTH_SHORT).show()
                val dialog = LanguageDialog(this, urlValidator.allLanguageModels!!.toList(), object : LanguageDialog.CourseCategoryDialogListener {
                    override fun onCourseCategorySelected(item: AllLanguageModel, position: Int) {
                        // position indexes both the array and its list copy, which keep the same
                        // order.
                        selectedId = urlValidator.allLanguageModels!![position].id!!
                        SharedPreferenceUtil.saveSelectedIDForLabels(selectedId)
                        edtSelectLanguage.setText(urlValidator!!.allLanguageModels!!.toList()[position].languageName)
                    }

                })
                dialog.show()
            }
            txtForgotPassword.id -> {
                // Without network, a reset-specific message is shown instead of the login message.
                if (isInternetAvailable(this)) {
                    requestForgotPassword()
                } else {
                    showNoInternetBeforeLogin(
                        getString(R.string.internet_required_for_reset_password),
                        getString(R.string.ok)
                    )
                }
            }
        }

    }

    /**
     * The order matters: the layout must be set before the views are touched. The validator and
     * progress bar must exist before setupLoginScreen, and the view models before any login call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_login)


        // extras!! throws when the intent has no extras at all.
        val bundle = if (intent.extras!!.containsKey(getString(R.string.url_val_bundle))) {
            intent.getBundleExtra(getString(R.string.url_val_bundle))
        } else {
            null
        }

        if (bundle != null) {
            this.urlValidator = bundle.getParcelable(getString(R.string.url_validator))!!
        }
        val backgroundLink = SharedPreferenceUtil.getLoginBackground()
        var fileExtension: String? = null
        // substringAfterLast returns the whole string when there is no dot.
        fileExtension = if (backgroundLink != null) {
            backgroundLink.substringAfterLast('.')
        } else {
            null
        }
        // The result of the extension check is not used; the background is always loaded as an image
        fileExtension.equals("mp4", ignoreCase = false)
        imgLoginBackground.visibility = View.VISIBLE
        Glide.with(this)
            .load(SharedPreferenceUtil.getLoginBackground())
            .into(imgLoginBackground)
        loadingProgressBar = LoadingProgressBar(this)

        // Calling the factory directly makes a new instance each time onCreate runs, so no state
        // is kept across configuration changes.
        loginViewModel = ViewModelProvider.NewInstanceFactory().create(LoginViewModel::class.java)
        navigationModel = ViewModelProvider.NewInstanceFactory().create(NavigationItemsViewModel::class.java)
        loginViewModel.setBaseUrl()

        // A past SSO login hides the credential fields and offers the SSO button. An SSO portal
        // without that login only hides the forgot-password link, keeping its space.
        if (SharedPreferenceUtil.isSSOLoggedIn) {
            txtForgotPassword.visibility = View.GONE
            hideLoginFields()
            showSsoButton()
        } else if (SharedPreferenceUtil.isSSOURL) {
            txtForgotPassword.visibility = View.INVISIBLE
        }
        // Prefills the username saved by an earlier SSO login or a previous logout.
        edtUserName.setText(SharedPreferenceUtil.username)
        edtUserNameInputLayout.boxStrokeColor = ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor)
        edtPasswordInputLayout.boxStrokeColor = ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor)
        edtSelectLanguageInputLayout.boxStrokeColor = ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor)
        edtUserNameInputLayout.setHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorLightThemeTextColor)))
        edtPasswordInputLayout.setHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorLightThemeTextColor)))
        edtSelectLanguageInputLayout.setHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorLightThemeTextColor)))

        edtSelectLanguageInputLayout.setOnClickListener(this)
        printSignatureHashes(this)
        val activity = this
        edtSelectLanguage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val dialog = LanguageDialog(activity, urlValidator.allLanguageModels!!.toList(), object : LanguageDialog.CourseCategoryDialogListener {
                    override fun onCourseCategorySelected(item: AllLanguageModel, position: Int) {
                        selectedId = urlValidator.allLanguageModels!![position].id!!
                        SharedPreferenceUtil.saveSelectedIDForLabels(selectedId)
                        edtSelectLanguage.setText(urlValidator!!.allLanguageModels!!.toList()[position].languageName)
                    }

                })
                dialog.show()
            }
        })
        // Focusing the language field opens the same dialog; setupLoginScreen clears that field's
        // focus when it fills in the default.
        edtSelectLanguage.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                val dialog = LanguageDialog(activity, urlValidator.allLanguageModels!!.toList(), object : LanguageDialog.CourseCategoryDialogListener {
                    override fun onCourseCategorySelected(item: AllLanguageModel, position: Int) {
                        selectedId = urlValidator.allLanguageModels!![position].id!!
                        SharedPreferenceUtil.saveSelectedIDForLabels(selectedId)
                        edtSelectLanguage.setText(urlValidator!!.allLanguageModels!!.toList()[position].languageName)
                    }

                })
                dialog.show()
            }
        }
        setupLoginScreen()

        txtForgotPassword.setOnClickListener(this)
        Log.e("btn clicked", "line 275")

        btnSignIn.setOnClickListener {
            Log.e("btn clicked", "line 277")
            onSignInClicked()
        }

        // Starts the WebView login straight away, without validateInputs or a network check.
        btnSSO.setOnClickListener {
            startSsoLogin()
        }
    }

    /**
     * Unlike the dialog paths, a selection here also fetches and applies the labels for the new
     * language.
     */
    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
        this.selectedId = this.urlValidator.allLanguageModels!![p2].id!!
        SharedPreferenceUtil.saveSelectedIDForLabels(this.selectedId)
        edtSelectLanguage.setText(urlValidator!!.allLanguageModels!!.toList()[p2].languageName)
        observeChangeLabels()

    }

    override fun onNothingSelected(p0: AdapterView<*>?) {

    }

    /**
     * Restores the credential fields and hides the SSO button. The forgot-password link keeps its
     * current visibility.
     */
    fun showLoginFields() {
        edtSelectLanguage.visibility = View.VISIBLE
        edtUserName.visibility = View.VISIBLE
        edtPassword.visibility = View.VISIBLE
        btnSSO.visibility = View.GONE
        btnSignIn.visibility = View.VISIBLE
    }

    /**
     * Needs labels, which setupLoginScreen sets.
     */
    fun setButtonTextToSignIn() {
        btnSignIn.text = labels.signIn
    }

    /**
     * Proceeds only when the network check returns true. Base URL,
     * brand color, username and SSO flags are read before clear() and written back after it, so
     * the portal and branding survive the logout. With isAuthentication true, the username is
     * dropped, the SSO URL flag is forced on and SSO login is switched off.
     */
    fun logoutApp(isAuthentication: Boolean) {
        if (isInternetAvailable(this)) {
            disableOneSignal()
            RealmDb().deleteRealmDatabases()
            val savedBaseUrl: String? = SharedPreferenceUtil.getBaseUrl()
            val savedThemeColor: Int = SharedPreferenceUtil.getBrandColor()
            val savedUserName: String? = SharedPreferenceUtil.username
            val isSSOLoggedIn: Boolean = SharedPreferenceUtil.isSSOLoggedIn
            val isSSOURL: Boolean = SharedPreferenceUtil.isSSOURL
            OneSignal.setSubscription(false)
            // The logout request is sent before the preferences are cleared. Its reply arrives
            // later and may open the splash screen.
            logoutUser()
            SharedPreferenceUtil.clear()
            SharedPreferenceUtil.remove("courses sort key")
            SharedPreferenceUtil.remove("catalog sort key")
            SharedPreferenceUtil.writeString("base_url", savedBaseUrl)
            SharedPreferenceUtil.writeInt("brand_color", savedThemeColor)
            SharedPreferenceUtil.setBool("logged_in", false)
            // false restores the SSO flags and the username that were saved above. true leaves the
            // username cleared and sets the portal to SSO without an active SSO login.
            if (!isAuthentication) {
                if (isSSOLoggedIn) {
                    SharedPreferenceUtil.saveSSOLoginStatus(true)
                }
                if (isSSOURL) {
                    SharedPreferenceUtil.saveSSOURLStatus(true)
                }
                if (!savedUserName.isNullOrEmpty()) {
                    SharedPreferenceUtil.saveUserName(savedUserName)
                }
            } else {
                SharedPreferenceUtil.saveSSOURLStatus(true)
                SharedPreferenceUtil.saveSSOLoginStatus(false)
            }
        } else {
            val noInternetMessage = getString(R.string.internet_connection_required)
            val toast = Toast.makeText(this, noInternetMessage, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Builds one row per language from custom_spinner_item. The list must be non-null, since every
     * member uses !!.
     */
    inner class CustomSpinnerAdapter(internal var context: Context, var languageModelList: List<AllLanguageModel>?) : BaseAdapter() {
        override fun getCount(): Int {
            return languageModelList!!.size
        }

        override fun getItem(p0: Int): Any {
            return languageModelList!!.get(p0)
        }

        override fun getItemId(i: Int): Long {
            return 0
        }

        @SuppressLint("ViewHolder")
        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View? {
            var view: View? = null
            val layoutInflater = LayoutInflater.from(context)
            // A fresh row is inflated on every call; the recycled view passed in is not reused.
            view = layoutInflater.inflate(R.layout.custom_spinner_item, null)
            val textView = view.findViewById<TextView>(R.id.txtLabel)
            textView.text = languageModelList!!.get(i).languageName
            return view

        }

    }
}
