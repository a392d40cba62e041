/*
 * Lets the user choose which columns of a team passport report stay visible: one column set when
 * the launching intent's "Tab" extra is 1, and another for any other value. onCreate reads the tab
 * and calls loadSelectionList, and the server's response goes to setupLearningPathColumns or
 * setupCertificateColumns. Both fill the shared selectionList and bind it to the RecyclerView.
 * Toggles come back through onButtonChecked into that same list. On submit, the unchecked indexes
 * are saved to the server, and only when it answers with status "1" are the checked indexes and
 * the tab returned with result code 12 before the activity finishes.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.ProfileSelectionAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.listeners.CheckChangeListener
import com.prilatec.learninghub.models.profile.ProfileSelectionModel
import com.prilatec.learninghub.models.profile.ProfileSelectionResult
import com.prilatec.learninghub.profile.viewmodel.ProfileDetailViewModel
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable

class CertificateSelectionFilterActivity : BaseActivity(), View.OnClickListener, CheckChangeListener {
    lateinit var profileViewModel: ProfileDetailViewModel
    lateinit var loadingProgressBar: LoadingProgressBar
    /**
     * Shared column state: one setup method fills it, onButtonChecked changes it and
     * submitSelection reads it. Entries are always found by their index field, never by their
     * position in the list.
     */
    private val selectionList = ArrayList<ProfileSelectionModel>()
    /**
     * Stays -1 until onCreate reads the "Tab" extra. Only 1 selects the learning path page; every
     * other value is treated as the certificate page.
     */
    var tab = -1


    /**
     * Splits selectionList in one pass: checked indexes go into the list handed back to the
     * caller, unchecked ones into a comma-joined string. For example, if rows 2 and 5 of indexes
     * 0..10 are unchecked, column_references is "2,5" and the returned list holds the other nine
     * indexes.
     */
    private fun submitSelection(tab: Int) {
        loadingProgressBar.showProgress()
        val map = HashMap<String, String>()
        map.put("is_mobile_app", "1")
        // Tab 1 maps to "my_passport_course". Any other value, including -1, maps to
        // "my_passports".
        map.put("page", if (tab == 1) "my_passport_course" else "my_passports")
        val listStringBuilder = StringBuilder()
        val list = arrayListOf<Int>()
        for (item in selectionList) {
            if (item.isChecked)
                list.add(item.index)
            else
                listStringBuilder.append(item.index).append(",")
        }
        // The server receives the indexes of the unchecked columns
        map.put("column_references", listStringBuilder.removeSuffix(",").toString())
        // The progress bar is hidden whatever the status. For anything other than "1", the screen
        // stays open with the user's choices intact, so submit can be pressed again.
        profileViewModel.saveSelectionList(map).observe(this, { response ->
            loadingProgressBar.hideProgress()
            if (response.status == "1") {
                val intent = Intent(this, MyTeamDetailsActivity::class.java)
                intent.putExtra("list", list)
                intent.putExtra("tab", tab)
                // Result code 12, not RESULT_OK, carries the checked indexes under "list" and the
                // tab under "tab".
                setResult(12, intent)
                finish()
            } else
                Log.e("list", "size")
        })
    }


    /**
     * Uses the same page mapping as submitSelection. The tab argument, not the field, picks which
     * setup method builds the rows, and onCreate only ever passes 1 or 2.
     */
    private fun loadSelectionList(tab: Int) {
        loadingProgressBar.showProgress()
        val map = HashMap<String, String>()
        map.put("is_mobile_app", "1")
        map.put("page_name", if (tab == 1) "my_passport_course" else "my_passports")
        profileViewModel.getSelectionList(map).observe(this, { response ->
            loadingProgressBar.hideProgress()
            if (tab == 1) {
                setupLearningPathColumns(response, tab)
            } else {
                setupCertificateColumns(response, tab)
            }

        })
    }


    /**
     * Creates the lateinit profileViewModel and loadingProgressBar, so it must run before
     * loadSelectionList; onCreate keeps that order.
     */
    private fun initViews() {
        profileViewModel =
            ViewModelProvider.NewInstanceFactory().create(
                ProfileDetailViewModel::class.java
            )
        loadingProgressBar = LoadingProgressBar(this)
        findViewById<Button>(R.id.tvFilterSubmit).text = getLabelMap()["submit"]
        findViewById<Button>(R.id.tvFilterCancel).text = getLabelMap()["cancel"]
        findViewById<Button>(R.id.tvFilterSubmit).background =
            Utils.changeColorDrawable(this, brandColor)
        findViewById<Button>(R.id.tvFilterCancel).background =
            Utils.changeColorDrawable(this, ContextCompat.getColor(this, R.color.colorPrimaryDark))
        // Both buttons go to this activity's onClick, which tells them apart by view id.
        findViewById<Button>(R.id.tvFilterSubmit).setOnClickListener(this)
        findViewById<Button>(R.id.tvFilterCancel).setOnClickListener(this)

    }


    /**
     * Sets the header title from the label map, and makes the back arrow act like the system back
     * action.
     */
    private fun setupHeader() {
        findViewById<ConstraintLayout>(R.id.layoutCommonHeader).findViewById<TextView>(R.id.txtHeaderTitle).text =
            getLabelMap()["selection"]
        findViewById<ConstraintLayout>(R.id.layoutCommonHeader).findViewById<ImageView>(R.id.imgBack)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    onBackPressed()
                }
            })
    }


    /**
     * Builds eleven certificate rows with indexes 0 through 10. Only indexes listed by the server
     * are set to unchecked; the rest keep the model's own initial state.
     */
    private fun setupCertificateColumns(response: ProfileSelectionResult, tab: Int) {
        selectionList.add(ProfileSelectionModel(getLabelMap()["certificate_name"].toString(), index = 0))
        selectionList.add(ProfileSelectionModel(getLabelMap()["learning_path_name"].toString(), index = 1))
        selectionList.add(ProfileSelectionModel(getLabelMap()["course_name"].toString(), index = 2))
        selectionList.add(ProfileSelectionModel(getLabelMap()["session_name"].toString(), index = 3))
        selectionList.add(ProfileSelectionModel(getLabelMap()["credits"].toString(), index = 4))
        selectionList.add(ProfileSelectionModel(getLabelMap()["issued_on"].toString(), index = 5))
        selectionList.add(ProfileSelectionModel(getLabelMap()["valid_till"].toString(), index = 6))
        selectionList.add(ProfileSelectionModel(getLabelMap()["validity_status"].toString(), index = 7))
        selectionList.add(ProfileSelectionModel(getLabelMap()["average_score"].toString(), index = 8))
        selectionList.add(ProfileSelectionModel(getLabelMap()["external_certificate"].toString(), index = 9))
        selectionList.add(
            ProfileSelectionModel(
                getLabelMap()["unique_certificate_number"].toString(),
                index = 10
            )
        )
        // When columnPrefCourse is non-empty, this string ends up holding
        // adminDefaultColumnPrefCourse rather than the user's list. When columnPrefCourse is
        // empty, it stays "" and no row is cleared. The adapter receives whichever value results.
        var uncheckedList = ""
        if (response.data.columnPrefCourse != "") {
            uncheckedList = response.data.columnPrefCourse
            // For example, "3,7" clears the session_name and validity_status rows. A piece that
            // fails to parse, or matches no row, throws inside the inner try and is skipped, so
            // the remaining pieces are still applied.
            val uncheckedArr = uncheckedList.split(',')
            uncheckedList = response.data.adminDefaultColumnPrefCourse.toString()
            try {
                for (data in uncheckedArr) {
                    try {
                        val model = selectionList.find { it.index == Integer.parseInt(data) }
                        model!!.isChecked = false
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {
            }
        }

        Log.e("uncheckedList", uncheckedList)
        // This page binds MyTeamSelectionAdapter, which also receives the string above, while the
        // learning path page binds ProfileSelectionAdapter.
        findViewById<RecyclerView>(R.id.recyclerViewSelection).adapter = MyTeamSelectionAdapter(
            this, uncheckedList, selectionList, tab,
            this
        )
        findViewById<RecyclerView>(R.id.recyclerViewSelection).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The button bar is made visible only here, after the rows exist.
        findViewById<ConstraintLayout>(R.id.LayoutButton).visibility = View.VISIBLE
    }

    /**
     * Builds thirteen learning path rows with indexes 1 through 13, so there is no index 0. The
     * same number means different columns on the two pages: 5 is issued_on on the certificate page
     * but average_score here. Saved preferences therefore only make sense together with the page
     * value sent to the server.
     */
    private fun setupLearningPathColumns(response: ProfileSelectionResult, tab: Int) {
        selectionList.add(ProfileSelectionModel(getLabelMap()["learning_path_name"].toString(), index = 1))
        selectionList.add(ProfileSelectionModel(getLabelMap()["course_name"].toString(), index = 2))
        selectionList.add(ProfileSelectionModel(getLabelMap()["session_name"].toString(), index = 3))
        selectionList.add(ProfileSelectionModel(getLabelMap()["credits"].toString(), index = 4))
        selectionList.add(ProfileSelectionModel(getLabelMap()["average_score"].toString(), index = 5))
        selectionList.add(ProfileSelectionModel(getLabelMap()["code"].toString(), index = 6))
        selectionList.add(ProfileSelectionModel(getLabelMap()["category"].toString(), index = 7))
        selectionList.add(ProfileSelectionModel(getLabelMap()["type"].toString(), index = 8))
        selectionList.add(ProfileSelectionModel(getLabelMap()["assign_date"].toString(), index = 9))
        selectionList.add(ProfileSelectionModel(getLabelMap()["first_access_date"].toString(), index = 10))
        selectionList.add(ProfileSelectionModel(getLabelMap()["last_access_date"].toString(), index = 11))
        selectionList.add(ProfileSelectionModel(getLabelMap()["completion_date"].toString(), index = 12))
        selectionList.add(ProfileSelectionModel(getLabelMap()["status"].toString(), index = 13))

        // Column references from the server are the row indexes, as submitSelection saves them
        val uncheckedArr = response.data.columnPrefCourse.split(',')
        for (data in uncheckedArr) {
            // An empty preference splits into [""], and that empty piece is skipped here, so
            // nothing is cleared.
            if (data.isEmpty()) continue
            // Server values match the row indexes, so "2" clears index 2, course_name.
            val updatedModel = selectionList.find { it.index == Integer.parseInt(data) }
            // An index that matches no row is ignored through the safe call.
            updatedModel?.isChecked = false
        }

        findViewById<RecyclerView>(R.id.recyclerViewSelection).adapter =
            ProfileSelectionAdapter(this, selectionList, tab, this)
        findViewById<RecyclerView>(R.id.recyclerViewSelection).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<ConstraintLayout>(R.id.LayoutButton).visibility = View.VISIBLE
    }


    /**
     * Returns the live list itself, not a copy, so callers see and change the same entries that
     * submitSelection sends.
     */
    fun getSelectionList(): ArrayList<ProfileSelectionModel> {
        return selectionList
    }


    /**
     * Called on each toggle and looks the row up by index, so row order does not matter. The !!
     * throws if the index is not in selectionList.
     */
    override fun onButtonChecked(index: Int, isChecked: Boolean) {
        selectionList.find { it.index == index }!!.isChecked = isChecked
        Log.e("list", "size")
    }


    /**
     * Compares the clicked id with ids looked up from the layout. When offline, submit is refused,
     * and the "functionality_not_available" label is shown only if it exists.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            findViewById<Button>(R.id.tvFilterSubmit).id -> {
                if (isInternetAvailable(this))
                    // Passes the field, which may still be -1; that value maps to "my_passports",
                    // the same page that was loaded.
                    submitSelection(tab = tab)
                else
                getLabelMap()["functionality_not_available"]?.let {
                    showMessage(it)
                }
            }

            findViewById<Button>(R.id.tvFilterCancel).id -> {
                finish()
            }


        }
    }


    /**
     * The home item triggers back navigation and then still falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_profile_selection_filter)
        setupHeader()
        initViews()
        // Read after initViews and before loading. A missing extra gives -1, which loads tab 2
        // while the field keeps -1.
        tab = intent.getIntExtra("Tab", -1)
        if (tab == 1) {
            loadSelectionList(1)
        } else {
            loadSelectionList(2)
        }
    }
}
