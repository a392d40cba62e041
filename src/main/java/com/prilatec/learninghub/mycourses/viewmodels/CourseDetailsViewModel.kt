/*
 * Builds request parameters for the course details screen and hands each request to the shared
 * CourseDetailsRepository instance, returning the LiveData that the repository gives back. Every
 * method reads the base URL from SharedPreferenceUtil at call time, and most also read the
 * language id there, so they use whatever values are stored when the call is made. Depending on
 * the method, parameters go out either as a String map or as a JSONObject body. saveApiRequest
 * works only on local storage: it stores an unenroll request through RealmDb and then removes the
 * course from the cached upcoming-course list. Apart from being a ViewModel, the class keeps no
 * state of its own.
 */
package com.prilatec.learninghub.mycourses.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.prilatec.learninghub.application.AbaraApp

import com.prilatec.learninghub.models.SliderConverter
import com.prilatec.learninghub.models.Status
import com.prilatec.learninghub.models.VideoBookmarkModel
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.coursedetails.AddNote
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.CourseRating
import com.prilatec.learninghub.models.coursedetails.UnEnroll
import com.prilatec.learninghub.models.lauchassests.LaunchAssets
import com.prilatec.learninghub.models.limitlesscertificate.Response
import com.prilatec.learninghub.models.recommendations.RecommendationDetails
import com.prilatec.learninghub.models.upcommingcourse.Course
import com.prilatec.learninghub.models.upcommingcourse.UpCommingCourse
import com.prilatec.learninghub.mycourses.repository.CourseDetailsRepository
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.gson.Gson

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

class CourseDetailsViewModel() : ViewModel() {

    // Holds the connection state at the time it is read; the screen reads it on every start.
    val isConnected: LiveData<Boolean>
        get() = MutableLiveData(isInternetAvailable(AbaraApp.instance))

    /**
     * Requests one course's details. lPathId is optional, and the l_path_id key is added only when
     * it is not empty, so the default "" leaves that key out of the map.
     */
    fun getCourseDetails(courseId: String, lPathId: String = ""): LiveData<CourseDetails> {
        val params = HashMap<String, String>()
        params["course_id"] = courseId
        // folder_id is always sent as "0" from here.
        params["folder_id"] = 0.toString()
        // The !! throws a NullPointerException if readString gives back null, so a device_id must
        // already be stored before details are requested.
        params["device_id"] = SharedPreferenceUtil.readString("device_id")!!

        if (lPathId != "") {
            params["l_path_id"] = lPathId
        }
        params["lang_id"] = SharedPreferenceUtil.readString("language_id")!!
        return CourseDetailsRepository.getInstance().getCourseDetails(
            SharedPreferenceUtil.getBaseUrl(), params
        )
    }

    /**
     * Requests recommended courses, paged by set_current_page with course_count per page. Both
     * values are sent as the given strings, with no parsing or range check. This map uses the key
     * courseId, not the course_id used by the other requests.
     */
    fun getRecommendationsList(
        courseId: String,
        keyword: String,
        course_count: String,
        set_current_page: String,
        lPathId: String = ""
    ): LiveData<RecommendationDetails> {
        val params = HashMap<String, String>()
        params["courseId"] = courseId
        params["keywords"] = keyword
        params["courses_count"] = course_count
        params["set_current_page"] = set_current_page
        params["device_id"] = SharedPreferenceUtil.readString("device_id")!!
        if (lPathId != "") {
            params["l_path_id"] = lPathId
        }
        params["lang_id"] = SharedPreferenceUtil.readString("language_id")!!
        return CourseDetailsRepository.getInstance().getRecommendationsList(
            SharedPreferenceUtil.getBaseUrl(), params
        )
    }




    /**
     * The caller's JSON body is passed through unchanged; nothing, not even lang_id, is added
     * here.
     */
    fun viewCertificate(body: JSONObject): LiveData<Response> {
        return CourseDetailsRepository.getInstance()
            .viewCertificate(SharedPreferenceUtil.getBaseUrl(), body)
    }

    /**
     * The unenroll request carries only course_id and lang_id, with no device_id.
     */
    fun unEnroll(courseId: String): LiveData<UnEnroll> {
        val params = HashMap<String, String>()
        params["course_id"] = courseId
        params["lang_id"] = SharedPreferenceUtil.readString("language_id")
        return CourseDetailsRepository.getInstance().unEnroll(
            SharedPreferenceUtil.getBaseUrl(),
            params
        )
    }

