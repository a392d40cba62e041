/*
 * Shows a checklist of thirteen labelled entries and saves which ones the user unchecks. onCreate
 * reads the Tab extra and builds the header and buttons, then asks ProfileDetailViewModel for the
 * stored preferences. When they arrive, the list is filled and the saved entries are unchecked.
 * MyTeamSelectionAdapter then shows the list and reports each toggle through onButtonChecked.
 * Submit sends the unchecked indices to the server and, on status "1", returns the checked indices
 * and the tab to the caller. The fields tab and selectionList are shared by every step.
 */
package com.prilatec.learninghub.myteam.views

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.listeners.CheckChangeListener
import com.prilatec.learninghub.models.profile.ProfileSelectionModel
import com.prilatec.learninghub.models.profile.ProfileSelectionResult
import com.prilatec.learninghub.profile.viewmodel.ProfileDetailViewModel
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable

class AllLearningCurrentLearningMyTeamActivity : BaseActivity(), View.OnClickListener,
    CheckChangeListener {


    lateinit var profileViewModel: ProfileDetailViewModel
    lateinit var loadingProgressBar: LoadingProgressBar
    /**
     * Stays -1 until onCreate reads the Tab extra; in requests, 1 selects the my_passport_course
     * page and any other value selects current_my_passport_course.
     */
    var tab: Int = -1
    /**
     * Holds the thirteen entries built in populateSelection; isChecked on each is the selection
     * the user edits and saveSelection reads.
     */
    val selectionList: ArrayList<ProfileSelectionModel> = ArrayList()

    private fun setupHeader() {

        findViewById<ConstraintLayout>(R.id.layoutCommonHeader)
            .findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["selection"]
        findViewById<ConstraintLayout>(R.id.layoutCommonHeader)
            .findViewById<ImageView>(R.id.imgBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()

            }
        })
    }


    private fun setupButtons() {
        // NewInstanceFactory builds a fresh view model that is not kept in the activity's
        // ViewModelStore; profileViewModel and loadingProgressBar are lateinit, so this must run
        // before loadSelectionList.
        profileViewModel =
            ViewModelProvider.NewInstanceFactory().create(ProfileDetailViewModel::class.java)
        loadingProgressBar = LoadingProgressBar(this)
        findViewById<Button>(R.id.tvFilterSubmit).text = labelMap["submit"]
        findViewById<Button>(R.id.tvFilterCancel).text = labelMap["cancel"]


        findViewById<Button>(R.id.tvFilterSubmit).background =
            Utils.changeColorDrawable(this@AllLearningCurrentLearningMyTeamActivity, brandColor)
        findViewById<Button>(R.id.tvFilterCancel).background = Utils.changeColorDrawable(
            this@AllLearningCurrentLearningMyTeamActivity,
            ContextCompat.getColor(this, R.color.colorPrimaryDark)
        )


        findViewById<Button>(R.id.tvFilterSubmit).setOnClickListener(this)
        findViewById<Button>(R.id.tvFilterCancel).setOnClickListener(this)


    }

    private fun loadSelectionList(tab: Int) {
        loadingProgressBar.showProgress()
        val hashMap = HashMap<String, String>()
        hashMap["is_mobile_app"] = "1"
        // saveSelection uses the same tab-to-page mapping, but under the key page instead of
        // page_name.
        hashMap["page_name"] = if (tab == 1) {
            "my_passport_course"
        } else {
            "current_my_passport_course"
        }
        // observe ties the callback to this activity's lifecycle, so the result is handled only
        // while the screen is active.
        profileViewModel.getSelectionList(hashMap).observe(this) {
            onSelectionListLoaded(tab, it)
        }
    }

    private fun onSelectionListLoaded(
        tab: Int,
        selectionListResponse: ProfileSelectionResult,
    ) {
        loadingProgressBar.hideProgress()
        populateSelection(selectionListResponse, tab)
    }

    private fun populateSelection(
        selectionListResponse: ProfileSelectionResult,
        tab: Int
    ) {
        // The index values 1 to 13 are what the server stores and what the result intent returns;
        // a labelMap key missing from the map becomes the text "null" through toString.
        selectionList.add(
            ProfileSelectionModel(
                labelMap["learning_path_name"].toString(),
                index = 1
            )
        )
        selectionList.add(
            ProfileSelectionModel(
                labelMap["course_name"].toString(),
                index = 2
            )
        )
        selectionList.add(
            ProfileSelectionModel(
                labelMap["session_name"].toString(),
                index = 3
            )
        )
        selectionList.add(ProfileSelectionModel(labelMap["credits"].toString(), index = 4))
        selectionList.add(
            ProfileSelectionModel(
                labelMap["average_score"].toString(),
                index = 5
            )
        )
        selectionList.add(ProfileSelectionModel(labelMap["code"].toString(), index = 6))
        selectionList.add(ProfileSelectionModel(labelMap["category"].toString(), index = 7))
        selectionList.add(ProfileSelectionModel(labelMap["type"].toString(), index = 8))
        selectionList.add(ProfileSelectionModel(labelMap["assign_date"].toString(), index = 9))
        selectionList.add(ProfileSelectionModel(labelMap["first_access_date"].toString(), index = 10))
        selectionList.add(ProfileSelectionModel(labelMap["last_access_date"].toString(), index = 11))
        selectionList.add(ProfileSelectionModel(labelMap["completion_date"].toString(), index = 12))
        selectionList.add(ProfileSelectionModel(labelMap["status"].toString(), index = 13))

        var list = ""

        // columnPrefCourse is a comma-separated list of indices to uncheck, e.g. "3,7" unchecks
        // the session name and category entries; an empty string leaves every entry as built.
        if(selectionListResponse.data.columnPrefCourse != ""){
            // This reads the field this.tab, not the parameter; if the Tab extra was neither 1 nor
            // 2, nothing is unchecked and list stays empty.
            if(this.tab == 1){
                for(select in selectionListResponse.data.columnPrefCourse.split(',')){
                    // A non-numeric piece makes toInt throw and an index with no entry makes !!
                    // throw; either way that piece is skipped.
                    try {
                        val model = selectionList.find { it.index  == select.toInt() }
                        model!!.isChecked = false
                    } catch (_: Exception){
                    }
                }
                // Both tabs pass adminDefaultColumnPrefCourse to the adapter, not the user's own
                // preference string.
                list = selectionListResponse.data.adminDefaultColumnPrefCourse.toString()
            }else if(this.tab == 2){
                for(select in selectionListResponse.data.columnPrefCourse.split(',')){
                    try {
                        val model = selectionList.find { it.index  == select.toInt() }
                        model!!.isChecked = false
                    } catch (_: Exception){
                    }
                }
                list = selectionListResponse.data.adminDefaultColumnPrefCourse.toString()
            }
        }
        Log.e("uncheckedList", list )

        findViewById<RecyclerView>(R.id.recyclerViewSelection).adapter =
            MyTeamSelectionAdapter(this, list, selectionList, tab, this)
        findViewById<RecyclerView>(R.id.recyclerViewSelection).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<ConstraintLayout>(R.id.LayoutButton).visibility = View.VISIBLE

    }

    /**
     * Called by the adapter on each toggle; an index outside 1 to 13 matches no entry and throws
     * at !!.
     */
    override fun onButtonChecked(index: Int, isChecked: Boolean) {
        selectionList.find {
            it.index == index
        }!!.isChecked = isChecked
        Log.e("list", "size")

    }

    override fun onClick(v: View?) {
        // findViewById(...).id yields the resource id, so this compares the clicked view with the
        // two buttons; any other view falls through.
        when (v!!.id) {
            findViewById<Button>(R.id.tvFilterSubmit).id -> {
                if (isInternetAvailable(this@AllLearningCurrentLearningMyTeamActivity)) {
                    // Saving needs a connection; offline, the localized notice is shown only if
                    // labelMap holds that key.
                    saveSelection(tab)
                } else {
                    labelMap["functionality_not_available"]?.let { showMessage(it) }
                }
            }
            findViewById<Button>(R.id.tvFilterCancel).id -> {
                finish()
            }
        }
    }

    private fun saveSelection(tab: Int) {
        loadingProgressBar.showProgress()
        val hashMap = HashMap<String, String>()
        hashMap["is_mobile_app"] = "1"
        hashMap["page"] = if (tab == 1) {
            "my_passport_course"
        } else {
            "current_my_passport_course"
        }
        val list: ArrayList<Int> = ArrayList()
        val unCheckedList = StringBuilder()
        // Unchecked indices go to the server, checked ones back to the caller; e.g. with 2 and 5
        // unchecked, column_references is "2,5" and list holds the other eleven.
        selectionList.forEach {
            if (!it.isChecked) {
                unCheckedList.append(it.index).append(",")
            } else {
                list.add(it.index)
            }
        }
        // removeSuffix drops the trailing comma; with nothing unchecked the value is an empty
        // string.
        hashMap["column_references"] = unCheckedList.removeSuffix(",").toString()
        profileViewModel.saveSelectionList(hashMap).observe(this) {
            onSaveSelectionResult(list, tab, it)
        }
    }

    private fun onSaveSelectionResult(
        list: ArrayList<Int>,
        tab: Int,
        selectionListResponse: ProfileSelectionResult,
    ) {
        loadingProgressBar.hideProgress()
        // Only status "1" counts as success; result code 12 with extras list and tab is what the
        // calling screen receives, and any other status keeps this screen open with a toast.
        if (selectionListResponse.status == "1") {
            val intent = Intent(this, AllLearningCurrentLearningMyTeamActivity::class.java)
            intent.putExtra("list", list)
            intent.putExtra("tab", tab)
            setResult(12, intent)
            finish()
        } else {
            val toast = Toast.makeText(
                this@AllLearningCurrentLearningMyTeamActivity,
                "Please select fields again!!!",
                Toast.LENGTH_SHORT
            )
            toast.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_profile_selection_filter)
        setupHeader()
        setupButtons()
        // The extra key is "Tab" with a capital T; a missing extra leaves -1, which loads the
        // second page's preferences.
        tab = intent.getIntExtra("Tab", -1)
        if (tab == 1) {
            loadSelectionList(1)
        } else {
            loadSelectionList(2)
        }
    }


    /**
     * The toolbar home item acts as back before normal menu handling continues.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }


}
