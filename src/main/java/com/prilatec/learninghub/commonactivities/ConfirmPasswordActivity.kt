/*
 * Lets a user choose a new password at the end of the forgot-password flow, then returns them to
 * the login screen. The labels and password policy either arrive in the starting intent or are
 * loaded: first the stored portal URL is checked, then the forgot-password labels are requested
 * through LoginViewModel. bindLabels runs only once forgotPassLabels is set, and it is also where
 * the button listeners are attached. On submit, the two fields are validated and userId, the
 * re-entered password and the verification code are posted; on success the task is cleared and
 * LoginActivity is opened with the URL validator.
 */
package com.prilatec.learninghub.commonactivities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.login.viewmodels.LoginViewModel
import com.prilatec.learninghub.login.views.LoginActivity
import com.prilatec.learninghub.models.UrlValidator
import com.prilatec.learninghub.models.forgotpassword.ForgotPassLabelModel
import com.prilatec.learninghub.models.forgotpassword.ForgotPassword
import com.prilatec.learninghub.models.forgotpassword.confirmpassword.ConfirmPassword
import com.prilatec.learninghub.models.forgotpassword.uservalidate.UserValidate
import com.prilatec.learninghub.portal.viewmodels.PortalUrlViewModel
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.getBrandColor
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class ConfirmPasswordActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned on both entry paths before bindLabels runs. The buttons get their listeners only in
     * bindLabels, so validatePasswords never reads this field before it is set.
     */
    lateinit var forgotPassLabels: ForgotPassLabelModel
    lateinit var passwordPolicy: String
    private lateinit var loadingProgressBar: LoadingProgressBar
    /**
     * Stays empty unless the intent carries the verification code extra, and is sent unchanged
     * with the new password.
     */
    private var verificationCode: String = ""
    private var userId: String = ""
    lateinit var securityQuestions: UserValidate
    private lateinit var loginViewModel: LoginViewModel
    /**
     * Replaced by the portal check result on the fetch path, and handed to LoginActivity by
     * navigateToLogin on either path.
     */
    private var urlValidator: UrlValidator = UrlValidator()
    private lateinit var portalUrlViewModel: PortalUrlViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_confirm_password)
        loadingProgressBar = LoadingProgressBar(this)
        // These view models are created straight from the factory rather than through a
        // ViewModelProvider bound to this activity, so they are not kept in its ViewModelStore and
        // are built anew on each onCreate.
        loginViewModel = ViewModelProvider.NewInstanceFactory().create(LoginViewModel::class.java)
        loginViewModel.setBaseUrl()
        portalUrlViewModel = ViewModelProvider.NewInstanceFactory().create(PortalUrlViewModel::class.java)

        // Checking for the extra first leaves the field at its empty default when no code was
        // passed.
        if (intent.getStringExtra(getString(R.string.verificationCode)) != null) {
            verificationCode = intent.extras?.getString(getString(R.string.verificationCode), "") ?: ""
        }
        // Two entry paths. When the caller passes the labels, the security-question payload and
        // the policy must come with them, because the reads and userId!! throw otherwise. Without
        // labels, the portal URL is checked and the labels are fetched before anything is bound.
        if (intent.getParcelableExtra<ForgotPassLabelModel>(getString(R.string.forgotLabels)) != null) {
            forgotPassLabels =
                intent.getParcelableExtra<ForgotPassLabelModel>(getString(R.string.forgotLabels))!!
            securityQuestions = intent.getParcelableExtra<UserValidate>(getString(R.string.securityQuestions))!!
            passwordPolicy = intent.extras?.getString(getString(R.string.passwordPolicy)) ?: ""
            userId = securityQuestions.userId!!
            bindLabels()
        } else {
            fetchPortalUrl()
        }
    }

    private fun fetchPortalUrl() {
        loadingProgressBar.showProgress()
        val baseUrl = SharedPreferenceUtil.getBaseUrl()
        // The observer is bound to this activity's lifecycle, so no result is delivered after the
        // activity is destroyed.
        portalUrlViewModel.getPortalUrl(baseUrl).observe(this) { validator ->
            onPortalUrlReceived(validator)
        }
    }

    private fun onPortalUrlReceived(validator: UrlValidator?) {
        loadingProgressBar.hideProgress()
        // A null result or a false status closes the screen. status!! throws if the validator has
        // no status at all.
        if (validator != null && validator.status!!) {
            urlValidator = validator
            requestForgotPassword()
        } else {
            finish()
        }
    }

    /**
     * Clears both layout errors, then checks in a fixed order: empty password, empty re-entry,
     * mismatch. The when stops at its first true branch, so only one message shows at a time. Both
     * values are trimmed before they are compared, so "abc " and "abc" count as a match.
     */
    private fun validatePasswords(): Boolean {
        var isValid = true

        findViewById<TextInputLayout>(R.id.edtPasswordInputLayout).error = null
        findViewById<TextInputLayout>(R.id.edtReenterPasswordInputLayout).error = null

        when {
            findViewById<TextInputEditText>(R.id.edtPassword).text!!.trim().toString().isEmpty() -> {
                isValid = false
                findViewById<TextInputEditText>(R.id.edtPassword).requestFocus()
                findViewById<TextInputEditText>(R.id.edtPassword).error =
                    forgotPassLabels.newPasswordRequired
            }

            findViewById<TextInputEditText>(R.id.edtReenterPassword).text!!.trim().toString().isEmpty() -> {
                isValid = false
                findViewById<TextInputEditText>(R.id.edtReenterPassword).requestFocus()
                findViewById<TextInputEditText>(R.id.edtReenterPassword).error =
                    forgotPassLabels.newPasswordRetype
            }

            findViewById<TextInputEditText>(R.id.edtReenterPassword).text!!.trim().toString() !=
                    findViewById<TextInputEditText>(R.id.edtPassword).text!!.trim().toString() -> {
                isValid = false
                findViewById<TextInputEditText>(R.id.edtReenterPassword).requestFocus()
                findViewById<TextInputEditText>(R.id.edtReenterPassword).error =
                    forgotPassLabels.matchPassword
            }
        }

        return isValid
    }

    private fun navigateToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        // REORDER_TO_FRONT brings an existing LoginActivity forward instead of stacking a new one.
        // finishAffinity then finishes this activity and those below it that share its affinity.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        val urlVal = Bundle()
        // The validator is nested in its own Bundle under url_val_bundle, so the receiver must
        // read that bundle before it can read the validator.
        urlVal.putParcelable(getString(R.string.url_validator), urlValidator)
        intent.putExtra(getString(R.string.url_val_bundle), urlVal)
        startActivity(intent)
        ActivityCompat.finishAffinity(this)
    }

    private fun bindLabels() {
        Glide.with(this).applyDefaultRequestOptions(
            GlideImageHelper.getInstance().getDefaultRequestOptions(
                R.drawable.abara_logo,
                R.drawable.abara_logo
            )
        )
            .load(SharedPreferenceUtil.readString("brand_logo"))
            .into(findViewById<ImageView>(R.id.imgLogo))
        findViewById<TextInputLayout>(R.id.edtPasswordInputLayout).hint = forgotPassLabels.passwordWord
        findViewById<TextInputLayout>(R.id.edtReenterPasswordInputLayout).hint = forgotPassLabels.reEnterPassword
        findViewById<TextView>(R.id.txtActivateYourAccount).text = forgotPassLabels.resetPassword
        // The submit button is tinted with the brand colour. Both buttons use this activity as
        // their listener, and onClick tells them apart.
        findViewById<Button>(R.id.btnSubimt).background.setTint(getBrandColor())
        findViewById<Button>(R.id.btnSubimt).setOnClickListener(this)
        findViewById<Button>(R.id.btnCancel).setOnClickListener(this)

    }

    private fun requestForgotPassword() {
        loadingProgressBar.showProgress()
        loginViewModel.forgotPassword()
            .observe(this) { password -> onForgotPasswordLoaded(password) }
    }

    /**
     * The labels are bound only when the response, its labels, the original block and a true
     * status are all present. A null response or a false status finishes the activity. The !!
     * reads throw if any nested part is missing.
     */
    private fun onForgotPasswordLoaded(password: ForgotPassword?) {
        loadingProgressBar.hideProgress()
        if (password != null) {
            val original = password.labels!!.original!!
            if (original.status!!) {
                forgotPassLabels = original.labels!!
                passwordPolicy = forgotPassLabels.noteUpdatePass!!
                bindLabels()
                return
            }
        }
        finish()
    }

    private fun submitNewPassword() {
        if (validatePasswords()) {
            loadingProgressBar.showProgress()
            // The re-entered value is sent; after validation it equals the first field once both
            // are trimmed.
            loginViewModel.setPassword(
                userId,
                findViewById<TextInputEditText>(R.id.edtReenterPassword).text!!.trim().toString(),
                verificationCode
            )
                .observe(this) { password: ConfirmPassword? -> onPasswordSet(password) }
        }
    }

    private fun onPasswordSet(password: ConfirmPassword?) {
        loadingProgressBar.hideProgress()
        // Only an explicit true status counts as success. A null response or a null status shows
        // the toast, and the user stays on this screen and can submit again.
        if (password?.status == true) {
            navigateToLogin()
        } else {
            Toast.makeText(this, labelMap["error_processing_request"].toString(), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onClick(view: View?) {
        // The clicked view's id is compared with the ids of the two buttons, and any other view is
        // ignored.
        when (view!!.id) {
            findViewById<Button>(R.id.btnSubimt).id -> {
                submitNewPassword()
            }

            findViewById<Button>(R.id.btnCancel).id -> {
                finish()
            }
        }
    }
}