    /**
     * Stores the unenroll endpoint path, the UnEnroll response type and a course_id body through
     * RealmDb.saveApiRequest. It then edits the cached UpCommingCourse so the course no longer
     * appears in that list.
     */
    fun saveApiRequest(courseId: String) {
        val db = RealmDb()
        val jsonObject = JSONObject()
        jsonObject.put("course_id", courseId)
        // The concatenation yields the path "/api/my_courses/unenroll".
        db.saveApiRequest("/api/" + "my_courses" + "/" + "unenroll",
            UnEnroll::class.java,
            jsonObject)
       var upComing =  db.readRealm(UpCommingCourse::class.java)
        // Returns if nothing is cached. Throws if courses is not an ArrayList, because the cast
        // fails on any other list type.
        val learnerCourses = upComing?.courses as ArrayList<Course>? ?: return

        // Walks the cached list by index. On a matching id, the course is removed, the list is set
        // back on the cached object, and the whole object is serialized with Gson and saved again.
        // For example, with cached ids [a, b, c] and courseId b, the list saved is [a, c].
        var i = 0
        while (i < learnerCourses.size) {
            val id = learnerCourses[i].id
            if (id == courseId) {
                learnerCourses.removeAt(i)
                upComing!!.courses = learnerCourses
                db.saveApiResponse(Gson().toJson(upComing, UpCommingCourse::class.java).toString(),
                    UpCommingCourse::class.java)
            }
            i++
        }
    }

    /**
     * Reports how many slides of a module were reached. slideCount is sent as given, under the key
     * held in AppConstants.SLIDECOUNT.
     */
    fun setSliderImageStatus(courseId: String, moduleId: String, slideCount: String): LiveData<Status> {
        val jsonObject = JSONObject()
        jsonObject.put("course_id",courseId)
        jsonObject.put("module_id",moduleId)
        jsonObject.put(AppConstants.SLIDECOUNT,slideCount)
        return CourseDetailsRepository.getInstance().setSliderImageStatus(SharedPreferenceUtil.getBaseUrl(),jsonObject)
    }

    /**
     * The rating is sent as the given string, and no range is checked here.
     */
    fun addCourseRating(courseId: String, rating: String): LiveData<CourseRating> {
        val params = HashMap<String, String>()
        params["course_id"] = courseId
        params["course_rating"] = rating
        params["device_id"] = SharedPreferenceUtil.readString("device_id")!!
        params["lang_id"] = SharedPreferenceUtil.readString("language_id")!!
        return CourseDetailsRepository.getInstance()
            .addCourseARating(SharedPreferenceUtil.getBaseUrl(), params)
    }

    fun getCourseNotes(courseId: String): LiveData<AddNote> {
        val params = HashMap<String, String>()
        params["course_id"] = courseId
        params["lang_id"] = SharedPreferenceUtil.readString("language_id")!!
        return CourseDetailsRepository.getInstance()
            .getCourseNotes(SharedPreferenceUtil.getBaseUrl(), params)
    }

    /**
     * Sends the note text as given, an empty string included. Like getCourseNotes, it returns
     * AddNote.
     */
    fun updateNotes(courseId: String, note: String): LiveData<AddNote> {
        val params = HashMap<String, String>()
        params["course_id"] = courseId
        params["note"] = note
        params["lang_id"] = SharedPreferenceUtil.readString("language_id")!!
        return CourseDetailsRepository.getInstance()
            .updateNotes(SharedPreferenceUtil.getBaseUrl(), params)
    }

    /**
     * status goes out as completion_status. All six date fields are sent as empty strings, so the
     * request carries no timestamps from the device.
     */
    fun updateModuleStatus(
        courseId: String,
        moduleId: String,
        courseCompletionId: String,
        status :Int
    ): LiveData<Condition> {
        val jsonObject = JSONObject()
        jsonObject.put("course_id", courseId)
        jsonObject.put("module_id", moduleId)
        jsonObject.put("course_completion_id", courseCompletionId)
        jsonObject.put("first_access_date", "")
        jsonObject.put("last_access_date", "")
        jsonObject.put("completion_date", "")
        jsonObject.put("course_first_access_date", "")
        jsonObject.put("course_last_access_date", "")
        jsonObject.put("course_completion_date", "")
        jsonObject.put("completion_status",status)
        jsonObject.put("lang_id", SharedPreferenceUtil.readString("language_id")!!)
        return CourseDetailsRepository.getInstance()
            .updateModuleStatus(SharedPreferenceUtil.getBaseUrl(), jsonObject)
    }

