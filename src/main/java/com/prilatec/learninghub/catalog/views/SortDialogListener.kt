/*
 * Handles a sort choice by resetting the fragment's filters and paging, clearing the saved search
 * params, and reloading the catalog with the current filterJson.
 */
package com.prilatec.learninghub.catalog.views

import android.view.View
import android.widget.ProgressBar
import com.prilatec.learninghub.R
import com.prilatec.learninghub.dialogs.SortingOptionDialog
import com.prilatec.learninghub.utils.SharedPreferenceUtil

class SortDialogListener : SortingOptionDialog.SortCategoryListener {
    /**
     * Must be assigned before onSortItemSelected runs; otherwise lateinit access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragment: CatalogFragment

    override fun onSortItemSelected() {
        fragment.resetFilterParams()
        fragment.resetPagination()
        fragment.dataLoaded = false
        SharedPreferenceUtil.remove("course_search_params")
        // This runs after resetPagination, so it checks the page value as left by that reset.
        if (fragment.page == 1) {
            fragment.requireView().findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
        }
        // the first parameter keeps its default value
        fragment.loadCatalogs(filterJson = fragment.filterJson)
    }
}
