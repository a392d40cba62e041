/*
 * Hosts MyCoursesFragment in progress mode: it forwards the progress string from the intent and
 * flags intent_my_progress as true in the fragment's arguments, adding the fragment only on first
 * creation so that a restored fragment is not duplicated.
 */
package com.prilatec.learninghub.profile.view

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.mycourses.views.MyCoursesFragment

class ProgressDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_progress_detail)
        // May be null when the extra is absent; it is passed on to the fragment unchanged.
        val progress = intent.getStringExtra(getString(R.string.intent_progress))
        val mycoursesFragment: Fragment = MyCoursesFragment()
        val bundle = Bundle()
        bundle.putString(getString(R.string.intent_progress), progress)
        bundle.putBoolean(getString(R.string.intent_my_progress), true)
        mycoursesFragment.arguments = bundle
        // The add is not on the back stack, so a back press finishes the activity.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.progressDetailContainer, mycoursesFragment, getString(R.string.my_course_fragment))
                    .commit()
        }
    }
}