    /**
     * Builds the module launch request from the course, module and completion ids plus lang_id,
     * and passes that map to the repository.
     */
    fun launchAssets(
        courseId: String,
        moduleId: String,
        courseCompletionId: String
    ): LiveData<LaunchAssets> {
        val headerParams = HashMap<String, String>()
        val token = SharedPreferenceUtil.readString("token_type")!! + " " + SharedPreferenceUtil.readString("access_token")
        headerParams["Authorization"] = token
        headerParams["Content-Type"] = "application/json"
        val params = HashMap<String, String>()
        params["course_id"] = courseId
        params["module_id"] = moduleId
        params["course_completion_id"] = courseCompletionId
        params["lang_id"] = SharedPreferenceUtil.readString("language_id")!!
        return CourseDetailsRepository.getInstance()
            .launchAssets(SharedPreferenceUtil.getBaseUrl(), params)
    }

    /**
     * The completion id goes out under completion_id, not the course_completion_id key used by the
     * other module requests. moduleId is passed to the repository on its own as well as inside the
     * body.
     */
    fun getSliderConverterImage(
        courseId: String,
        moduleId: String,
        courseCompletionId: String
    ): LiveData<SliderConverter> {
        val jsonObject = JSONObject()
        jsonObject.put("course_id", courseId)
        jsonObject.put("module_id", moduleId)
        jsonObject.put("completion_id", courseCompletionId)
        return CourseDetailsRepository.getInstance().getSliderConverterImage(moduleId,SharedPreferenceUtil.getBaseUrl(), jsonObject)
    }



    /**
     * Asks for the saved playback position of one module, keyed by course_id, module_id and
     * lang_id.
     */
    fun getModuleBookmarkTime(
        courseId: String,
        moduleId: String
    ): LiveData<VideoBookmarkModel> {
        val params = HashMap<String, String>()
        params["course_id"] = courseId
        params["module_id"] = moduleId
        val headerParams = HashMap<String, String>()
        headerParams["Content-Type"] = "application/json"
        params["lang_id"] = SharedPreferenceUtil.readString("language_id")!!
        return CourseDetailsRepository.getInstance()
            .getModuleBookmarkTime(SharedPreferenceUtil.getBaseUrl(), params)
    }

    fun addBookMarkStatus(
        courseId: String,
        moduleId: String,
        bookmarkTime: String,
        status: Int
    ): LiveData<Condition> {
        // The body holds course_id, module_id, bookmark_time as the given string, and lang_id.
        val jsonObject = JSONObject()
        jsonObject.put("course_id", courseId)
        jsonObject.put("module_id", moduleId)
        jsonObject.put("bookmark_time", bookmarkTime)
        jsonObject.put("lang_id", SharedPreferenceUtil.readString("language_id")!!)
        return CourseDetailsRepository.getInstance()
            .addBookmarkTimeStatus(SharedPreferenceUtil.getBaseUrl(), jsonObject)
    }


    /**
     * Uses the same body shape as updateModuleStatus, with the six empty date fields. In place of
     * completion_status, it nests the caller's scormData object under scorm_data and adds
     * scorm_type.
     */
    fun saveScormData(
        courseId: String, moduleId: String, courseCompletionId: String,
        scormType: String,
        scormData: JSONObject):LiveData<Condition>{
        val jsonObject = JSONObject()
        jsonObject.put("course_id", courseId)
        jsonObject.put("module_id", moduleId)
        jsonObject.put("course_completion_id", courseCompletionId)
        jsonObject.put("first_access_date", "")
        jsonObject.put("last_access_date", "")
        jsonObject.put("completion_date", "")
        jsonObject.put("course_first_access_date", "")
        jsonObject.put("course_last_access_date", "")
        jsonObject.put("course_completion_date", "")
        jsonObject.put("scorm_data", scormData)
        jsonObject.put("scorm_type", scormType)
        jsonObject.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        return CourseDetailsRepository.getInstance()
            .saveScormData(SharedPreferenceUtil.getBaseUrl(), jsonObject)

    }

}
