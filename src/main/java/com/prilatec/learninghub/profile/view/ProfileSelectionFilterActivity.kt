/*
 * Lets the user choose which columns a transcript list shows, for either the course list (tab 1)
 * or the passport list (any other tab). onCreate reads the "Tab" extra and asks
 * ProfileDetailViewModel for the saved column preference. The observer builds a fixed column list,
 * unchecks the columns the server names, and shows it in a RecyclerView whose adapter reports each
 * toggle back through onButtonChecked. Submit saves the unchecked indices to the server and, on
 * status "1", returns the checked indices with result code 12. selectionList is the state these
 * steps share.
 */
package com.prilatec.learninghub.profile.view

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
import com.prilatec.learninghub.adapters.ProfileSelectionAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.listeners.CheckChangeListener
import com.prilatec.learninghub.models.profile.ProfileSelectionModel
import com.prilatec.learninghub.models.profile.ProfileSelectionResult
import com.prilatec.learninghub.profile.TranscriptDetailScreenActivity
import com.prilatec.learninghub.profile.viewmodel.ProfileDetailViewModel
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable

class ProfileSelectionFilterActivity : BaseActivity(), View.OnClickListener,CheckChangeListener{
    /**
     * Stays -1 until onCreate reads the "Tab" extra; 1 selects the course columns, and any other
     * value, including the -1 default for a missing extra, selects the passport columns.
     */
    var tab = -1
    lateinit var profileViewModel: ProfileDetailViewModel
    lateinit var loadingProgressBar: LoadingProgressBar
    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_profile_selection_filter)
        setupHeader()
        // Must run before loadSelectionList, because it sets the lateinit profileViewModel and
        // loadingProgressBar that loadSelectionList uses at once.
        setupButtons()
        tab = intent.getIntExtra("Tab",-1)
        if (tab == 1)
            loadSelectionList(1)
        else
            loadSelectionList(2)
    }

    /**
     * To setup Events for all the Buttons
     */
    private fun setupButtons() {
        // Created straight from the factory rather than through a ViewModelStore, so a fresh
        // instance is made each time the activity is created.
        profileViewModel = ViewModelProvider.NewInstanceFactory().create(ProfileDetailViewModel::class.java)
        loadingProgressBar = LoadingProgressBar(this)
        findViewById<Button>(R.id.tvFilterSubmit).text = labelMap["submit"]
        findViewById<Button>(R.id.tvFilterCancel).text = labelMap["cancel"]
        findViewById<Button>(R.id.tvFilterSubmit).background= Utils.changeColorDrawable(this,
                brandColor)
        findViewById<Button>(R.id.tvFilterCancel).background= Utils.changeColorDrawable(this,
                ContextCompat.getColor(this, R.color.colorPrimaryDark))
        findViewById<Button>(R.id.tvFilterSubmit).setOnClickListener(this)
        findViewById<Button>(R.id.tvFilterCancel).setOnClickListener(this)
    }

    /**
     * To setup Events for all the views available in Header layout
     */
    private fun setupHeader() {
        findViewById<ConstraintLayout>(R.id.layoutCommonHeader).findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["selection"]
        findViewById<ConstraintLayout>(R.id.layoutCommonHeader).findViewById<ImageView>(R.id.imgBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }
    /**
     * Only ever appended to, never cleared, so each result the observer receives adds another full
     * set of columns.
     */
    val selectionList = ArrayList<ProfileSelectionModel>()
    private fun loadSelectionList(tab:Int){
        // Hidden again inside the observer once a result arrives.
        loadingProgressBar.showProgress()
        val param = HashMap<String,String>()
        param["is_mobile_app"] = "1"
        // The load request uses the key "page_name", while submitSelection sends the same values
        // under "page".
        if (tab == 1){
            param["page_name"] = "my_passport_course"
        }else{
            param["page_name"] = "my_passports"
        }

        // Tied to this activity's lifecycle; the tab used here is the parameter, which onCreate
        // sets to match the field.
        profileViewModel.getSelectionList(param).observe(this,{
                loadingProgressBar.hideProgress()
                if (tab == 1){
                    populateCourseSelection(it,tab)
                }else
                    populateCertificateSelection(it,tab)
            })
    }
    /**
     * Builds eleven passport columns with indices 0 to 10, then unchecks the ones the server
     * stored as hidden; for example, "0,10" unchecks the certificate name and the unique
     * certificate number.
     */
    private fun populateCertificateSelection(result: ProfileSelectionResult,tab: Int) {
        selectionList.add(ProfileSelectionModel(labelMap["certificate_name"].toString(),index = 0))
        selectionList.add(ProfileSelectionModel(labelMap["learning_path_name"].toString(),index = 1))
        selectionList.add(ProfileSelectionModel(labelMap["course_name"].toString(),index = 2))
        selectionList.add(ProfileSelectionModel(labelMap["session_name"].toString(),index = 3))
        selectionList.add(ProfileSelectionModel(labelMap["credits"].toString(),index = 4))
        selectionList.add(ProfileSelectionModel(labelMap["issued_on"].toString(),index = 5))
        selectionList.add(ProfileSelectionModel(labelMap["valid_till"].toString(),index = 6))
        selectionList.add(ProfileSelectionModel(labelMap["validity_status"].toString(),index = 7))
        selectionList.add(ProfileSelectionModel(labelMap["average_score"].toString(),index = 8))
        selectionList.add(ProfileSelectionModel(labelMap["external_certificate"].toString(),index = 9))
        selectionList.add(ProfileSelectionModel(labelMap["unique_certificate_number"].toString(),index = 10))

        // An empty preference means nothing is hidden; without this check, split would yield one
        // empty entry whose toInt would throw.
        if (result.data.columnPrefCourse != ""){
            for (position in result.data.columnPrefCourse.split(',')){
                try {
                    // Server entry N unchecks the column with index N, as submitSelection saves
                    // them, e.g. "1,4" unchecks indices 1 and 4. Entries that are not integers
                    // are skipped silently.
                    selectionList.firstOrNull { objData -> objData.index == position.toInt() }?.isChecked = false
                }catch (e:Exception){

                }
                }
        }
        // This activity is passed both as the context and as the CheckChangeListener that receives
        // toggles.
        findViewById<RecyclerView>(R.id.recyclerViewSelection).adapter = ProfileSelectionAdapter(this,selectionList,tab,this)
        findViewById<RecyclerView>(R.id.recyclerViewSelection).layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        // The submit and cancel buttons are made visible only after a list has been built.
        findViewById<ConstraintLayout>(R.id.LayoutButton).visibility = View.VISIBLE
    }

    /**
     * Builds thirteen course columns with indices 1 to 13, with no index 0; submitSelection sends
     * these same numbers back to the server.
     */
    private fun populateCourseSelection(result: ProfileSelectionResult,tab: Int) {

        selectionList.add(ProfileSelectionModel(labelMap["learning_path_name"].toString(),index = 1))
        selectionList.add(ProfileSelectionModel(labelMap["course_name"].toString(),index = 2))
        selectionList.add(ProfileSelectionModel(labelMap["session_name"].toString(),index = 3))
        selectionList.add(ProfileSelectionModel(labelMap["credits"].toString(),index = 4))
        selectionList.add(ProfileSelectionModel(labelMap["average_score"].toString(),index = 5))
        selectionList.add(ProfileSelectionModel(labelMap["code"].toString(),index = 6))
        selectionList.add(ProfileSelectionModel(labelMap["category"].toString(),index = 7))
        selectionList.add(ProfileSelectionModel(labelMap["type"].toString(),index = 8))
        selectionList.add(ProfileSelectionModel(labelMap["assign_date"].toString(),index = 9))
        selectionList.add(ProfileSelectionModel(labelMap["first_access_date"].toString(),index = 10))
        selectionList.add(ProfileSelectionModel(labelMap["last_access_date"].toString(),index = 11))
        selectionList.add(ProfileSelectionModel(labelMap["completion_date"].toString(),index = 12))
        selectionList.add(ProfileSelectionModel(labelMap["status"].toString(),index = 13))
        if (result.data.columnPrefCourse != ""){
            for (position in result.data.columnPrefCourse.split(',')){
                // Unlike the passport list, there is no try here, so an entry that is not an
                // integer, such as " 3", throws NumberFormatException out of the observer.
                selectionList.firstOrNull { objData -> objData.index == position.toInt() }?.isChecked = false
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewSelection).adapter = ProfileSelectionAdapter(this,selectionList,tab,this)
        findViewById<RecyclerView>(R.id.recyclerViewSelection).layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        findViewById<ConstraintLayout>(R.id.LayoutButton).visibility = View.VISIBLE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // After onBackPressed the item is still passed on to super.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The adapter reports the model's own index field, not its list position, so the lookup is by
     * index; !! throws if no column has that index.
     */
    override fun onButtonChecked(index: Int, isChecked: Boolean) {
        selectionList.firstOrNull { objData -> objData.index == index }!!.isChecked = isChecked
        Log.e("list","size")
    }
    override fun onClick(v: View?) {
        // v!! throws on a null view; the ids are looked up afresh on each click.
        when(v!!.id){
            findViewById<Button>(R.id.tvFilterSubmit).id->{
                if(isInternetAvailable(this)){
                    submitSelection(tab)
                }else {
                    // Offline, nothing is sent; the message is shown only if the label exists.
                    labelMap["functionality_not_available"]?.let { showMessage(it) }
                }
                }
            // Finishes without calling setResult, so the caller receives the default cancelled
            // result.
            findViewById<Button>(R.id.tvFilterCancel).id -> finish()

        }

    }

    private fun submitSelection(tab: Int) {
        // Hidden in the observer whether or not the save succeeds.
        loadingProgressBar.showProgress()
        val param = HashMap<String,String>()
        val checkedIndices = ArrayList<Int>()
        param["is_mobile_app"] = "1"
        if (tab == 1){
            param["page"] = "my_passport_course"
        }else{
            param["page"] = "my_passports"
        }
        // Unchecked columns go to the server, checked ones back to the caller
        val builder = StringBuilder()
        for(s in selectionList){
            if (!s.isChecked){
                builder.append(s.index).append(",")
            }else{
                checkedIndices.add(s.index)
            }
        }
        // For example, unchecked 2 and 5 give "2,5", and all columns checked give an empty string.
        param["column_references"] = builder.removeSuffix(",").toString()
        profileViewModel.saveSelectionList(param).observe(this,{
            loadingProgressBar.hideProgress()
            if (it.status == "1"){
                // This intent is never started; it only carries the "list" and "tab" extras back
                // to the caller through setResult.
                val intent = Intent(this,TranscriptDetailScreenActivity::class.java)
                intent.putExtra("list",checkedIndices)
                intent.putExtra("tab",tab)
                setResult(12,intent)
                finish()
            }else{
                // On failure the activity stays open with the user's selection intact, so they can
                // submit again.
                Toast.makeText(this,labelMap["error_message"].toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }



}
