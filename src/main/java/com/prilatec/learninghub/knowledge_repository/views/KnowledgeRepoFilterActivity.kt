/*
 * The activity receives a knowledge repository response as JSON and a map of filter parameters
 * through its launching intent, lets the user type a name and pick a file type and an access
 * option from a FilterCourseDialog, and hands the map back as its result. onCreate parses both
 * extras, restoreFilterValues builds the pick lists and fills the fields from the map, and only
 * then are click listeners wired. Dialog picks, apply and clear all write into the one shared
 * filterParams map. Apply, clear, the header back icon, the home item and the back key all end in
 * returnResultAndFinish, which returns the map with RESULT_OK.
 */
package com.prilatec.learninghub.knowledge_repository.views

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.dialogs.FilterCourseDialog
import com.prilatec.learninghub.models.knowledgerepomodels.KnowledgeRepoResponse
import com.prilatec.learninghub.utils.getBrandColor
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson

class KnowledgeRepoFilterActivity : BaseActivity(), View.OnClickListener {

    /* Global Declaration */
    lateinit var knowledgeRepoResponse: KnowledgeRepoResponse
    /**
     * Display labels in the order populateFileTypes adds them; the dialog's position argument
     * indexes this list, so its order must match what the dialog was given.
     */
    var fileTypeNames = ArrayList<String>()
    /**
     * filterParams["access_id"] stores an index into this list, so restoring a saved value needs
     * the list in the same order and at least as long as when the index was stored.
     */
    var accessIdList = ArrayList<String>()
    /**
     * Assigned in onCreate before restoreFilterValues reads it; the keys used are course_name,
     * file_type_id and access_id.
     */
    lateinit var filterParams: HashMap<String, String>

    private fun applyFilters() {
        // Only the name is read from its field here; file type and access were already written
        // into the map by the dialog callback.
        filterParams["course_name"] =
            findViewById<TextInputEditText>(R.id.edtCourseName).text.toString()
        returnResultAndFinish()
    }

    private fun clearFilters() {
        // Keys are set to empty strings rather than removed, and restoreFilterValues treats an
        // empty value the same as a missing key.
        filterParams["course_name"] = ""
        filterParams["file_type_id"] = ""
        filterParams["access_id"] = ""
    }

    private fun displayFilterDialog(type: String) {
        val listeners = object : FilterCourseDialog.FilterDialogListener {
            override fun onFilterSelected(item: String, position: Int) {
                if (type == "file_type") {
                    findViewById<TextInputEditText>(R.id.edtCourseType).setText(fileTypeNames[position])
                    // The chosen label is turned into a lowercase id by selectFileTypeId rather
                    // than stored as shown.
                    selectFileTypeId(item)
                } else if (type == "accessed") {
                    findViewById<TextInputEditText>(R.id.edtCourseAccessedType).setText(accessIdList[position])
                    // The position is stored instead of the label: picking the third entry stores
                    // "2", which restoreFilterValues turns back into accessIdList[2].
                    filterParams["access_id"] = position.toString()
                }
            }

            private fun selectFileTypeId(item: String) {
                // A label matching none of these exact strings leaves file_type_id unchanged, so
                // the earlier choice stays in the map.
                when (item) {
                    "Video" -> filterParams["file_type_id"] = "video"
                    "URL" -> filterParams["file_type_id"] = "url"
                    "PPT" -> filterParams["file_type_id"] = "ppt"
                    "Image" -> filterParams["file_type_id"] = "image"
                    "Document" -> filterParams["file_type_id"] = "document"
                    "Excel" -> filterParams["file_type_id"] = "excel"
                    "Audio" -> filterParams["file_type_id"] = "audio"
                    "PDF" -> filterParams["file_type_id"] = "pdf"
                    "ZIP" -> filterParams["file_type_id"] = "zip"
                    "Embed Video" -> filterParams["file_type_id"] = "embed_video"
                }
            }
        }
        // Any type other than "file_type" shows the access list.
        val data = if (type == "file_type") fileTypeNames else accessIdList
        val dialog = FilterCourseDialog(this, data, type, listeners)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        val back = ColorDrawable(Color.TRANSPARENT)
        // A transparent background inset by 60 pixels on each side keeps the full-width dialog's
        // content away from the screen edges.
        val inset = InsetDrawable(back, 60)
        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()
        // The copied attributes, with width MATCH_PARENT and height WRAP_CONTENT, are assigned to
        // the window after show().
        dialog.window?.attributes = layoutParams
    }

