/*
 * Fetches a course's sessions through ClassroomViewModel, groups them by month into expandable
 * groups and opens MyCoursesSessionDetailActivity when a session row is tapped. Control runs from
 * onViewCreated through initViewModels, readArguments and setupRecyclerView into loadSessions,
 * whose observed result goes to handleSessionsResponse and then to bindSessions or setListVisible.
 * The values readArguments copies from the fragment arguments are needed twice: to choose the
 * course id for the request, and again as extras for the detail screen. sessionParents and
 * arrSessionList are cleared and rebuilt on every non-empty bind, and the adapter is replaced each
 * time.
 */
package com.prilatec.learninghub.learningobject.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.SessionAdapter
import com.prilatec.learninghub.classroom.view.MyCoursesSessionDetailActivity
import com.prilatec.learninghub.classroom.viewmodel.ClassroomViewModel
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.SessionListDetailModel
import com.prilatec.learninghub.models.SessionListResponseModel
import com.prilatec.learninghub.models.SessionModel
import com.prilatec.learninghub.models.SessionParent
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.mycourse.Course
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.isInternetAvailable
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import org.json.JSONObject

class MyLearningSessionListFragment : Fragment() {



    /**
     * When set, detail rows with this session id are removed from the shown list, and months left
     * with no rows are dropped.
     */
    private var sessionId: String? = null
    private var courseDetails: CourseDetails? = null
    private var course: Course? = null
    /**
     * Stays empty unless the "l_path_id" argument is present; it is forwarded unchanged to the
     * detail screen.
     */
    private var lPathId: String = ""
    lateinit var labelMap: HashMap<String, String>
    /**
     * Default that is used unless a "load fragment" argument overrides it; it is passed on under
     * the same key.
     */
    private var loadFragment: String = "learning fragment"

    private lateinit var loadingProgressBar : LoadingProgressBar
    /**
     * One expandable group per month, handed to SessionAdapter; bindSessions clears and refills
     * it.
     */
    private var sessionParents: ArrayList<SessionParent> = arrayListOf()
    private lateinit var adapter: SessionAdapter
    private lateinit var classRoomViewModel: ClassroomViewModel

    private lateinit var navigationItemsViewModel: NavigationItemsViewModel

