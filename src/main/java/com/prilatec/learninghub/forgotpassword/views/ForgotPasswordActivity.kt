/*
 * Screen where a user enters a username or email to start password recovery. onCreate builds the
 * progress bar and the view model, then bindLabels fills texts and colours from the
 * ForgotPassLabelModel extra and wires both buttons. Submit sends the trimmed name to the view
 * model and observes the result. A null result shows a service-unavailable toast, and a true
 * status either closes the screen or opens the security questions, depending on the stored
 * primary_key. A false status shows the server message.
 */
package com.prilatec.learninghub.forgotpassword.views

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.forgotpassword.viewmodels.ForgotPasswordViewModel
import com.prilatec.learninghub.models.forgotpassword.ForgotPassLabelModel
import com.prilatec.learninghub.models.forgotpassword.uservalidate.UserValidate
import com.prilatec.learninghub.securityquestion.views.SecurityQuestionsActivity
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.getBrandColor
import kotlinx.android.synthetic.main.activity_new_theme_forget_password.*

class ForgotPasswordActivity : BaseActivity(), View.OnClickListener {

    // Created at the end of onCreate; handleValidation dereferences it with !!, so it must only
    // run after onCreate.
    private var handler: Handler? = null

    private val finishRunnable = Runnable {
        isFinishing
    }

    private lateinit var forgotPasswordViewModel: ForgotPasswordViewModel
    private lateinit var loadingProgressBar: LoadingProgressBar
    private  lateinit var forgotPassLabels:ForgotPassLabelModel


    private fun submitUserName() {
        // The text is trimmed before this check, so input of only whitespace counts as empty.
        if (edtUserName.text!!.trim().isNotEmpty()) {
            edtUserNameInputLayout.error = null
            loadingProgressBar.showProgress()
            val userName = edtUserName.text!!.trim().toString()
            // Each tap observes a fresh LiveData tied to this activity's lifecycle, so repeated
            // taps start separate requests with separate observers.
            forgotPasswordViewModel.validateUser(userName).observe(this, Observer { result ->
                // A failed request gives null: the service is reported unavailable.
                if (result == null) {
                    loadingProgressBar.hideProgress()
                    Toast.makeText(this, getLabelMap()["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
                } else {
                    this.handleValidation(result)
                }
            })
        } else {
            // A primary_key of "0" selects the username-or-email wording, here, in the hint set in
            // bindLabels and in handleValidation.
            edtUserName.error = if (SharedPreferenceUtil.readString("primary_key")=="0"){
                forgotPassLabels.userNameOrEmailRequired
            }else{
                forgotPassLabels.userNameRequired
            }
        }
    }

    private fun handleValidation(result: UserValidate) {
        // status!! throws if the response carries no status.
        if (result.status!!) {
            loadingProgressBar.hideProgress()
            // With primary_key "0", the message is shown and the screen closes; otherwise the
            // result is passed on to the security questions screen.
            if (SharedPreferenceUtil.readString("primary_key")=="0"){
                Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show()
                this.handler!!.postDelayed(finishRunnable, 3000)
                this.finish()
            }
            else {
                openSecurityQuestions(result)
            }
        } else {
            loadingProgressBar.hideProgress()
            Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show()
            this.handler!!.postDelayed(finishRunnable, 3000)
        }
    }

    private fun openSecurityQuestions(result: UserValidate) {
        val intent = Intent(this, SecurityQuestionsActivity::class.java)
        // The keys come from string resources, so the receiving activity must read the same
        // resource strings.
        intent.putExtra(getString(R.string.securityQuestions), result)
        intent.putExtra(getString(R.string.forgotLabels),forgotPassLabels as Parcelable)
        startActivity(intent)
    }


    private fun bindLabels() {
        // The caller must put a ForgotPassLabelModel under "forgotLabels"; a missing extra makes
        // this cast throw.
        forgotPassLabels = intent.getParcelableExtra<Parcelable>("forgotLabels") as ForgotPassLabelModel


        // Loads the logo from the stored brand_logo url, with abara_logo passed for both default
        // request options.
        Glide.with(this)
            .applyDefaultRequestOptions(
                GlideImageHelper.getInstance().getDefaultRequestOptions(
                    R.drawable.abara_logo,
                    R.drawable.abara_logo
                )
            )
            .load(SharedPreferenceUtil.readString("brand_logo"))
            .into(imgLogo)

        SharedPreferenceUtil.getBrandColor()

        edtUserNameInputLayout.hint = if (SharedPreferenceUtil.readString("primary_key")=="0"){
            forgotPassLabels.userNameEmailAddress
        }else{
            forgotPassLabels.usernameEmailAddress
        }
        btnSubimt.text = forgotPassLabels.submit
        btnSubimt.background.setTint(getBrandColor())

        btnCancel.text = forgotPassLabels.cancel

        txtForgetPassword.text = forgotPassLabels.resetPassword
        edtUserNameInputLayout.setBoxStrokeColor((ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor)))
        edtUserNameInputLayout.setHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorLightThemeTextColor)))

        this.btnSubimt.setOnClickListener(this)
        this.btnCancel.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // view!! throws on a null view, and any id other than the two buttons is ignored.
        when (view!!.id) {
            this.btnSubimt.id -> {
                submitUserName()
            }
            this.btnCancel.id -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_forget_password)
        loadingProgressBar = LoadingProgressBar(this)
        // NewInstanceFactory().create builds a ViewModel outside any ViewModelStore, so it isn't
        // kept across configuration changes.
        forgotPasswordViewModel = ViewModelProvider.NewInstanceFactory().create(ForgotPasswordViewModel::class.java)
        // Runs after setContentView because it touches the inflated views as well as the intent
        // extra.
        bindLabels()

        val background = SharedPreferenceUtil.getLoginBackground()
        val extension = background?.substringAfterLast('.').equals("mp4")

        imgForgotPasswordBackground.visibility = View.VISIBLE
        Glide.with(this)
            .load(SharedPreferenceUtil.getLoginBackground())
            .into(imgForgotPasswordBackground)
        handler = Handler()

    }
}
