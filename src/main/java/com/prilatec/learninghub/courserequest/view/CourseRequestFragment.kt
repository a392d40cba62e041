/*
 * Shows course requests for the pending, approved or rejected tab and lets the user act on them
 * one at a time or in bulk. Lifecycle callbacks build the default request body; applyStatusFilter
 * then sets the request type, setupViews resets the selection state, and loadCourseRequests
 * fetches the list through CourseRequestViewModel. showRequestList turns that result into labelled
 * rows for CourseRequestAdapter, which reports row selection and menu taps back through
 * OnCourseRequestMenuClick. Those callbacks edit the shared JSON bodies requestParams,
 * approveRejectParams and courseActionParams. A popup menu submits one row, while the action
 * dialog, Go button and confirm dialog submit the selected ids, and each submit ends in
 * setupViews, which fetches the list again.
 */
package com.prilatec.learninghub.courserequest.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.CourseRequestAdapter
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.courserequest.viewmodel.CourseRequestViewModel
import com.prilatec.learninghub.dialogs.FilterCourseDialog
import com.prilatec.learninghub.listeners.OnCourseRequestMenuClick
import com.prilatec.learninghub.models.courserequest.CourseApproveRejectDetail
import com.prilatec.learninghub.models.courserequest.CourseRequest
import com.prilatec.learninghub.models.courserequest.CourseRequestChildData
import com.prilatec.learninghub.models.courserequest.CourseRequestUIMainModel
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.WebServicesHelper
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.showMessage
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.json.JSONObject

