/*
 * Runs a search screen that sends each edit of the search field, and each press of the keyboard's
 * search key, through GlobalSearchViewModel. It then shows either the returned results or a
 * no-records message. Results are written into resultList, the same list object the adapter shows,
 * so that list is cleared and refilled in place. A generation counter lets only the newest query's
 * response reach the list. initViews looks up views from the layout, so it must run after
 * setContentView.
 */
package com.prilatec.learninghub.globalsearch.views

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.GlobalSearchAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.globalsearch.viewmodel.GlobalSearchViewModel
import com.prilatec.learninghub.models.globalsearch.GlobalSearch
import com.prilatec.learninghub.models.globalsearch.GlobalSearchResult
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class GlobalSearchActivity : BaseActivity() {
    lateinit var globalSearchViewModel: GlobalSearchViewModel
    var resultList: ArrayList<GlobalSearchResult> = ArrayList()
    lateinit var progressbar: LoadingProgressBar
    lateinit var globalSearchAdapter: GlobalSearchAdapter
    /**
     * Example: typing "a" and then "ab" starts generations 1 and 2. If the reply for "a" arrives
     * after "ab" was sent, its observer sees 1 against 2 and drops it.
     */
    private var searchGeneration = 0

    private fun performSearch(text: CharSequence?) {
        val map = HashMap<String, String>()
        // A null text becomes the string "null" through Kotlin's nullable toString.
        map["search_query"] = text.toString()
        map["is_mobile_app"] = "1"
        // Each search observes a new LiveData, and earlier observers stay attached. Only the
        // response for the latest query fills the list.
        val generation = ++searchGeneration
        globalSearchViewModel.getGlobalSearchResult(map)
            .observe(this) { globalSearch ->
                if (generation == searchGeneration) {
                    handleSearchResult(globalSearch = globalSearch)
                }
            }
    }

    private fun handleSearchResult(globalSearch: GlobalSearch) {
        // The list is emptied and refilled rather than replaced because the adapter keeps a
        // reference to this exact ArrayList.
        resultList.clear()
        resultList.addAll(globalSearch.globalSearchResultList)
        showResults()
    }

    private fun initViews() {
        // The adapter receives resultList by reference, so what it shows after
        // notifyDataSetChanged is whatever handleSearchResult last put in the list.
        globalSearchAdapter = GlobalSearchAdapter(this, resultList)
        // NewInstanceFactory builds a new view model directly, without keeping it in the
        // activity's ViewModelStore, so each run of initViews creates a separate instance.
        globalSearchViewModel =
            ViewModelProvider.NewInstanceFactory().create(
                GlobalSearchViewModel::class.java
            )
        progressbar = LoadingProgressBar(this)
        findViewById<TextInputLayout>(R.id.edtGlobalSearchInputLayout).hint = labelMap["search"]
        findViewById<TextInputLayout>(R.id.edtGlobalSearchInputLayout).setBoxStrokeColor(
            ContextCompat.getColor(
                this,
                R.color.colorLightThemeSubTextColor
            )
        )
        findViewById<TextInputLayout>(R.id.edtGlobalSearchInputLayout).setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        findViewById<TextInputEditText>(R.id.edtGlobalSearch).setOnEditorActionListener { textView, i, _ ->
            handleEditorAction(actionView = textView, actionId = i)
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { view ->
            handleBackClick(view = view)
        }
        findViewById<TextInputEditText>(R.id.edtGlobalSearch).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(
                s: Editable?
            ) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int,
                before: Int, count: Int
            ) {
                // Both branches apply the same check: without a connection, the label message is
                // shown if it exists and no search starts. When online, an empty field still
                // reaches performSearch and sends an empty query.
                if (s!!.isEmpty()) {
                    if (!isInternetAvailable(this@GlobalSearchActivity)) {
                        if (labelMap["functionality_not_available"] != null) {
                            labelMap["functionality_not_available"]?.let { showMessage(it) }
                        }
                        return
                    }
                } else {
                    if (!isInternetAvailable(this@GlobalSearchActivity)) {
                        if (labelMap["functionality_not_available"] != null) {
                            labelMap["functionality_not_available"]?.let {
                                showMessage(
                                    it
                                )
                            }
                        }
                        return
                    }
                }
                globalSearchAdapter.notifyDataSetChanged()
                // Hides any earlier no-records message while the new reply is pending. showResults
                // sets the message again if the reply is empty.
                findViewById<TextView>(R.id.txtNoRecordFound).visibility = View.GONE
                // Reads the field's current text rather than s, which holds the same content at
                // this point.
                performSearch(findViewById<TextInputEditText>(R.id.edtGlobalSearch).text)
            }
        })
    }

    private fun handleEditorAction(
        actionView: TextView,
        actionId: Int
    ): Boolean {
        // Only the keyboard's search action starts a search and returns true to mark it handled.
        // Since typing already searched this text, pressing search sends it again under a new
        // generation.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch(text = actionView.text)
            return true
        }
        // Any other action returns false, so the system handles it as it normally would.
        return false
    }

    private fun handleBackClick(view: View) {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_global_search)
        initViews()
    }

    private fun showResults() {
        if (resultList.isNotEmpty()) {
            findViewById<TextView>(R.id.txtNoRecordFound).visibility = View.GONE
            // The layout manager and adapter are attached only on a non-empty result, so the
            // RecyclerView has no adapter until the first results arrive. They are then set again
            // on every later non-empty result.
            findViewById<RecyclerView>(R.id.recyclerViewGlobalSearchResult).layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.recyclerViewGlobalSearchResult).adapter = globalSearchAdapter
            globalSearchAdapter.notifyDataSetChanged()
        } else showNoRecordFound()
    }

    private fun showNoRecordFound() {
        findViewById<TextView>(R.id.txtNoRecordFound).visibility = View.VISIBLE
        // If labelMap has no such key, the TextView receives null and shows no text.
        findViewById<TextView>(R.id.txtNoRecordFound).text = labelMap["no_records_found"]
    }
}