    private fun setClickListeners() {
        findViewById<Button>(R.id.btnApply).setOnClickListener(this)
        findViewById<Button>(R.id.btnClear).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.edtCourseType).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.edtCourseAccessedType).setOnClickListener(this)
    }

    private fun populateAccessIds() {
        accessIdList.clear()
        // accessIds must be non-null or the !! throws while the screen is being built.
        knowledgeRepoResponse.accessIds!!.forEach { accessIdList.add(it) }
    }

    private fun styleButtons() {
        findViewById<Button>(R.id.btnApply).text = labelMap["apply"]
        findViewById<Button>(R.id.btnClear).text = labelMap["clear"]

        // The cast assumes the layout gives the button a GradientDrawable background; any other
        // drawable throws ClassCastException.
        val background = findViewById<Button>(R.id.btnApply).background as GradientDrawable
        background.setTint(getBrandColor())

        val clearBtnBackground = findViewById<Button>(R.id.btnClear).background as GradientDrawable
        clearBtnBackground.setTint(ContextCompat.getColor(this, R.color.btnGray))
    }

    private fun populateFileTypes() {
        fileTypeNames.clear()
        val fileTypes = knowledgeRepoResponse.fileTypes
        // Only non-empty labels are added, so positions shift: if url is empty, embedVideo becomes
        // position 1.
        if (fileTypes!!.video.length > 0)
            fileTypeNames.add(fileTypes.video)
        if (fileTypes.url.length > 0)
            fileTypeNames.add(fileTypes.url)
        if (fileTypes.embedVideo.length > 0)
            fileTypeNames.add(fileTypes.embedVideo)
        if (fileTypes.image.length > 0)
            fileTypeNames.add(fileTypes.image)
        if (fileTypes.document.length > 0)
            fileTypeNames.add(fileTypes.document)
        if (fileTypes.excel.length > 0)
            fileTypeNames.add(fileTypes.excel)
        if (fileTypes.audio.length > 0)
            fileTypeNames.add(fileTypes.audio)
        if (fileTypes.pdf.length > 0)
            fileTypeNames.add(fileTypes.pdf)
        if (fileTypes.ppt.length > 0)
            fileTypeNames.add(fileTypes.ppt)
        if (fileTypes.zip.length > 0)
            fileTypeNames.add(fileTypes.zip)
    }

    private fun returnResultAndFinish() {
        val intent = Intent()
        // The map goes back under the same key it arrived with, so the caller can pass it in again
        // on the next launch.
        intent.putExtra("KNOWLEDGE_REPO_REQUEST_PARAMS", filterParams)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun restoreFilterValues() {
        findViewById<TextInputLayout>(R.id.edtCourseNameInputLayout)
            .setBoxStrokeColor(
                ContextCompat.getColor(
                    this@KnowledgeRepoFilterActivity,
                    R.color.colorLightThemeSubTextColor
                )
            )
        findViewById<TextInputLayout>(R.id.edtCourseNameInputLayout).setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this@KnowledgeRepoFilterActivity,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )

        // The pick lists are built here, and onCreate calls this before setClickListeners, so no
        // dialog can open while the lists are still empty.
        setupHeader()
        populateFileTypes()
        populateAccessIds()
        styleButtons()
        findViewById<TextInputLayout>(R.id.edtCourseNameInputLayout).hint = "Name"
        findViewById<TextInputLayout>(R.id.edtCourseTypeInputLayout).hint = labelMap["type"]
        findViewById<TextInputLayout>(R.id.edtCourseAccessedInputLayout).hint =
            labelMap["accessed"]

        if (filterParams.containsKey("course_name")) {
            // Only a non-empty name is put into the field; otherwise the field is left empty and
            // keeps the "Name" hint.
            if (filterParams["course_name"] != "")
                findViewById<TextInputEditText>(R.id.edtCourseName).setText(filterParams["course_name"]!!)
            else
                findViewById<TextInputLayout>(R.id.edtCourseNameInputLayout).hint = "Name"
        } else
            findViewById<TextInputLayout>(R.id.edtCourseNameInputLayout).hint = "Name"
        val courseType = if (filterParams.containsKey("file_type_id")) {
            // The field shows the stored id, such as "pdf", not the dialog label; an empty or
            // missing value falls back to labelMap["type"].
            if (filterParams["file_type_id"] != "") filterParams["file_type_id"] else labelMap["type"]
        } else {
            labelMap["type"]
        }
        findViewById<TextInputEditText>(R.id.edtCourseType).setText(courseType)
        val courseAccessType = if (filterParams.containsKey("access_id")) {
            // toInt throws on a non-numeric value, and the lookup throws if the index is past the
            // end of accessIdList.
            if (filterParams["access_id"] != "") accessIdList[filterParams["access_id"]!!.toInt()] else labelMap["accessed"]
        } else {
            labelMap["accessed"]
        }
        findViewById<TextInputEditText>(R.id.edtCourseAccessedType).setText(courseAccessType)
    }

    private fun setupHeader() {
        // set header title from the label map
        findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["advanced_filter"]
        // handle back button press
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            // Goes through the overridden onBackPressed, so the header arrow also returns the map.
            this@KnowledgeRepoFilterActivity.onBackPressed()
        }
    }

    override fun onBackPressed() {
        // Every back press returns RESULT_OK with the current map, including dialog picks not yet
        // applied, but a typed name is only copied in by applyFilters.
        returnResultAndFinish()
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when {
            // Compares the clicked view with fresh lookups of each registered view; any other view
            // does nothing.
            v == findViewById<TextInputEditText>(R.id.edtCourseType) -> {
                displayFilterDialog("file_type")
            }
            v == findViewById<TextInputEditText>(R.id.edtCourseAccessedType) -> {
                displayFilterDialog("accessed")
            }
            v == findViewById<Button>(R.id.btnApply) -> {
                applyFilters()
            }
            v == findViewById<Button>(R.id.btnClear) -> {
                clearFilters()
                // Clearing also closes the screen at once, returning the emptied values.
                returnResultAndFinish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_knowledge_repo_filter)

        knowledgeRepoResponse = Gson().fromJson(
            intent.getStringExtra("KNOWLEDGE_REPO_RESPONSE"),
            KnowledgeRepoResponse::class.java
        )
        // The cast is unchecked; a missing extra makes it fail here, before anything is shown.
        filterParams = intent.getSerializableExtra("KNOWLEDGE_REPO_REQUEST_PARAMS") as HashMap<String, String>

        restoreFilterValues()
        setClickListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Every menu item is reported as handled, and only home has an effect.
        return true
    }
}
