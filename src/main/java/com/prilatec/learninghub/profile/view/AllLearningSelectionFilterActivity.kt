package com.prilatec.learninghub.profile.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.AllLearningSelectionAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.listeners.CheckChangeListener
import com.prilatec.learninghub.models.profile.ProfileSelectionModel
import com.prilatec.learninghub.models.profile.ProfileSelectionResult
import com.prilatec.learninghub.profile.viewmodel.ProfileDetailViewModel
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable

class AllLearningSelectionFilterActivity : BaseActivity(), View.OnClickListener,
    CheckChangeListener {

    var tab = -1
    lateinit var profileViewModel: ProfileDetailViewModel

    val selectionList = ArrayList<ProfileSelectionModel>()
    lateinit var loadingProgressBar: LoadingProgressBar

    /**
     * Method to handle the submission of course selection preferences based on the selected tab.
     *
     * This function sends the unchecked column indices through the view model and, on success,
     * returns the checked column indices to the calling activity.
     *
     * @param selectedTab The tab from which the selection is being submitted.
     */
    private fun submitSelection(selectedTab: Int) {
        loadingProgressBar.showProgress()
        val map = HashMap<String, String>()
        map["is_mobile_app"] = "1"
        // The save request uses the key "page", while the load request uses "page_name".
        map["page"] = if (selectedTab == 1) {
            "my_passport_course"
        } else {
            "current_my_passport_course"
        }
        val list = ArrayList<Int>()
        val builder = StringBuilder()
        for (item in selectionList) {
            if (item.isChecked) {
                list.add(item.index)
            } else {
                builder.append(item.index)
                builder.append(",")
            }
        }
        // The server gets the unchecked (hidden) indices, not the checked ones. With 3 and 5
        // unchecked this is "3,5", and the trailing comma is dropped. If every item is checked,
        // the value is an empty string.
        map["column_references"] = (builder.toString()).removeSuffix(",")

        // observe(this) registers a new observer on each submit. The progress bar is hidden for
        // both success and failure.
        profileViewModel.saveSelectionList(map).observe(this) { result ->
            loadingProgressBar.hideProgress()
            // Success is the string "1". Any other status keeps the screen open with the current
            // selection.
            if (result.status == "1") {
                val intent = Intent(this, AllLearningCurrentLearningActivity::class.java)
                intent.putExtra("list", list)
                intent.putExtra("tab", selectedTab)
                // Only the extras and result code 12 reach the caller's result handler, so the
                // caller must match this code. "list" holds the checked indices, the opposite of
                // what was sent to the server.
                setResult(12, intent)
                finish()
            } else {
                Log.e("", "Nothing Selected")
            }
        }
    }

    /**
     * Method to load the course selection list.
     *
     * This function requests the column preferences for the given tab through the view model.
     * The result is used to populate the selection list UI.
     *
     * @param selectedTab The tab for which the selection list is being loaded.
     */
    private fun loadSelectionList(selectedTab: Int) {
        loadingProgressBar.showProgress()
        val map = HashMap<String, String>()
        map["is_mobile_app"] = "1"
        map["page_name"] = if (selectedTab == 1) {
            "my_passport_course"
        } else {
            "current_my_passport_course"
        }

        profileViewModel.getSelectionList(map).observe(this) { result ->
            loadingProgressBar.hideProgress()
            populateSelectionList(result, selectedTab)
        }
    }

    /**
     * Method to initialize the ViewModel and UI components of the activity.
     *
     * This function sets up the ProfileDetailViewModel, initializes the loading progress bar,
     * sets button labels and background colors, and registers click listeners for the
     * submit and cancel buttons.
     */
    private fun initViews() {
        profileViewModel =
            ViewModelProvider.NewInstanceFactory().create(ProfileDetailViewModel::class.java)
        loadingProgressBar = LoadingProgressBar(this)
        findViewById<Button>(R.id.tvFilterSubmit).text = labelMap["submit"]
        findViewById<Button>(R.id.tvFilterCancel).text = labelMap["cancel"]
        findViewById<Button>(R.id.tvFilterSubmit).background =
            Utils.changeColorDrawable(this, getBrandColor())
        val primaryColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        findViewById<Button>(R.id.tvFilterCancel).background =
            Utils.changeColorDrawable(this, primaryColor)
        findViewById<Button>(R.id.tvFilterSubmit).setOnClickListener(this)
        findViewById<Button>(R.id.tvFilterCancel).setOnClickListener(this)
    }

    /**
     * Method to set up the header section of the activity.
     *
     * This function sets the header title and the back button behavior.
     */
    private fun setupHeader() {
        findViewById<ConstraintLayout>(R.id.layoutCommonHeader).findViewById<TextView>(R.id.txtHeaderTitle).text =
            labelMap["selection"]
        findViewById<ConstraintLayout>(R.id.layoutCommonHeader).findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Method to populate the selection list with available course parameters based on the selected tab.
     *
     * This function prepares the list of selectable course fields (e.g., course name, credits, status)
     * and unchecks the items listed in the `columnPrefCourse` field. It then sets up the
     * RecyclerView adapter to display the list to the user.
     *
     * @param result The response object containing course preferences.
     * @param tabSelected The currently selected tab.
     */
    private fun populateSelectionList(result: ProfileSelectionResult, tabSelected: Int) {
        // Items are appended without clearing, so each call adds another 13 rows. Indices 1–13 are
        // the column numbers exchanged with the server in both directions.
        selectionList.add(ProfileSelectionModel(labelMap["learning_path_name"].toString(), index = 1))
        selectionList.add(ProfileSelectionModel(labelMap["course_name"].toString(), index = 2))
        selectionList.add(ProfileSelectionModel(labelMap["session_name"].toString(), index = 3))
        selectionList.add(ProfileSelectionModel(labelMap["credits"].toString(), index = 4))
        selectionList.add(ProfileSelectionModel(labelMap["average_score"].toString(), index = 5))
        selectionList.add(ProfileSelectionModel(labelMap["code"].toString(), index = 6))
        selectionList.add(ProfileSelectionModel(labelMap["category"].toString(), index = 7))
        selectionList.add(ProfileSelectionModel(labelMap["type"].toString(), index = 8))
        selectionList.add(ProfileSelectionModel(labelMap["assign_date"].toString(), index = 9))
        selectionList.add(ProfileSelectionModel(labelMap["first_access_date"].toString(), index = 10))
        selectionList.add(ProfileSelectionModel(labelMap["last_access_date"].toString(), index = 11))
        selectionList.add(
            ProfileSelectionModel(
                labelMap["completion_date"].toString(),
                index = 12
            )
        )
        selectionList.add(ProfileSelectionModel(labelMap["status"].toString(), index = 13))

        // The empty check is needed because "".split(',') yields [""], and toInt() would throw on
        // it. Entries must be plain integers with no spaces; " 5".toInt() throws
        // NumberFormatException.
        if (result.data.columnPrefCourse != "") {
            // This branches on the `tab` field, not on tabSelected. With no "Tab" extra, tab stays
            // -1, so no stored preference is applied even though the tab-2 list was loaded.
            if (tab == 1) {
                result.data.columnPrefCourse.split(',').forEach {
                    // On tab 1, index 1 is never unchecked, even if the server lists it.
                    if (it.toInt() != 1) {
                        selectionList.find { sel -> sel.index == it.toInt() }?.isChecked = false
                    }
                }
            } else if (tab == 2) {
                result.data.columnPrefCourse.split(',').forEach {
                    // On tab 2, indices 1–4 are never unchecked, whatever the server returns.
                    if (it.toInt() != 1 && it.toInt() != 2 && it.toInt() != 3 && it.toInt() != 4) {
                        selectionList.find { sel -> sel.index == it.toInt() }?.isChecked = false
                    }
                }
            }

        }
        findViewById<RecyclerView>(R.id.recyclerViewSelection).adapter =
            AllLearningSelectionAdapter(this, selectionList, tabSelected, this)
        findViewById<RecyclerView>(R.id.recyclerViewSelection).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<ConstraintLayout>(R.id.LayoutButton).visibility = View.VISIBLE
    }

    /**
     * Callback method triggered when a checkbox is toggled in the selection list.
     *
     * This function updates the `isChecked` status of the selection item corresponding to the given index.
     *
     * @param index The index of the selection item that was clicked.
     * @param isChecked The new checked state of the item (true = selected, false = unselected).
     */
    override fun onButtonChecked(index: Int, isChecked: Boolean) {
        // This throws if the adapter reports an index outside 1–13, because the lookup must find
        // an item.
        selectionList.find { i -> i.index == index }!!.isChecked = isChecked
        Log.e("list", "size")
    }

    /**
     * Click listener for handling submit and cancel button actions in the selection filter screen.
     *
     * - If the submit button is clicked:
     *     - Checks for internet connectivity.
     *     - Calls `submitSelection(tab)` if connected.
     *     - Shows a message if not connected.
     * - If the cancel button is clicked:
     *     - Closes the current activity.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {
        // A null view throws here. Ids are compared against the two buttons, and any other view is
        // ignored.
        when (v!!.id) {
            findViewById<Button>(R.id.tvFilterSubmit).id -> {
                if (isInternetAvailable(this)) {
                    submitSelection(tab)
                } else {
                    labelMap["functionality_not_available"]?.let { showMessage(it) }
                }
            }

            findViewById<Button>(R.id.tvFilterCancel).id -> {
                finish()
            }
        }
    }

    /**
     * Called when the activity is created.
     * Initializes the activity layout, sets up the header and UI components,
     * retrieves the selected tab from the intent, and loads the appropriate selection list.
     *
     * @param savedInstanceState Bundle containing the saved state of the activity, or null if none.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_profile_selection_filter)
        setupHeader()
        // initViews must run before loadSelectionList. Otherwise profileViewModel and
        // loadingProgressBar are uninitialised lateinit properties and access throws.
        initViews()
        // A missing or unknown "Tab" value falls through to tab 2 for loading, and the submit then
        // uses "current_my_passport_course".
        tab = intent.getIntExtra("Tab", -1)
        if (tab == 1) {
            loadSelectionList(1)
        } else {
            loadSelectionList(2)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
