/*
 * Fragment that lists a course's modules from its arguments and sends their actions elsewhere.
 * onViewCreated reads the module list and course details from the arguments and binds them to a
 * vertical RecyclerView adapter. A launch tap goes to the hosting LearningObjectActivity, and an
 * info tap opens a dialog. The dialog and launch paths read the lateinit course details, so they
 * depend on onViewCreated having run first. The two public date helpers compare the current time
 * with "to" and "from" bound strings, treating the "n_a" label as a missing bound.
 */
package com.prilatec.learninghub.learningobject.view

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.LearningObjectDetailListAdapter
import com.prilatec.learninghub.commonactivities.WebAssessmentActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.AssetsInfoDialog
import com.prilatec.learninghub.dialogs.ClassroomSessionAssetsInfoDialog
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import droidninja.filepicker.fragments.BaseFragment
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class LearningObjectListingFragment : BaseFragment() {
    lateinit var type: String
    private lateinit var courseDetailsViewModel: CourseDetailsViewModel
    lateinit var assetList: ArrayList<ModulesDetail>
    lateinit var courseDetailsGson: CourseDetails
    /**
     * The map is read once when the fragment is constructed. It supplies the adapter's labels and
     * the sentinel strings that the date checks compare against.
     */
    val labelMap = Utils.getLabelMap(activity)
    var fromUpcoming: Boolean = false
    private var version: String = "1.2"
    private lateinit var loadingProgressBar: LoadingProgressBar


    /**
     * Starts the web assessment screen with the link and the module id. It also passes the course,
     * completion and user ids from the course details, and throws if those details are null.
     */
    private fun launchWebAssessment(link: String, moduleId: String) {
        val mIntent = Intent(activity, WebAssessmentActivity::class.java)
        mIntent.putExtra(getString(R.string.link), link)
        mIntent.putExtra(getString(R.string.link), link)
        mIntent.putExtra(getString(R.string.courseId), courseDetailsGson.courseDetails!!.courseId)
        mIntent.putExtra(getString(R.string.completionId), courseDetailsGson.courseDetails!!.courseCompletionId)
        mIntent.putExtra(getString(R.string.moduleId), moduleId)
        mIntent.putExtra(getString(R.string.userId), courseDetailsGson.courseDetails!!.userId)
        startActivity(mIntent)
        // Replaces the default transition with no enter animation and a slide-out exit animation.
        requireActivity().overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    private fun showAssetsInfoDialog(moduleDetail: ModulesDetail) {
        //classroom displays session info else its normal
        if (moduleDetail.moduleId == "0" && courseDetailsGson.sessionDetails != null) {
            ClassroomSessionAssetsInfoDialog(
                    requireActivity(),
                    courseDetailsGson.sessionDetails!!,
                    moduleDetail,
                    courseDetailsGson.courseDetails
            ).show()
        } else {
            val mAssetsInfoDialog: AssetsInfoDialog = AssetsInfoDialog(
                    requireActivity(),
                    moduleDetail,
                    object : AssetsInfoDialog.AssetsInfoDialogListener {
                        override fun onAssetAnswerClickListener() {
                            // The answer sheet URL is built from the stored "base_url" preference
                            // plus a fixed API path.
                            launchWebAssessment(
                                    SharedPreferenceUtil.readString(
                                            "base_url"
                                    ) + "/api/my_courses/launch_answersheet",
                                    moduleDetail.moduleId!!

                            )
                        }
                    }
            )
            // The window attributes are copied so the dialog keeps its other settings while
            // becoming full width with wrapped height.
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(mAssetsInfoDialog.window?.attributes)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            // InsetDrawable applies the 60-pixel transparent inset to all four sides. This leaves
            // a margin around the full-width dialog.
            mAssetsInfoDialog.window!!.setBackgroundDrawable(
                    InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
            )
            mAssetsInfoDialog.show()
            // The widened attributes are applied after show(), once the dialog's window has been
            // set up.
            mAssetsInfoDialog.window?.attributes = lp
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
                R.layout.fragment_learning_object_listing_layout,
                container,
                false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        courseDetailsViewModel = ViewModelProvider.NewInstanceFactory().create(CourseDetailsViewModel::class.java)
        loadingProgressBar = LoadingProgressBar(requireActivity())
        // The unchecked casts throw if the argument is missing or has a different type. The caller
        // must therefore supply the module list, course details and from-upcoming flag.
        assetList = requireArguments().get(AppConstants.ASSET_LIST) as ArrayList<ModulesDetail>
        try {
            courseDetailsGson =
                    requireArguments().get(AppConstants.COURSE_DETAIL_JSON) as CourseDetails
        } catch (e: Exception) {
            courseDetailsGson =
                    requireArguments().get(AppConstants.COURSE_DETAIL_JSON) as CourseDetails
        }
        fromUpcoming = requireArguments().get(getString(R.string.from_upcoming)) as Boolean
        // If the course details or their type are null, the type defaults to "0".
        type = courseDetailsGson.courseDetails?.type ?: "0"
        val linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.recyclerViewLearningObjectListing).layoutManager =
                linearLayoutManager
        view.findViewById<RecyclerView>(R.id.recyclerViewLearningObjectListing).adapter =
                LearningObjectDetailListAdapter(
                        requireActivity(),
                        labelMap,
                        fromUpcoming,
                        courseDetailsGson,
                        type,
                        assetList,
                        object : LearningObjectDetailListAdapter.LearningObjectAdapterListener {
                            override fun launchAsset(moduleDetail: ModulesDetail, position: Int) {
                                if (moduleDetail.moduleId == "0" && courseDetailsGson.sessionDetails != null) {
                                    val data = courseDetailsGson.sessionDetails!!.sessionId
                                }
                                (activity as LearningObjectActivity).launchLearningObject(
                                        moduleDetail,
                                        position
                                )
                            }

                            override fun showAssestsInfoPopUp(moduleDetail: ModulesDetail) {
                                showAssetsInfoDialog(moduleDetail)
                            }

                        },
                        courseDetailsGson.lpCoursePreRequisite
                )
    }

    /**
     * Returns whether the current time falls inside the window given by the bound strings, which
     * must use the format "yyyy-MM-dd HH:mm:ss". Both "n_a" and "na" count as a missing bound.
     */
    fun validateDate(toDate: String, fromDate: String): Boolean {
        val calendar = Calendar.getInstance()
        val currentDate = calendar.time
        Log.d("Current date ", currentDate.toString())
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Formatting and reparsing the current time drops its milliseconds, so the comparisons
        // work at second precision.
        val formattedDate: String = sdf.format(currentDate)
        val newDate: Date? = sdf.parse(formattedDate)
        val log =
                "label n_a date is " + labelMap["n_a"] + " and date is to date " + toDate + " >> from date " + fromDate
        println(log)
        // With both bounds present, the current time must be strictly after "from" and strictly
        // before "to", so a time equal to either bound gives false. A bound string that does not
        // match the format makes parse throw.
        return if (toDate != labelMap["n_a"] && toDate != labelMap["na"] && (fromDate != labelMap["n_a"] && fromDate != labelMap["na"])) {
            if (newDate == null || !newDate.before(sdf.parse(toDate)) || !newDate.after(sdf.parse(fromDate))) {
                false
            } else {
                true
            }
        } else if (toDate != labelMap["n_a"] && toDate != labelMap["na"]) {
            // With only "to" present, the result is true when the current time is before it. For
            // example, with "from" set to "n_a" and "to" one hour ahead, the result is true.
            !(newDate == null || !newDate.before(sdf.parse(toDate)))
        } else if (fromDate != labelMap["n_a"] && fromDate != labelMap["na"]) {
            // With only "from" present, the result is true when the current time is after it.
            !(newDate == null || !newDate.after(sdf.parse(fromDate)))
        } else toDate == labelMap["n_a"] && fromDate == labelMap["n_a"]
    }


    /*Method for Date comparison with format format*/
    fun validateDateWithFormat(toDate: String, fromDate: String): Boolean {
        val calendar = Calendar.getInstance()
        val currentDate = calendar.time
        var convertedDate: Date? = null
        val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val formattedDate: String = sdf.format(currentDate)

        // The pattern is the date format from preferences, with "yyyy-MM-dd" passed as the
        // default, plus the time of day. Both bound strings must match this pattern.
        val formatter = SharedPreferenceUtil.getDateFormat("yyyy-MM-dd") + " HH:mm:ss"
        val dateFormat = SimpleDateFormat(formatter)
        val dateUtilFormat = dateFormat.format(currentDate)

        val dateFormat1 = SimpleDateFormat(formatter)
        val dateUtil: Date? = sdf.parse(formattedDate)
        if (dateUtil != null) {
            // The current time is passed through the preference pattern, so any detail that
            // pattern leaves out is dropped before comparing.
            convertedDate = dateFormat1.parse(dateFormat1.format(dateUtil))

            // Only "n_a" counts as a missing bound here. Any other string, including "na", is
            // parsed as a date. Both checks are strict, as in validateDate.
            return if (toDate != labelMap["n_a"] && fromDate != labelMap["n_a"]) {
                convertedDate != null && convertedDate.before(dateFormat1.parse(toDate)) && convertedDate.after(dateFormat1.parse(fromDate))
            } else if (toDate != labelMap["n_a"]) {
                convertedDate?.before(dateFormat1.parse(toDate)) ?: false
            } else if (fromDate != labelMap["n_a"]) {
                convertedDate != null && convertedDate.after(dateFormat1.parse(fromDate))
            } else toDate == labelMap["n_a"] && fromDate == labelMap["n_a"]
        }
        // This is reached only when reparsing the current time yields null.
        return false
    }

}
