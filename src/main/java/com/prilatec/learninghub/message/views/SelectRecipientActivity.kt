/*
 * Lets the user pick message recipients from three groups held in one GetRecipients response
 * (admin and sub-admin, instructors, line managers) and hands the picked list back to the calling
 * activity. onCreate builds the views, reads any preselected recipients from the intent into
 * recipientList, then observes the view model; the first successful response is stored in
 * recipientGson and the admin tab is shown. Tab clicks copy one group from the stored response
 * into recipientEmailsList, redraw the list and restyle the three tabs. Each redraw builds a new
 * RecipientAdapter around the same recipientList, which is also what btnSelect returns.
 */
package com.prilatec.learninghub.message.views

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.RecipientAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.message.viewmodels.SelectRecipientViewModel
import com.prilatec.learninghub.models.recipients.GetRecipients
import com.prilatec.learninghub.models.recipients.PersonDetails
import com.prilatec.learninghub.utils.getBrandColor
import org.json.JSONObject

class SelectRecipientActivity : BaseActivity(), View.OnClickListener,
    SearchView.OnQueryTextListener {

    /**
     * Starts as the string array from the intent extra and is given to every adapter that
     * showRecipients builds; btnSelect sends this same instance back as the result.
     */
    var recipientList = ArrayList<String>()
    /**
     * The group shown by the current tab; text search filters this list and never replaces it, so
     * clearing the query brings the whole group back.
     */
    var recipientEmailsList = ArrayList<PersonDetails>()
    /**
     * Assigned only when a response has status true; loadListForTab checks isInitialized before
     * reading it.
     */
    lateinit var recipientGson: GetRecipients
    lateinit var mRecipientAdapter: RecipientAdapter
    lateinit var recipientViewModel: SelectRecipientViewModel
    lateinit var loadingProgressBar: LoadingProgressBar
    private var pageSize = 20
    var page = 1
    var pageLoad = true
    var unreadCount = 0
    val requestJson = JSONObject()

    var filteredModelList: ArrayList<PersonDetails> = ArrayList()

    /**
     * Shows the spinner, then observes the view model's LiveData with this activity as lifecycle
     * owner, so each emission while started reaches handleRecipients.
     */
    private fun loadRecipients(){
        loadingProgressBar.showProgress()
        recipientViewModel.getRecipientList().observe(this) {
            handleRecipients(it)
        }
    }
    /**
     * A null response or a status other than true shows the empty list and its no-records label; a
     * success selects the admin tab.
     */
    private fun handleRecipients(response: GetRecipients?){
        loadingProgressBar.hideProgress()
        if (response?.status == true) {
            recipientGson = response
            updateAdminTabStyle()
            // recipientGson must be assigned before this call, or loadListForTab takes its
            // early-return branch and shows the old list.
            loadListForTab(findViewById(R.id.tvAdmin))
        }else{
            showRecipients(ArrayList())
        }
    }

    private fun initializeViews() {
        loadingProgressBar = LoadingProgressBar(this)
        // Calling create on the factory directly builds a new view model on each onCreate instead
        // of reusing one from the ViewModelStore.
        recipientViewModel = ViewModelProvider.NewInstanceFactory()
            .create(SelectRecipientViewModel::class.java)
        setupHeader()

        // The button's background must be a GradientDrawable, or this cast throws a
        // ClassCastException.
        val btnSelectBackground = findViewById<Button>(R.id.btnSelect).background as GradientDrawable
        btnSelectBackground.setTint(getBrandColor())

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvRecipient).layoutManager = layoutManager

        // The caller must put a string array under this key, or the !! throws. With an empty
        // array, recipientList stays the empty default.
        val arrRecipients = intent.getStringArrayExtra(getString(R.string.recipient_list))!!
        if (arrRecipients.isNotEmpty()) {
            println("arrrecipientList >> ${arrRecipients[0]}.")
            // On the JVM, Kotlin's toMutableList on an array returns an ArrayList, so this cast
            // succeeds.
            recipientList = arrRecipients.toMutableList() as ArrayList<String>
        }

        findViewById<TextView>(R.id.tvInstructor).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLineManager).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAdmin).setOnClickListener(this)
        findViewById<Button>(R.id.btnSelect).setOnClickListener(this)
    }

    /**
     * Each of the three tab-style methods tints the card white, reloads the labels from labelMap
     * and gives one tab the brand fill with white text and the others a white fill with dark gray
     * text. Every background must be a GradientDrawable.
     */
    private fun updateAdminTabStyle() {
        (findViewById<ConstraintLayout>(R.id.cardViewRecipientLayout).background as GradientDrawable).setTint(
            ContextCompat.getColor(this, R.color.white))

        // Active tab: tvAdmin with brand color fill and white text
        findViewById<TextView>(R.id.tvAdmin).text = labelMap["admin"]
        (findViewById<TextView>(R.id.tvAdmin).background as GradientDrawable).setTint(getBrandColor())
        findViewById<TextView>(R.id.tvAdmin).setTextColor(ContextCompat.getColor(this, R.color.white))

        // Inactive tabs: tvInstructor, tvLineManager with white fill and dark text
        findViewById<TextView>(R.id.tvInstructor).text = labelMap["instructor"]
        (findViewById<TextView>(R.id.tvInstructor).background as GradientDrawable).setTint(ContextCompat.getColor(this@SelectRecipientActivity,R.color.white))
        findViewById<TextView>(R.id.tvInstructor).setTextColor(ContextCompat.getColor(this, R.color.amdp_dark_gray))

        findViewById<TextView>(R.id.tvLineManager).text = labelMap["line_manager"]
        (findViewById<TextView>(R.id.tvLineManager).background as GradientDrawable).setTint(ContextCompat.getColor(this@SelectRecipientActivity,R.color.white))
        findViewById<TextView>(R.id.tvLineManager).setTextColor(ContextCompat.getColor(this, R.color.amdp_dark_gray))
    }
    /**
     * Same pattern as the admin style, with the instructor tab active.
     */
    private fun updateInstructorTabStyle() {
        (findViewById<ConstraintLayout>(R.id.cardViewRecipientLayout).background as GradientDrawable).setTint(
            ContextCompat.getColor(this, R.color.white))

        // Inactive tabs
        findViewById<TextView>(R.id.tvAdmin).text = labelMap["admin"]
        (findViewById<TextView>(R.id.tvAdmin).background as GradientDrawable).setTint(ContextCompat.getColor(this@SelectRecipientActivity,R.color.white))
        findViewById<TextView>(R.id.tvAdmin).setTextColor(ContextCompat.getColor(this, R.color.amdp_dark_gray))

        // Active tab
        findViewById<TextView>(R.id.tvInstructor).text = labelMap["instructor"]
        (findViewById<TextView>(R.id.tvInstructor).background as GradientDrawable).setTint(getBrandColor())
        findViewById<TextView>(R.id.tvInstructor).setTextColor(ContextCompat.getColor(this, R.color.white))

        findViewById<TextView>(R.id.tvLineManager).text = labelMap["line_manager"]
        (findViewById<TextView>(R.id.tvLineManager).background as GradientDrawable).setTint(ContextCompat.getColor(this@SelectRecipientActivity,R.color.white))
        findViewById<TextView>(R.id.tvLineManager).setTextColor(ContextCompat.getColor(this, R.color.amdp_dark_gray))
    }

    /**
     * Same pattern again, with the line-manager tab active.
     */
    private fun updateLineManagerTabStyle() {
        (findViewById<ConstraintLayout>(R.id.cardViewRecipientLayout).background as GradientDrawable).setTint(
            ContextCompat.getColor(this, R.color.white))

        findViewById<TextView>(R.id.tvAdmin).text = labelMap["admin"]
        (findViewById<TextView>(R.id.tvAdmin).background as GradientDrawable).setTint(ContextCompat.getColor(this@SelectRecipientActivity,R.color.white))
        findViewById<TextView>(R.id.tvAdmin).setTextColor(ContextCompat.getColor(this, R.color.amdp_dark_gray))

        findViewById<TextView>(R.id.tvInstructor).text = labelMap["instructor"]
        (findViewById<TextView>(R.id.tvInstructor).background as GradientDrawable).setTint(ContextCompat.getColor(this@SelectRecipientActivity,R.color.white))
        findViewById<TextView>(R.id.tvInstructor).setTextColor(ContextCompat.getColor(this, R.color.amdp_dark_gray))

        findViewById<TextView>(R.id.tvLineManager).text = labelMap["line_manager"]
        (findViewById<TextView>(R.id.tvLineManager).background as GradientDrawable).setTint(getBrandColor())
        findViewById<TextView>(R.id.tvLineManager).setTextColor(ContextCompat.getColor(this, R.color.white))
    }

    /**
     * Compares the view by reference against each tab. If it matches none, for example null,
     * recipientEmailsList keeps its old group and is shown again. Before any response arrives, the
     * current list is shown, which at first is empty, so the no-records label appears.
     */
    private fun loadListForTab(tvSelected: TextView?) {

        if (!::recipientGson.isInitialized) {
            showRecipients(recipientEmailsList)
            return
        }
        if (tvSelected == findViewById<TextView>(R.id.tvAdmin)) {
            // The group must really be an ArrayList for this cast to succeed.
            recipientEmailsList = recipientGson.adminAndSubadmin as ArrayList<PersonDetails>
        } else if (tvSelected == findViewById<TextView>(R.id.tvInstructor)) {
            recipientEmailsList = recipientGson.instructors as ArrayList<PersonDetails>
        } else if (tvSelected == findViewById<TextView>(R.id.tvLineManager)) {
            recipientEmailsList = recipientGson.linemanager as ArrayList<PersonDetails>
        }
        showRecipients(recipientEmailsList)
    }

    /**
     * initializeViews must run before loadRecipients, because loadingProgressBar and
     * recipientViewModel are lateinit and assigned there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_select_recipient)
        initializeViews()
        loadRecipients()
    }

    private fun setupHeader() {
        findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["new_message"]
        findViewById<ImageView>(R.id.imgDiscussionForum).visibility = View.GONE
        findViewById<ImageView>(R.id.imgSelectAll).visibility = View.GONE
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgSelectAll).setOnClickListener(this)
    }

    /**
     * Builds a fresh adapter on every call rather than updating the old one. An empty list
     * detaches the adapter, so stale rows are not left on screen.
     */
    private fun showRecipients(recipients: ArrayList<PersonDetails>) {
        if (recipients.size > 0){
            findViewById<TextView>(R.id.tvNoRecipients).visibility = View.GONE
            mRecipientAdapter = RecipientAdapter(this,recipients,recipientList)
            findViewById<RecyclerView>(R.id.rvRecipient).adapter = mRecipientAdapter
            (findViewById<RecyclerView>(R.id.rvRecipient).adapter as RecipientAdapter).notifyDataSetChanged()
        }else{
            findViewById<TextView>(R.id.tvNoRecipients).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvRecipient).adapter = null
            findViewById<TextView>(R.id.tvNoRecipients).text = labelMap["no_records_found"]
        }
    }

    /**
     * Sets RESULT_CANCELED before finishing, so the caller does not receive the btnSelect result.
     */
    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        finish()
        super.onBackPressed()
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.imgBack -> onBackPressed()
            R.id.btnSelect -> {
                // At least one entry is needed. The list goes back under the same key it arrived
                // with, and the explicit component on the intent does not start
                // NewMessageActivity, because the intent is only passed to setResult.
                if (recipientList.size > 0) {
                    val intent = Intent(this, NewMessageActivity::class.java)
                    intent.putExtra(getString(R.string.recipient_list), recipientList)
                    Log.e("to list", recipientList.toString())
                    setResult(RESULT_OK, intent)
                    finish()
                } else Toast.makeText(this, labelMap["please_select_at_least_1_record"], Toast.LENGTH_SHORT).show()
            }
            // The list is loaded before the tab is restyled. Both steps run even when no response
            // has arrived yet.
            R.id.tvAdmin -> {
                loadListForTab(findViewById(R.id.tvAdmin))
                updateAdminTabStyle()
            }
            R.id.tvInstructor -> {
                loadListForTab(findViewById(R.id.tvInstructor))
                updateInstructorTabStyle()
            }
            R.id.tvLineManager -> {
                loadListForTab(findViewById(R.id.tvLineManager))
                updateLineManagerTabStyle()
            }
        }
    }


    /**
     * Returning false leaves submission to SearchView's default handling, because filtering
     * already happens on every change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    /**
     * Filters the current group case-insensitively on first name, last name, email or "first
     * last". For example, the query " Jo " becomes "jo" and matches a last name of "Jones". An
     * empty query matches everyone, because contains("") is true. A null query becomes the text
     * "null" through toString(). Returns true only when at least one row is shown.
     */
    override fun onQueryTextChange(query: String?): Boolean {

        if (recipientEmailsList.isNotEmpty()) {
            val mList = ArrayList<PersonDetails>()
            for (recipient in recipientEmailsList) {
                // This value does not depend on the loop variable, so each pass gets the same
                // text.
                val userTxt = query.toString().trim().lowercase()
                // Fields are checked in order and only as far as needed
                if (recipient.lFname!!.lowercase().trim().contains(userTxt) ||
                    recipient.lLname!!.lowercase().trim().contains(userTxt) ||
                    recipient.lMail!!.lowercase().trim().contains(userTxt) ||
                    (recipient.lFname + " " + recipient.lLname).lowercase().trim().contains(userTxt)){
                    // The combined-name check lets "anna jo" match across the space between the
                    // two names, which neither single-field check can do.
                    mList.add(recipient)
                }
            }
            // No match shows the no-records label with no adapter attached and returns false.
            if (mList.isNotEmpty()) showRecipients(mList) else {
                showRecipients(ArrayList())
                return false
            }
        }else{
            // With no group loaded, any query shows the empty state.
            showRecipients(ArrayList())
            return false
        }
        return true
    }

}
