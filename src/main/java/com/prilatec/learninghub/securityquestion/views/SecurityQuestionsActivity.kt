/*
 * Runs the forgot-password security-question screen. It reads labels and the user's question list
 * from the launching Intent, fills a spinner with the question translations, and sends the chosen
 * question id and trimmed answer through SecurityQuestionViewModel. setupViews runs from onCreate
 * before any click can arrive, and it sets the lateinit label and user fields that submission and
 * selection read. The LiveData reply either opens ConfirmPasswordActivity, passing along labels,
 * user data, the policy note and the verification code, or shows the server's message.
 */
package com.prilatec.learninghub.securityquestion.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.ConfirmPasswordActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.forgotpassword.ForgotPassLabelModel
import com.prilatec.learninghub.models.forgotpassword.securityvalidate.SecurityQueValidate
import com.prilatec.learninghub.models.forgotpassword.uservalidate.SecurityQue
import com.prilatec.learninghub.models.forgotpassword.uservalidate.UserValidate
import com.prilatec.learninghub.securityquestion.viewmodels.SecurityQuestionViewModel
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor
import kotlinx.android.synthetic.main.activity_security_questions.*

class SecurityQuestionsActivity : BaseActivity(), View.OnClickListener,
    AdapterView.OnItemSelectedListener {

    // Starts at 0, but setupViews sets it to the first question's id. onItemSelected then replaces
    // it with the id at the chosen position; for example, position 2 becomes securityQues[2].id
    // converted with toInt.
    private var selectedQuestionId: Int = 0
    private lateinit var viewModel: SecurityQuestionViewModel
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var forgotPassLabels: ForgotPassLabelModel
    private lateinit var userValidate: UserValidate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security_questions)
        loadingProgressBar = LoadingProgressBar(this)
        // Calling the factory's create directly builds a new ViewModel every time onCreate runs,
        // instead of fetching one kept across configuration changes.
        viewModel = ViewModelProvider.NewInstanceFactory().create(
            SecurityQuestionViewModel::class.java
        )
        setupViews()
    }


    private fun setupViews() {
        // Both extras are required, because the !! throws if the launching screen did not put them
        // under these keys.
        forgotPassLabels =
            intent.getParcelableExtra(getString(R.string.forgotLabels))!!
        userValidate =
            intent.getParcelableExtra(getString(R.string.securityQuestions))!!
        Glide.with(this)
            .applyDefaultRequestOptions(
                GlideImageHelper.instance.getDefaultRequestOptions(
                    R.drawable.abara_logo,
                    R.drawable.abara_logo
                )
            )
            .load(SharedPreferenceUtil.readString("brand_logo"))
            .into(findViewById<ImageView>(R.id.urlLogo))
        etAns.setCompoundDrawablesWithIntrinsicBounds(
            Utils.createIcon(
                this, R.drawable.answer_ic_3x,
                getBrandColor()
            ), null, null, null
        )
        etAns.hint = forgotPassLabels.answer
        rlSecuritySubmit.setBackgroundColor(getBrandColor())
        btnSecuritySubmit.text = forgotPassLabels.submit
        btnSecurityCancel.text = forgotPassLabels.cancel
        tvSecurityTitle.text = forgotPassLabels.resetPassword
        llSecurityBg.setBackgroundColor(getBrandColor())

        val adapter = SecuritySpinnerAdapter(this, userValidate.securityQues)
        spQue.adapter = adapter
        // Preselects the first question so that a submit without touching the spinner still sends
        // an id. An empty question list or a null id throws here.
        selectedQuestionId = userValidate.securityQues!![0].id!!.toInt()
        spQue.onItemSelectedListener = this
        etSelectQue.clearFocus()
        etSelectQue.setCompoundDrawablesWithIntrinsicBounds(
            Utils.createIcon(this, R.drawable.qustion_ic_3x, getBrandColor()), null,
            ContextCompat.getDrawable(this, R.drawable.ic_arrow_down), null
        )
        // The field is disabled, so it only displays the selected translation, while taps go to
        // queClickView.
        etSelectQue.isEnabled = false
        etSelectQue.setText(userValidate.securityQues?.toList()!!.get(/* index = */ 0).translation)
        etSelectQue.setOnClickListener(this)
        rlSecuritySubmit.setOnClickListener(this)
        btnSecuritySubmit.setOnClickListener(this)
        rlSecurityCancel.setOnClickListener(this)
        btnSecurityCancel.setOnClickListener(this)
        queClickView.setOnClickListener(this)
    }

    /**
     * Opens confirm password screen
     */
    private fun openConfirmPassword(validate: SecurityQueValidate) {
        val intent = Intent(this, ConfirmPasswordActivity::class.java)
        intent.putExtra(getString(R.string.forgotLabels), forgotPassLabels as Parcelable)
        intent.putExtra(getString(R.string.securityQuestions), userValidate)
        intent.putExtra(getString(R.string.passwordPolicy), validate.noteUpdatePass)
        // The verification code is passed as text, or as a null extra when the reply has none.
        intent.putExtra(getString(R.string.verificationCode), validate.verificationCode?.toString())
        startActivity(intent)
    }


    private fun submitAnswer() {
        // A blank or whitespace-only answer shows the localised error and sends no request.
        if (etAns.text.trim().isNotEmpty()) {
            etAns.error = null
            loadingProgressBar.showProgress()
            // Each submit observes a new LiveData with this activity as owner. A second tap
            // therefore adds another observer and another request, and each one hides the progress
            // bar when it is answered.
            viewModel.validateQuestion(userValidate.userId!!, selectedQuestionId, etAns.text.toString().trim())
                .observe(this) {
                    handleValidation(this, it)
                }
        } else {
            etAns.requestFocus()
            etAns.error = forgotPassLabels.securityQuestionAnswer
        }

    }

    /**
     * Handles security question validation response
     *
     * @param activity Calling Activity.
     * @param validate Validate response object to handle it.
     */
    private fun handleValidation(
        activity: SecurityQuestionsActivity,
        validate: SecurityQueValidate?
    ) {
        loadingProgressBar.hideProgress()
        // A null reply leaves the user on this screen. A missing or false status shows the server's
        // message and the user stays on this screen.
        if (validate == null) return
        if (validate.status == true) {
            activity.openConfirmPassword(validate)
        } else {
            Toast.makeText(activity, validate.message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            rlSecuritySubmit.id, btnSecuritySubmit.id -> {
                submitAnswer()
            }
            btnSecurityCancel.id, rlSecurityCancel.id -> {
                finish()
            }
            queClickView.id -> {
                // Opens the spinner's dropdown, and the choice comes back through onItemSelected.
                spQue.performClick()
            }
        }
    }

    // Backs spQue with the question list. Its positions match the securityQues indexes, which
    // onItemSelected relies on when it maps a position back to an id.
    inner class SecuritySpinnerAdapter(
        internal var context: Context,
        var queList: List<SecurityQue>?
    ) : BaseAdapter() {

        override fun getCount(): Int {
            return queList!!.size
        }

        override fun getItem(position: Int): Any {
            return queList!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            // Inflates a new row on every call instead of reusing convertView, and each row shows
            // the translation at its position.
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.custom_spinner_item, null)
            val textView = view.findViewById<TextView>(R.id.itemText)
            textView.text = queList!![position].translation
            return view
        }
    }

    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
        // p2 is the spinner position, which indexes the same userValidate.securityQues list that
        // the adapter shows.
        selectedQuestionId = userValidate.securityQues!![p2].id!!.toInt()
        etSelectQue.setText(userValidate.securityQues?.toList()!!.get(/* index = */ p2).translation)
    }

    // Nothing happens here, so the last selected id is kept.
    override fun onNothingSelected(p0: AdapterView<*>?) {

    }
}