class CourseRequestFragment : Fragment(), CoroutineScope, PopupMenu.OnMenuItemClickListener,
    OnCourseRequestMenuClick, View.OnClickListener {

    private lateinit var courseRequestViewModel: CourseRequestViewModel
    /**
     * Comma-separated ids of every row loaded since the last setupViews, newest first; the
     * select-all checkbox copies it into the bulk request.
     */
    var allSelected: String = ""
    /**
     * Row models shared with CourseRequestAdapter, so clearing or appending here changes what the
     * list shows after a notify.
     */
    var courseRequestList: ArrayList<CourseRequestUIMainModel> = ArrayList()
    private lateinit var job: Job
    private lateinit var labelMap: HashMap<String, String>
    lateinit var courseApproveRejectData: CourseApproveRejectDetail
    var arrya: ArrayList<String> = ArrayList()
    /**
     * Id of the row whose popup menu was opened last; onMenuItemClick sends it as REQUEST_ID.
     */
    var request_id: String = ""
    lateinit var courseRequestData: CourseRequest
    /**
     * Body for the list fetch: REQUEST_TYPE ("0", "1" or "2" per tab), lang_id and page.
     */
    private val requestParams = JSONObject()
    /**
     * Body for a single-row action: APPROVE_REJECT plus REQUEST_ID.
     */
    private val approveRejectParams = JSONObject()
    /**
     * Body for a bulk action: REQUEST_IDS as a comma-separated string and ACTION as "approve",
     * "reject" or "delete".
     */
    private val courseActionParams = JSONObject()
    var linearLayoutManager: LinearLayoutManager? = null
    var page: Int = 1
    var pageLoad: Boolean = true
    var totalCount: Int = 0
    lateinit var courseRequestMainModel: CourseRequestUIMainModel
    private var loadingProgressBar: LoadingProgressBar? = null
    var defaultOrientation: String = ""
    /**
     * Current tab, one of "pending", "approve" or "reject"; any other value is drawn as pending by
     * updateStatusRadioButtons. It lives on the fragment, so it survives view recreation.
     */
    var optionSelected = "pending"
    private var courseRequestAdapter: CourseRequestAdapter? = null
    /**
     * Passed to each new adapter so that rows are drawn checked after select-all.
     */
    var isAllChecked: Boolean = false
    private var alertDialog: AlertDialog? = null
    private var actionMode: ActionMode? = null
    var courseStatus: String = ""
    var languageId = ""
    var profileUrl: String = ""
    var selectedStatusId: String = ""
    /**
     * Running comma-separated list of selected ids, kept in step with
     * courseActionParams[REQUEST_IDS].
     */
    var multiRequestId: String = ""
    var multiOldRequestId: String = ""
    /**
     * Label picked in the action dialog; the Go button does nothing while it is empty.
     */
    var selectedAction: String = ""
    /**
     * Items offered by the action dialog: "Select" first, then the actions that fit the current
     * tab.
     */
    private val actionOptions = ArrayList<String>()


    /**
     * Tints the radio button for optionSelected with the brand colour and the other two with
     * colorPrimaryDark, and checks only that one. Any value other than "approve" or "reject"
     * selects Pending.
     */
    private fun updateStatusRadioButtons() {
        when (optionSelected) {
            "approve" -> {
                requireView().findViewById<RadioButton>(R.id.rbPending)
                    .setButtonTintList(ColorStateList.valueOf(requireActivity().getColor(R.color.colorPrimaryDark)))
                requireView().findViewById<RadioButton>(R.id.rbAccepted)
                    .setButtonTintList(ColorStateList.valueOf(getBrandColor()))
                requireView().findViewById<RadioButton>(R.id.rbRejected)
                    .setButtonTintList(
                        ColorStateList.valueOf(
                            requireActivity().getColor(R.color.colorPrimaryDark)
                        )
                    )
                requireView().findViewById<RadioButton>(R.id.rbPending).setChecked(false)
                requireView().findViewById<RadioButton>(R.id.rbAccepted).setChecked(true)
                requireView().findViewById<RadioButton>(R.id.rbRejected).setChecked(false)
            }
            "reject" -> {
                requireView().findViewById<RadioButton>(R.id.rbPending)
                    .setButtonTintList(ColorStateList.valueOf(requireActivity().getColor(R.color.colorPrimaryDark)))
                requireView().findViewById<RadioButton>(R.id.rbAccepted)
                    .setButtonTintList(
                        ColorStateList.valueOf(
                            requireActivity().getColor(R.color.colorPrimaryDark)
                        )
                    )
                requireView().findViewById<RadioButton>(R.id.rbRejected)
                    .setButtonTintList(ColorStateList.valueOf(getBrandColor()))
                requireView().findViewById<RadioButton>(R.id.rbPending).setChecked(false)
                requireView().findViewById<RadioButton>(R.id.rbAccepted).setChecked(false)
                requireView().findViewById<RadioButton>(R.id.rbRejected).setChecked(true)
            }
            else -> {
                requireView().findViewById<RadioButton>(R.id.rbPending)
                    .setButtonTintList(ColorStateList.valueOf(getBrandColor()))
                requireView().findViewById<RadioButton>(R.id.rbAccepted)
                    .setButtonTintList(
                        ColorStateList.valueOf(
                            requireActivity().getColor(R.color.colorPrimaryDark)
                        )
                    )
                requireView().findViewById<RadioButton>(R.id.rbRejected)
                    .setButtonTintList(
                        ColorStateList.valueOf(
                            requireActivity().getColor(R.color.colorPrimaryDark)
                        )
                    )
                requireView().findViewById<RadioButton>(R.id.rbPending).setChecked(true)
                requireView().findViewById<RadioButton>(R.id.rbAccepted).setChecked(false)
                requireView().findViewById<RadioButton>(R.id.rbRejected).setChecked(false)
            }
        }
    }

    /**
     * Resets the screen for a fresh load. It clears the bulk selection, selected action and title,
     * then creates a new job, progress bar and view model and labels the radio buttons. After that
     * it wires the click listeners and starts the fetch. It runs on every tab change and after
     * every submit, so any selection is lost once an action completes.
     */
    private fun setupViews() {
        // The job is only assigned here, so coroutineContext must not be read before the first
        // setupViews.
        job = Job()
        allSelected = ""
        arrya.clear()
        multiRequestId = ""
        isAllChecked = false
        selectedAction = ""
        // Removing both keys ensures a bulk request cannot reuse ids or an action from the
        // previous list.
        courseActionParams.remove(AppConstants.REQUEST_IDS)
        courseActionParams.remove(AppConstants.ACTION)
        requireView().findViewById<TextView>(R.id.txtTitle).text = ""
        loadingProgressBar = LoadingProgressBar(requireActivity())
        courseRequestViewModel =
            ViewModelProvider.NewInstanceFactory().create(CourseRequestViewModel::class.java)

        (requireView().findViewById<Button>(R.id.btnGo).background as GradientDrawable).setTint(
            getBrandColor()
        )
        // A label missing from labelMap gives null here, which leaves the view with empty text.
        requireView().findViewById<EditText>(R.id.tvLabel).setText(labelMap["select"])
        requireView().findViewById<RadioButton>(R.id.rbPending).setText(labelMap["pending"])
        requireView().findViewById<RadioButton>(R.id.rbAccepted).setText(labelMap["approve"])
        requireView().findViewById<RadioButton>(R.id.rbRejected).setText(labelMap["rejected"])

        updateStatusRadioButtons()

        requireView().findViewById<RadioButton>(R.id.rbPending).setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.rbAccepted).setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.rbRejected).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.statusDropDownLayout)
            .setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnGo).setOnClickListener(this)
        // The fetch is asynchronous, so the checkbox reset and listener below are in place before
        // the result arrives.
        loadCourseRequests()

        requireView().findViewById<AppCompatCheckBox>(R.id.chkBoxAllSelectCourse).setChecked(false)

        requireView().findViewById<AppCompatCheckBox>(R.id.chkBoxAllSelectCourse)
            .setOnClickListener {
                val checked: Boolean =
                    requireView().findViewById<AppCompatCheckBox>(R.id.chkBoxAllSelectCourse).isChecked
                if (checked) {
                    if (courseActionParams.has(AppConstants.REQUEST_IDS)) {
                        courseActionParams.remove(AppConstants.REQUEST_IDS)
                    }
                    courseActionParams.put(AppConstants.REQUEST_IDS, allSelected)
                    multiRequestId = allSelected
                    isAllChecked = true
                } else {
                    if (courseActionParams.has(AppConstants.REQUEST_IDS)) {
                        courseActionParams.remove(AppConstants.REQUEST_IDS)
                    }
                    courseActionParams.put(AppConstants.REQUEST_IDS, "")
                    multiRequestId = ""
                    isAllChecked = false
                }

                courseRequestAdapter =
                    CourseRequestAdapter(
                        requireActivity(),
                        optionSelected,
                        courseRequestList,
                        isAllChecked,
                        this
                    )
                requireView().findViewById<RecyclerView>(R.id.recyclerViewCourseRequest)
                    .setLayoutManager(LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false))
                requireView().findViewById<RecyclerView>(R.id.recyclerViewCourseRequest).adapter =
                    courseRequestAdapter
                val recyclerAdapter: RecyclerView.Adapter<*> =
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewCourseRequest).adapter
                        ?: return@setOnClickListener
                recyclerAdapter.notifyDataSetChanged()
            }
    }

    /**
     * Appends one row per request detail to courseRequestList, then attaches a new adapter. A null
     * result adds nothing and shows the empty state. Rows are appended, not replaced, so the
     * caller must clear the list first.
     */
    private fun showRequestList(courseRequest: CourseRequest?) {
        if (courseRequest != null) {
            courseRequest.requestDetails?.forEach {
                // Each row carries label/value pairs in a fixed order. toString() turns a missing
                // label or a null value into the text "null".
                var data = ArrayList<CourseRequestChildData>()
                data.add(
                    CourseRequestChildData(
                        labelMap["first_name"].toString(),
                        it.lFname.toString()
                    )
                )
                data.add(
                    CourseRequestChildData(
                        labelMap["last_name"].toString(),
                        it.lLname.toString()
                    )
                )
                data.add(
                    CourseRequestChildData(
                        labelMap["email_address"].toString(),
                        it.lMail.toString()
                    )
                )
                data.add(
                    CourseRequestChildData(
                        labelMap["line_manager"].toString(),
                        it.lManager.toString()
                    )
                )
                data.add(
                    CourseRequestChildData(
                        labelMap["course_name"].toString(),
                        it.name.toString()
                    )
                )
                data.add(
                    CourseRequestChildData(
                        labelMap["course_type"].toString(),
                        it.courseType.toString()
                    )
                )
                data.add(
                    CourseRequestChildData(
                        labelMap["session_name"].toString(),
                        it.sessionName.toString()
                    )
                )
                data.add(
                    CourseRequestChildData(
                        labelMap["request_date_time"].toString(),
                        it.requestDate.toString()
                    )
                )
                data.add(
                    CourseRequestChildData(
                        labelMap["processed_by"].toString(),
                        it.processedBy.toString()
                    )
                )
                data.add(
                    CourseRequestChildData(
                        labelMap["processed_on"].toString(),
                        it.processedOn.toString()
                    )
                )
                data.add(
                    CourseRequestChildData(
                        labelMap["seats_available"].toString(),
                        it.seatsAvailable.toString()
                    )
                )
                courseRequestList.add(
                    CourseRequestUIMainModel(
                        it.name.toString(),
                        it.id!!,
                        data
                    )
                )
                // New ids are put in front. For example, ids 3, 7 and 9 in that order give "3",
                // then "7,3", then "9,7,3".
                allSelected = if (allSelected == "") {
                    it.id.toString()
                } else {
                    it.id.toString() + "," + allSelected
                }
            }
        }

        courseRequestAdapter =
            CourseRequestAdapter(
                requireActivity(),
                optionSelected,
                courseRequestList,
                isAllChecked,
                this
            )
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCourseRequest)
            .setLayoutManager(LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false))
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCourseRequest).adapter =
            courseRequestAdapter

        // With no rows, the header, divider and select-all box are hidden and the no-records text
        // is shown instead.
        if (courseRequestList.size == 0) {
            requireView().findViewById<View>(R.id.divider).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txtNoRecordFound).text = labelMap["no_records_found"]
            requireView().findViewById<TextView>(R.id.txtNoRecordFound).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtCourseName).setPadding(40, 40, 40, 40)
            requireView().findViewById<TextView>(R.id.txtActions).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txtCourseName).visibility = View.GONE
            requireView().findViewById<AppCompatCheckBox>(R.id.chkBoxAllSelectCourse).visibility =
                View.GONE
        } else {
            requireView().findViewById<View>(R.id.divider).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtCourseName).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtActions).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtCourseName).text = labelMap["information"]
            requireView().findViewById<TextView>(R.id.txtNoRecordFound).visibility = View.GONE
            requireView().findViewById<AppCompatCheckBox>(R.id.chkBoxAllSelectCourse).visibility =
                View.VISIBLE
        }

        // These header texts are set in both branches, so they are ready when rows appear later.
        requireView().findViewById<TextView>(R.id.txtCourseName).text = labelMap["information"]
        requireView().findViewById<TextView>(R.id.txtActions).text = labelMap["actions"]
        loadingProgressBar!!.hideProgress()
    }

    /**
     * Maps a tab to its REQUEST_TYPE code: pending to "0", approve to "1" and reject to "2".
     * Pending offers Approve and Reject as bulk actions, while the other tabs offer only Delete.
     * It then reloads through setupViews. An unknown status changes nothing.
     */
    private fun applyStatusFilter(selectedStatus: String) {
        when (selectedStatus) {
            "pending" -> {
                optionSelected = "pending"
                updateStatusRadioButtons()
                if (requestParams.has(AppConstants.REQUEST_TYPE)) {
                    requestParams.remove(AppConstants.REQUEST_TYPE)
                }
                requestParams.put(AppConstants.REQUEST_TYPE, "0")
                actionOptions.clear()
                actionOptions.add("Select")
                actionOptions.add("Approve")
                actionOptions.add("Reject")
                requireView().findViewById<TextView>(R.id.txtTitle).text = ""
                setupViews()
            }
            "approve" -> {
                optionSelected = "approve"
                updateStatusRadioButtons()
                if (requestParams.has(AppConstants.REQUEST_TYPE)) {
                    requestParams.remove(AppConstants.REQUEST_TYPE)
                }
                requestParams.put(AppConstants.REQUEST_TYPE, "1")
                actionOptions.clear()
                actionOptions.add("Select")
                actionOptions.add("Delete")
                requireView().findViewById<TextView>(R.id.txtTitle).text = ""
                setupViews()
            }
            "reject" -> {
                optionSelected = "reject"
                updateStatusRadioButtons()
                if (requestParams.has(AppConstants.REQUEST_TYPE)) {
                    requestParams.remove(AppConstants.REQUEST_TYPE)
                }
                requestParams.put(AppConstants.REQUEST_TYPE, "2")
                actionOptions.clear()
                actionOptions.add("Select")
                actionOptions.add("Delete")
                requireView().findViewById<TextView>(R.id.txtTitle).text = ""
                setupViews()
            }
        }
    }

    /**
     * Opens the action picker built from actionOptions. The chosen label is shown in txtTitle and
     * stored as selectedAction. "Reject", "Approve" and "Delete" also set the lowercase ACTION in
     * courseActionParams, while any other item, such as "Select", leaves ACTION as it was.
     */
    private fun showFilterDialog() {
        var dialog = FilterCourseDialog(requireActivity(),actionOptions, "OTHER", object : FilterCourseDialog.FilterDialogListener {
            override fun onFilterSelected(item: String, position:Int) {
                selectedStatusId = item
                Log.e("position",position.toString())
                Log.e("selectedStatusId 2",selectedStatusId.toString())
                requireView().findViewById<TextView>(R.id.txtTitle).text = item
                selectedAction = item
                when(selectedStatusId.toString()){
                    "Reject"->{
                        if (courseActionParams.has(AppConstants.ACTION)) {
                            courseActionParams.remove(AppConstants.ACTION)
                        }
                        courseActionParams.put(AppConstants.ACTION, "reject")
                    }
                    "Approve"->{
                        if (courseActionParams.has(AppConstants.ACTION)) {
                            courseActionParams.remove(AppConstants.ACTION)
                        }
                        courseActionParams.put(AppConstants.ACTION, "approve")
                    }
                    "Delete"->{
                        if (courseActionParams.has(AppConstants.ACTION)) {
                            courseActionParams.remove(AppConstants.ACTION)
                        }
                        courseActionParams.put(AppConstants.ACTION, "delete")
                    }
                }
            }
        })
        // The dialog fills the screen width and wraps its content, on a transparent background
        // inset by 60 pixels on each side.
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window?.attributes)
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val back = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(back, 60)
        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()
        // The copied layout params are applied only after show().
        dialog.window?.attributes = lp
    }

    @SuppressLint("ShowToast")
    private fun showConfirmDialog(action: String) {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(ContextThemeWrapper(activity, R.style.AppTheme))
        builder.setCancelable(false)
        when (action) {
            "Reject" -> {

                builder.setMessage("Are you sure want to reject the Course")
            }
            "Approve" -> {
                builder.setMessage("Are you sure want to approve the Course")
            }
            "Delete" -> {
                builder.setMessage("Are you sure want to delete the Course")
            }
        }

        builder.setPositiveButton(
            labelMap["ok"]
        ) { dialog, which ->
            alertDialog!!.dismiss()
            // When no action mode is active, `!!` throws here and the catch lets the submit below
            // still run.
            try {
                actionMode!!.finish()
                actionMode = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
            when (action) {
                "Reject" -> {
                    Log.e("Multi json: ", courseActionParams.toString())
                    submitMultipleCourses("reject")
                }
                "Approve" -> {
                    Log.e("Multi json: ", courseActionParams.toString())
                    submitMultipleCourses("approve")
                }
                "Delete" -> {
                    Log.e("Multi json: ", courseActionParams.toString())
                    submitMultipleCourses("delete")
                }
            }
        }

        builder.setNegativeButton(
            labelMap["cancel"]
        ) { dialog, which -> alertDialog!!.dismiss() }

        alertDialog = builder.create()
        alertDialog!!.show()
    }

    /**
     * Sends the single-row approve or reject held in approveRejectParams. It stores the response,
     * then calls setupViews to fetch the list again for the current tab.
     */
    private fun submitApproveReject() {
        loadingProgressBar!!.showProgress()
        // The lifecycle owner is the fragment view, so the callback is tied to the view's
        // lifecycle.
        courseRequestViewModel.updateCourseApproveReject(approveRejectParams)
            .observe(viewLifecycleOwner, { courseApproveRejectsData ->
                courseApproveRejectData = courseApproveRejectsData
                loadingProgressBar!!.hideProgress()
                setupViews()
            })
    }

    /**
     * Fetches the list for requestParams and hands the result to showRequestList.
     */
    private fun loadCourseRequests() {
        loadingProgressBar!!.showProgress()
        courseRequestViewModel.getCourseRequestList(requestParams)
            .observe(viewLifecycleOwner, { courseRequestsData ->
                courseRequestData = courseRequestsData
                // showRequestList appends, so the old rows are cleared first; without this, each
                // reload would duplicate the list. On the first load there is no adapter yet and
                // the list is still empty.
                if (courseRequestAdapter != null) {
                    courseRequestList.clear()
                    courseRequestAdapter!!.notifyDataSetChanged()
                }
                loadingProgressBar!!.hideProgress()
                showRequestList(courseRequestData)
            })
    }

    /**
     * Sends courseActionParams, which must already hold REQUEST_IDS and ACTION. It shows the
     * response message, then calls setupViews, which clears the selection and fetches the list
     * again.
     */
    private fun submitMultipleCourses(action: String) {
        loadingProgressBar!!.showProgress()

        courseRequestViewModel.updateMultipleCourse(courseActionParams)
            .observe(viewLifecycleOwner, { courseRequestApproveRejectsData ->
                courseApproveRejectData = courseRequestApproveRejectsData
                loadingProgressBar!!.hideProgress()
                showMessage(requireActivity(),courseApproveRejectData.message.toString())
                setupViews()
            })
    }


    /**
     * put() overwrites existing keys, so calling this again resets REQUEST_TYPE to "0" until
     * applyStatusFilter sets the code for the current tab.
     */
    fun createDefaultParameters() {
        requestParams.put(AppConstants.REQUEST_TYPE, "0")
        requestParams.put("lang_id", "1")
        requestParams.put("page", page)
    }

    /**
     * Coroutines started from this fragment run on the main thread under the job from the latest
     * setupViews.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Returns portrait for rotations of 0 and 180 degrees and landscape for 90 and 270. For
     * example, Surface.ROTATION_90 gives "SCREEN_ORIENTATION_LANDSCAPE".
     */
    fun getScreenOrientation(context: Context): String {
        val wm: WindowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val rotation: Int = wm.getDefaultDisplay().getOrientation()
        return if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180) {
            "SCREEN_ORIENTATION_LANDSCAPE"
        } else {
            "SCREEN_ORIENTATION_PORTRAIT"
        }
    }

    /**
     * The radio buttons switch tabs, the drop-down opens the action picker, and Go asks for
     * confirmation only once an action has been picked.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.rbPending -> {
                applyStatusFilter("pending")
            }
            R.id.rbAccepted -> {
                applyStatusFilter("approve")
            }
            R.id.rbRejected -> {
                applyStatusFilter("reject")
            }
            R.id.statusDropDownLayout -> {
                showFilterDialog()
            }
            R.id.btnGo -> {
                if(selectedAction.length > 0) {
                    showConfirmDialog(selectedAction)
                }
            }
        }
    }

    /**
     * Sets up networking, the progress bar, the view model and the default request body before any
     * view exists. setupViews later replaces the progress bar and view model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidNetworking.initialize(requireActivity())
        loadingProgressBar = activity?.let { LoadingProgressBar(it) }
        courseRequestViewModel =
            ViewModelProvider.NewInstanceFactory().create(CourseRequestViewModel::class.java)

        defaultOrientation = getScreenOrientation(requireActivity())
        createDefaultParameters()
    }

    /**
     * labelMap is loaded here because onViewCreated and setupViews read it, and it is lateinit.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_course_request, container, false)
        labelMap = Utils.getLabelMap(activity)
        return view
    }

    /**
     * Called by the adapter when a row's menu icon is tapped; it remembers the row and its id,
     * then offers Approve and Reject. The listener is attached after show(), which still works
     * because the menu is only tapped later.
     */
    override fun onMenuClick(data: CourseRequestUIMainModel, view: ImageView) {
        courseRequestMainModel = data
        request_id = courseRequestMainModel.id.toString()
        Log.e("Course name", request_id.toString())
        val popup = PopupMenu(requireActivity(), view)
        popup.menu.add("Approve")
        popup.menu.add("Reject")
        popup.show()

        popup.setOnMenuItemClickListener(this)
    }

    /**
     * Fills approveRejectParams from the chosen title and submits at once, with no confirmation.
     * Any other title returns false and sends nothing.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.title == "Approve") {
            if (approveRejectParams.has(AppConstants.APPROVE_REJECT)) {
                approveRejectParams.remove(AppConstants.APPROVE_REJECT)
            }
            approveRejectParams.put(AppConstants.APPROVE_REJECT, "approve")
        } else if (item.title == "Reject") {
            if (approveRejectParams.has(AppConstants.APPROVE_REJECT)) {
                approveRejectParams.remove(AppConstants.APPROVE_REJECT)
            }
            approveRejectParams.put(AppConstants.APPROVE_REJECT, "reject")
        } else {
            return false
        }
        approveRejectParams.put(AppConstants.REQUEST_ID, request_id)
        submitApproveReject()
        return true
    }

    /**
     * Adds the id to the selection. For example, selecting 4 and then 5 gives "4" and then "4,5",
     * and REQUEST_IDS is replaced with that string each time.
     */
    override fun onSelectCourse(request_id: String) {
        Log.e("request str", request_id)
        if (arrya.size >= 0) {
            arrya.add(request_id)
        }
        multiRequestId = if (multiRequestId != "") {
            "$multiRequestId,$request_id"
        } else {
            request_id
        }
        Log.e("Array str", arrya.toString())
        if (courseActionParams.has(AppConstants.REQUEST_IDS)) {
            courseActionParams.remove(AppConstants.REQUEST_IDS)
        }
        if (multiRequestId == ",") {
            multiRequestId = ""
        }
        courseActionParams.put(AppConstants.REQUEST_IDS, multiRequestId)
        Log.e("old str", multiRequestId.toString())
    }


    /**
     * Drops the id from the selection and writes the result back to REQUEST_IDS.
     */
    override fun onUnSelectCourse(request_id: String) {
        Log.e("request str", request_id)
        if (arrya.size >= 0) {
            arrya.add(request_id)
        }
        // Rebuilds the list without the unselected id. For example, "4,5,6" with 5 unselected
        // becomes "4,6". Empty entries are skipped, so an empty list stays empty.
        val requestIds: List<String> = multiRequestId.split(",")
        if (requestIds.size > 0) {
            // Rebuild the comma-separated id list without the unselected id
            var remainingIds = ""
            requestIds.forEach {
                try {
                    if (it != request_id && it != "") {
                        remainingIds = if (remainingIds == "") it else "$remainingIds,$it"
                    }
                } catch (e: Exception) {
                    Log.e("exception 377", arrya.toString())
                }
            }
            multiRequestId = remainingIds
        } else {
            Log.e("exception 384", arrya.toString())
        }
        if (courseActionParams.has(AppConstants.REQUEST_IDS)) {
            courseActionParams.remove(AppConstants.REQUEST_IDS)
        }
        // An empty list must go out as "", not as a lone ",".
        if (multiRequestId == ",") {
            multiRequestId = ""
        }
        courseActionParams.put(AppConstants.REQUEST_IDS, multiRequestId)
        Log.e("old str", multiRequestId.toString())
    }

    /**
     * Sets the host activity's header: it shows the localised title and hides the bulk icons that
     * belong to other screens. It then loads the default pending action options and applies the
     * saved tab, which triggers the first fetch.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        defaultOrientation = getScreenOrientation(requireActivity())
        languageId = SharedPreferenceUtil.readString("language_id")
        createDefaultParameters()
        // A failure while setting the header title is ignored.
        try {
            (activity as NavigationActivity).findViewById<TextView>(R.id.txtHeaderTitle).text =
                labelMap["course_requests"]
        } catch (e: Exception) {

        }

        (activity as NavigationActivity).findViewById<ImageView>(R.id.imgSelectAll).visibility =View.GONE
        (activity as NavigationActivity).findViewById<ImageView>(R.id.imgUnreadAll).visibility = View.GONE
        (activity as NavigationActivity).findViewById<ImageView>(R.id.imgReadAll).visibility = View.GONE
        (activity as NavigationActivity).findViewById<ImageView>(R.id.imgDeleteAll).visibility = View.GONE
        (activity as NavigationActivity).findViewById<TextView>(R.id.txtHeaderTitle).visibility = View.VISIBLE
        (activity as NavigationActivity).findViewById<ImageView>(R.id.imgFilterOption).visibility =View.GONE

        actionOptions.clear()
        actionOptions.add("Select")
        actionOptions.add("Approve")
        actionOptions.add("Reject")

        // optionSelected keeps its value when the view is recreated, so the user returns to the
        // last tab viewed. Its action options then replace the pending defaults set above.
        applyStatusFilter(optionSelected)
    }

}
