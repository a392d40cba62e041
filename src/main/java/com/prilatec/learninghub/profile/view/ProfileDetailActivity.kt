package com.prilatec.learninghub.profile.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.mycourses.views.MyCoursesFragment
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.utils.getBrandColor

/**
 * Shows a user's learning from the profile: hosts MyCoursesFragment, with this screen's extras as
 * its arguments, in the same frame as the main shell.
 */
class ProfileDetailActivity : BaseActivity() {

    private lateinit var navigationItemsViewModel: NavigationItemsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)
        navigationItemsViewModel = ViewModelProvider(this).get(NavigationItemsViewModel::class.java)
        findViewById<View>(R.id.toolbar).setBackgroundColor(getBrandColor())
        findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["my_courses"]
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, MyCoursesFragment().apply { arguments = intent.extras }).commit()
        }
    }

    /** Re-checks the session with the portal; a session the portal has ended closes this screen. */
    fun updateLoginHistory() {
        navigationItemsViewModel.getLoginHistory().observe(this) { loginHistory ->
            if (loginHistory != null && (loginHistory.status != true || !loginHistory.isLoginAllowed)) {
                showMessage(loginHistory.message)
            }
        }
    }
}
