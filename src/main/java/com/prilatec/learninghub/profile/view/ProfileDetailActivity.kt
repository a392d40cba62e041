package com.prilatec.learninghub.profile.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.mycourses.views.MyCoursesFragment
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.profile.TranscriptDetailScreenActivity
import com.prilatec.learninghub.profile.viewmodel.ProfileDetailViewModel
import com.prilatec.learninghub.utils.getBrandColor

/**
 * The user's profile: the summary and counts of /api/my_profile (each count opens its records,
 * the name opens the profile editor) above MyCoursesFragment, with this screen's extras as its
 * arguments.
 */
class ProfileDetailActivity : BaseActivity() {

    private lateinit var navigationItemsViewModel: NavigationItemsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_detail)
        navigationItemsViewModel = ViewModelProvider(this).get(NavigationItemsViewModel::class.java)
        findViewById<View>(R.id.toolbar).setBackgroundColor(getBrandColor())
        findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["my_profile"]
        open(R.id.txtProfileName, Intent(this, EditProfileActivity::class.java))
        open(R.id.txtTranscriptCount, Intent(this, AllLearningCurrentLearningActivity::class.java).putExtra("tab", 1))
        open(R.id.txtCurrentLearningCount, Intent(this, AllLearningCurrentLearningActivity::class.java).putExtra("tab", 2))
        open(R.id.txtCertificateCount, Intent(this, TranscriptDetailScreenActivity::class.java))
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, MyCoursesFragment().apply { arguments = intent.extras }).commit()
        }
    }

    /** Shown each time the screen comes up, so a changed profile shows. */
    override fun onStart() {
        super.onStart()
        ViewModelProvider(this).get(ProfileDetailViewModel::class.java).getProfileDetail().observe(this) { detail ->
            findViewById<TextView>(R.id.txtProfileName).text = detail.profileData.userName
            findViewById<TextView>(R.id.txtProfileEmail).text = detail.profileData.userEmail
            findViewById<TextView>(R.id.txtTranscriptCount).text = "${labelMap["all_learning"]}: ${detail.totalTranscript}"
            findViewById<TextView>(R.id.txtCurrentLearningCount).text =
                "${labelMap["current_learning"]}: ${detail.totalCurrentLearningRecord}"
            findViewById<TextView>(R.id.txtCertificateCount).text = "${labelMap["certificate"]}: ${detail.totalCertificate}"
        }
    }

    private fun open(viewId: Int, intent: Intent) {
        findViewById<View>(viewId).setOnClickListener { startActivity(intent) }
    }

    /** Re-checks the session with the portal; a session the portal has ended closes this screen. */
    fun updateLoginHistory() {
        navigationItemsViewModel.getLoginHistory().observe(this) { loginHistory ->
            if (loginHistory != null && (loginHistory.status != true || !loginHistory.isLoginAllowed)) {
                // A toast, as a dialog would close with the screen.
                showToastShort(loginHistory.message)
                finish()
            }
        }
    }
}