    /**
     * Typed Any but only ever assigned a Boolean argument; it reaches the detail screen as the
     * string form from toString(), like chooseDifferentStatus.
     */
    private lateinit var isReEnroll: Any
    private var courseCompletionId: String? = null
    private lateinit var chooseDifferentStatus: Any

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_learning_session_list, container, false)
    }
    /**
     * Flat list of every detail row across all month groups, rebuilt together with sessionParents.
     */
    var arrSessionList = ArrayList<SessionListDetailModel>()
    /**
     * The order matters: the view models must exist and the arguments must be read before
     * setupRecyclerView starts the request, because the course id comes from courseDetails or
     * course.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view,savedInstanceState)
        loadingProgressBar = LoadingProgressBar(requireActivity())
        labelMap = Utils.getLabelMap(activity)
        initViewModels()
        readArguments()
        setupRecyclerView()
    }

    private fun initViewModels() {
        // NewInstanceFactory.create builds a plain new instance, not one held in this fragment's
        // ViewModelStore, so a recreated fragment gets a new one.
        classRoomViewModel = ViewModelProvider.NewInstanceFactory().create(ClassroomViewModel::class.java)
        navigationItemsViewModel= ViewModelProvider.NewInstanceFactory().create(NavigationItemsViewModel::class.java)
    }

    private fun readArguments() {
        // Each key is read only when present, so a missing key leaves that field at its default or
        // uninitialised.
        if (requireArguments().get("CHOOSE_DIFFERENT_SESSION") != null) {
            chooseDifferentStatus = requireArguments().get("CHOOSE_DIFFERENT_SESSION") as Boolean
        }

        if (requireArguments().get("is_re_enroll") != null) {
            isReEnroll = requireArguments().get("is_re_enroll") as Boolean
        }

        if (requireArguments().get("course_completion_id") != null) {
            courseCompletionId = requireArguments().get("course_completion_id") as String
        }

        if (requireArguments().get("l_path_id") != null) {
            lPathId = requireArguments().get("l_path_id") as String;
        }
        if (requireArguments().get(AppConstants.COURSE_DETAIL_JSON) != null) {
            courseDetails = requireArguments().get(AppConstants.COURSE_DETAIL_JSON) as CourseDetails
        }

        if (requireArguments().get("course_model") != null) {
            course = requireArguments().get("course_model") as Course
        }

        if (requireArguments().get("session_id") != null) {
            sessionId = requireArguments().get("session_id") as String
        }
        if (requireArguments().get("load fragment") != null) {
            loadFragment = requireArguments().get("load fragment") as String
        }
    }
    private fun setupRecyclerView() {
        loadingProgressBar = LoadingProgressBar(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.sessionRecyclerView).layoutManager = LinearLayoutManager(requireActivity())
        refreshSessions()
    }

    private fun refreshSessions() {
        loadSessions()
    }

    /**
     * The course id is courseDetails' courseId when that is non-empty, otherwise course.id; for
     * example, with courseDetails null and a course whose id is "42", the body becomes
     * {"course_id":"42"}.
     */
    private fun loadSessions() {
        val body = JSONObject()
        var courseId: Any? = null
        if (courseDetails?.courseDetails?.courseId.isNullOrEmpty()) {
            courseId = course?.id
        } else {
            courseId = courseDetails?.courseDetails?.courseId
        }
        body.put("course_id", courseId)
        classRoomViewModel.getSessionsList(body)
            .observe(viewLifecycleOwner, {
                handleSessionsResponse(it)
            })
    }
    /**
     * A null or empty response hides the list rather than showing an empty one.
     */
    private fun handleSessionsResponse(response: SessionListResponseModel?) {
        if (response != null && response.list.isNotEmpty()) {
            val sessions = arrayListOf<SessionModel>()
            if (sessionId.isNullOrEmpty()) {
                sessions.addAll(response.list)
            } else {
                // Example with sessionId "A": a month holding rows [A, B] keeps only [B], and a
                // month holding only [A] is left out.
                for (s in response.list) {
                    s.sessionDetailList = s.sessionDetailList.filter { detail -> detail.sessionId != sessionId } as ArrayList<SessionListDetailModel>
                    if (s.sessionDetailList.isNotEmpty()) {
                        sessions.add(s)
                    }
                }
            }
            // If filtering emptied every month, this check fails and control falls through to hide
            // the list.
            if (sessions.isNotEmpty()) {
                bindSessions(sessions)
                setListVisible(true)
                return
            }
        }
        setListVisible(false)
    }
    private fun bindSessions(sessions: ArrayList<SessionModel>) {
        if (sessions.isNotEmpty()) {
            sessionParents.clear()
            arrSessionList.clear()
            for (session in sessions) {
                // The group title is the month name followed by the count in brackets, e.g.
                // "March(3)", and "(0)" when count is null.
                sessionParents.add(
                    SessionParent(
                        "${session.monthName}(${session.count ?: "0"})",
                        session.sessionDetailList
                    )
                )
                arrSessionList.addAll(session.sessionDetailList)
                Log.e("Session List :", arrSessionList.getOrNull(0)?.name ?: "")
            }
            // A new adapter is built on each bind, so the listeners below are registered again
            // each time.
            adapter = SessionAdapter(requireActivity(), sessionParents,  object :
                SessionAdapter.SessionAdapterListener {
                override fun onChildSessionSelected(sessionModel: SessionListDetailModel, childIndex: Int) {
                    // When offline, nothing opens; the progress bar is only hidden.
                    if (requireActivity().isInternetAvailable()) {
                        val intent = Intent(requireActivity(), MyCoursesSessionDetailActivity::class.java)
                        if (course  != null) {
                            intent.putExtra("course_model", course)
                        }
                        if(courseDetails != null){
                            intent.putExtra("course_detail_model", courseDetails)
                        }
                        intent.putExtra("course_completion_id", courseCompletionId)
                        // The Boolean flags go out as "true"/"false" strings, so the receiver must
                        // read them as strings.
                        intent.putExtra("is_re_enroll", isReEnroll.toString())
                        intent.putExtra("l_path_id", lPathId)
                        intent.putExtra("CHOOSE_DIFFERENT_SESSION", chooseDifferentStatus.toString())
                        intent.putExtra("session_id", sessionModel.sessionId)
                        intent.putExtra("load fragment", loadFragment)
                        // The request starts from the activity with request code 10, so the result
                        // is delivered to the hosting activity's onActivityResult, not to this
                        // fragment.
                        requireActivity().startActivityForResult(intent, 10)
                    } else {
                        loadingProgressBar.hideProgress()
                    }
                }

            })
            // The expanded state is copied onto the SessionParent and the whole list is redrawn,
            // so group rows can draw from isExpanded.
            adapter.setOnGroupExpandCollapseListener(object : GroupExpandCollapseListener {
                override fun onGroupCollapsed(group: ExpandableGroup<*>?) {
                    (group as SessionParent).isExpanded = false
                    adapter.notifyDataSetChanged()
                }

                override fun onGroupExpanded(group: ExpandableGroup<*>?) {
                    (group as SessionParent).isExpanded = true
                    adapter.notifyDataSetChanged()

                }
            })
            requireView().findViewById<RecyclerView>(R.id.sessionRecyclerView).adapter = adapter
            setListVisible(true)
        } else {
            setListVisible(false)
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden list takes up no layout space.
     */
    private fun setListVisible(isEnabled: Boolean) {
        requireView().findViewById<RecyclerView>(R.id.sessionRecyclerView).visibility = if(isEnabled) View.VISIBLE else  View.GONE
    }
}
