/*
 * Wraps the course-detail endpoints of the learning backend for one singleton repository, each
 * call returning a fresh LiveData that is filled once when the POST request answers.
 * WebServicesHelper sends the request. On success the reply is parsed with Gson, written to the
 * Realm cache through RealmDb, and then delivered. On error the method either serves the cached
 * copy or delivers null. Some caches are keyed only by model class, so later writes replace
 * earlier ones. Others are keyed by a course, module or completion id taken from the request.
 * getCourseDetails also enriches the parsed course with pre-rules, per-session details and webinar
 * join links before caching it, so later reads of the cached course see those additions.
 */
package com.prilatec.learninghub.mycourses.repository

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.CourseRule
import com.prilatec.learninghub.models.SessionDetailsModel
import com.prilatec.learninghub.models.SliderConverter
import com.prilatec.learninghub.models.Status
import com.prilatec.learninghub.models.VideoBookmarkModel
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.coursedetails.AddNote
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.CourseRating
import com.prilatec.learninghub.models.coursedetails.UnEnroll
import com.prilatec.learninghub.models.coursedetails.WebinarResponseData
import com.prilatec.learninghub.models.lauchassests.LaunchAssets
import com.prilatec.learninghub.models.limitlesscertificate.Response
import com.prilatec.learninghub.models.recommendations.RecommendationDetails
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The private constructor forces every caller through getInstance, so the hashMap field below is
 * shared by all users of the repository.
 */
class CourseDetailsRepository private constructor() {
    /**
     * Shared by every getCourseDetails call on the singleton. Replaced with a new map at the start
     * of each successful response, so it holds only the keys of the course loaded last.
     */
    var hashMap: HashMap<String, SessionDetailsModel> = hashMapOf()

    companion object{
        // Holds the single instance, created lazily on the first getInstance call and kept for the
        // life of the process.
        private var instance : CourseDetailsRepository ?= null
        // The lock on the companion stops two threads that call getInstance at the same time from
        // each creating and storing their own instance.
        @Synchronized
        fun getInstance() : CourseDetailsRepository {
            return instance ?: CourseDetailsRepository().also {
                instance = it
            }
        }
    }

    /**
     * Write call: the JSON body is sent as the request payload. The server's Condition reply is
     * delivered, or null when the request fails or the reply cannot be parsed.
     */
    fun updateModuleStatus(url : String, body: JSONObject): LiveData<Condition> {
        val liveData = MutableLiveData<Condition>()
        WebServicesHelper.sendPostRequest("${url}/api/my_courses/update_module_status",
            null, body, object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    // The Condition cache is keyed only by class and shared by several endpoints,
                    // so it cannot show whether this write reached the server; null is delivered.
                    liveData.value = null
                }

                override fun onSuccess(response: String) {
                    val apiData : Condition? = try {
                        val data = Gson().fromJson(response, Condition::class.java)
                        // Overwrites the single class-keyed Condition record, which the bookmark
                        // and SCORM writes share with this method.
                        saveToRealm(response, Condition::class.java)
                        data
                    }catch (e: Exception){
                        null
                    }
                    liveData.value = apiData
                }
            }
        )
        return liveData
    }

    /**
     * The map goes to sendPostRequest as its last argument rather than as the JSON payload. The
     * note is read back from, and written into, the cached CourseDetails record of that course.
     */
    fun getCourseNotes(url : String, body: HashMap<String,String>): LiveData<AddNote> {
        val liveData = MutableLiveData<AddNote>()
        WebServicesHelper.sendPostRequest("${url}/api/my_courses/note",
            null, null, object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    val realmdb = RealmDb()
                    // Without a course_id there is no per-course record to look in, so null is
                    // delivered.
                    val data = if(body["course_id"] != null){
                        realmdb.readRealmCourseDetail(body.getValue("course_id") , CourseDetails::class.java)
                    }else{
                        null
                    }
                    liveData.value = data?.addNote
                }

                override fun onSuccess(response: String) {
                    val realmdb = RealmDb()
                    // Loads the cached course before parsing, so that the note from the server can
                    // be spliced into it and the whole course saved again.
                    val data = realmdb.readRealmCourseDetail(body.getValue("course_id") , CourseDetails::class.java)
                    var convData : AddNote? = null
                    try {
                        convData = Gson().fromJson(response, AddNote::class.java)
                        (data as CourseDetails).addNote = convData
                        realmdb.saveCourseDetails(body.getValue("course_id"), Gson().toJson(data).toString(), CourseDetails::class.java)
                    }catch (e: Exception){
                        // the parsed note is still delivered when caching fails
                    }
                    liveData.value = convData
                }
            }, body
        )

        return liveData
    }

    /**
     * Fetches the stored video position of one module. The module_id from the request map is used
     * as the cache key on both the success and the error path.
     */
    fun getModuleBookmarkTime(url : String, body: HashMap<String, String>): LiveData<VideoBookmarkModel> {
        val liveData = MutableLiveData<VideoBookmarkModel>()
        WebServicesHelper.sendPostRequest("${url}/api/my_courses/get_module_columns",
            null, null, object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    // The stored bookmark is served only for the module it was stored for.
                    liveData.value = RealmDb().readRealmData(VideoBookmarkModel::class.java, body["module_id"].orEmpty())
                }

                override fun onSuccess(response: String) {
                    val apiData : VideoBookmarkModel? = try {
                        val data = Gson().fromJson(response, VideoBookmarkModel::class.java)
                        // orEmpty keeps the key non-null when module_id is missing from the map.
                        RealmDb().saveApiResponse(response, VideoBookmarkModel::class.java, body["module_id"].orEmpty())
                        data
                    }catch (e: Exception){
                        null
                    }
                    liveData.value = apiData
                }
            }, body
        )

        return liveData
    }

    /**
     * Loads a full course. It is the only method that post-processes the reply, and the only one
     * that writes the shared hashMap field.
     */
    fun getCourseDetails(url : String, body: HashMap<String,String>): LiveData<CourseDetails> {
        val liveData = MutableLiveData<CourseDetails>()
        WebServicesHelper.sendPostRequest("${url}/api/my_courses/view_details",
            null, null, object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {

                    // Prefers the per-course record. Only when no course_id was sent does it fall
                    // back to the single class-keyed CourseDetails record.
                    val data : CourseDetails? = if (body["course_id"] != null){
                        RealmDb().readRealmCourseDetail(body.getValue("course_id"), CourseDetails::class.java)
                    }else{
                        readFromRealm(CourseDetails::class.java)
                    }
                    liveData.value = data
                }

                override fun onSuccess(response: String) {
                    var data : CourseDetails? = null
                    // The map is reset before parsing, so session entries from a previously loaded
                    // course never leak into this one.
                    hashMap = hashMapOf()
                    val coursePreRules = arrayListOf<CourseRule>()
                    try {
                        // course_pre_rules is an object whose keys are names, not an array, so
                        // Gson cannot map it directly onto the list and each entry is converted by
                        // hand.
                        if (!JSONObject(response).isNull("course_pre_rules")){
                            val coursePreRulesJson =
                                JSONObject(response).get("course_pre_rules") as JSONObject
                            coursePreRulesJson.keys().forEach {
                                val rule = Gson().fromJson(coursePreRulesJson.get(it).toString(), CourseRule::class.java)
                                // The key becomes the rule's courseName. For example,
                                // {"Intro":{...},"Basics":{...}} yields two rules named Intro and
                                // Basics.
                                rule.courseName = it
                                coursePreRules.add(rule)
                            }
                        }
                        // Parsed after the pre-rules. An exception in the loop above therefore
                        // leaves data null, and null is both delivered and not cached.
                        data = Gson().fromJson(response, CourseDetails::class.java)
                        data!!.coursePreRulesList = coursePreRules



                        // The flag is compared as the string "1", so any other value, including a
                        // missing courseDetails field's default, skips the session collection
                        // below.
                        if (data!!.courseDetails!!.isAllSessionAllowed != "1"){
                            Log.e("course detail repo :","repository error")
                        } else {
                            // session details are only collected when all sessions are allowed
                            try {
                                // The nested try means a malformed session block only loses the
                                // session entries. The parsed course is still enriched, cached and
                                // delivered.
                                if (!JSONObject(response).isNull("session_details_new")){
                                    val session = JSONObject(response).get("session_details_new") as JSONObject
                                    // Expects the shape session_details_new.session_details, an
                                    // object keyed by session whose values each parse to a
                                    // SessionDetailsModel.
                                    val sessionDetails = session.get("session_details") as JSONObject

                                    for (it in sessionDetails.keys()) {
                                        val value = Gson().fromJson(sessionDetails.get(it).toString(), SessionDetailsModel::class.java)
                                        Log.e("It key",it.toString())
                                        Log.e("It value",value.toString())
                                        // A duplicate key can't occur inside one JSON object, so
                                        // each session key maps to exactly one model.
                                        hashMap[it] = value
                                    }
                                }
                            }catch (e : Exception){
                                println("## ${e.message}")
                            }
                        }

                        if (!JSONObject(response).isNull("session_details_new")){
                            // Assigns the shared map itself, not a copy. It is attached whenever
                            // the key is present, including when the all-sessions branch skipped
                            // collection; the map is then empty.
                            data!!.sessionDetailsNew?.sessionDetailsHashMap = hashMap
                        }

                        // Only type "2" courses are given webinar join links. Any other type keeps
                        // whatever Gson parsed for modulesDetails.
                        if (data!!.courseDetails!!.type == "2") {
                            attachWebinarData(data!!, response)
                        }

                    }catch (e: Exception){
                       Log.e("## ", e.message.toString())
                    }

                    try {
                        // The enriched object is cached, so the pre-rules list, session map and
                        // webinar links set above are part of what is stored. Nothing is cached
                        // when parsing failed.
                        if (data != null) {
                            // getValue throws when course_id is absent, and the surrounding catch
                            // then skips caching. The parsed course is still delivered.
                            RealmDb().saveCourseDetails(body.getValue("course_id"), Gson().toJson(data).toString(), CourseDetails::class.java)
                        }
                    }catch (e: Exception){
                        e.message
                    }
                    liveData.value = data
                }

            }, body
        )

        return liveData
    }

    /**
     * Copies each module's webinar_response_data.joinUrl onto the parsed module at the same index.
     * This relies on modulesDetails having the same order and length as the JSON array.
     */
    private fun attachWebinarData(responseData: CourseDetails, response: String) {
        if (!JSONObject(response).isNull("modules_details")) {
            val firstModule = JSONObject(response).getJSONArray("modules_details").getJSONObject(0)
            // Only the first module is checked for the webinar object. When it has one, every
            // module is assumed to have one.
            if (!firstModule.isNull("webinar_response_data")) {
                for (i in 0 until JSONObject(response).getJSONArray("modules_details").length()) {
                    val module = JSONObject(response).getJSONArray("modules_details")
                    // A later module without the object makes getJSONObject throw. Links set for
                    // earlier modules stay, and the caller's catch absorbs the exception.
                    val joinUrl =module.getJSONObject(i).getJSONObject("webinar_response_data").getString("joinUrl")
                    val joinUrlWebinar = WebinarResponseData(joinUrl)
                    responseData.modulesDetails!![i].webinarResponseData = joinUrlWebinar
                }
            }
        }
    }

    /**
     * This endpoint's request map uses the key courseId, not course_id, both for the per-course
     * cache and for the fallback choice.
     */
    fun getRecommendationsList(url : String, body: HashMap<String,String>) : LiveData<RecommendationDetails> {
        val liveData = MutableLiveData<RecommendationDetails>()
        WebServicesHelper.sendPostRequest("${url}/api/recommended_courses",
            null, null, object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    val data : RecommendationDetails? = if(body["courseId"] != null) {
                        RealmDb().readRealmRecommendationDetail(body.getValue("courseId"), RecommendationDetails::class.java)
                    }else{
                        readFromRealm(RecommendationDetails::class.java)
                    }
                    liveData.value = data
                }

                override fun onSuccess(response: String) {
                    // Parsing sits outside any try, unlike the other readers. Only the cache write
                    // is guarded.
                    val data : RecommendationDetails? = Gson().fromJson(response, RecommendationDetails::class.java)
                    try {
                        // Caches the raw response string under the course id, not the
                        // re-serialised object.
                        RealmDb().saveRecommendationsDetails(body.getValue("courseId"), response, RecommendationDetails::class.java)
                    }catch (e: Exception){
                        e.message
                    }
                    liveData.value = data
                }
            }, body
        )
        return liveData
    }

    /**
     * Same pattern as updateModuleStatus. The server's Condition is delivered on success and null
     * on failure, and it shares the single class-keyed Condition cache.
     */
    fun addBookmarkTimeStatus(url : String, body: JSONObject) : LiveData<Condition> {
        val liveData = MutableLiveData<Condition>()
        WebServicesHelper.sendPostRequest("${url}/api/my_courses/update_bookmark_video",
            null, body, object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    liveData.value = null
                }

                override fun onSuccess(response: String) {
                    val apiData : Condition? = try {
                        val data = Gson().fromJson(response, Condition::class.java)
                        saveToRealm(response, Condition::class.java)
                        data
                    }catch (e: Exception){
                        null
                    }
                    liveData.value = apiData
                }
            })
        return liveData
    }

    /**
     * module_id appears both in the request path and as the cache key, so each module's slides are
     * stored separately.
     */
    fun getSliderConverterImage(module_id : String, url: String, body: JSONObject) : LiveData<SliderConverter> {
        val liveData = MutableLiveData<SliderConverter>()
        WebServicesHelper.sendPostRequest("${url}/api/my_courses/get_material/${module_id}",
            null, body, object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    // The stored slides are served only for the module they were stored for.
                    liveData.value = RealmDb().readRealmData(SliderConverter::class.java, module_id)
                }

                override fun onSuccess(response: String) {
                    val apiData : SliderConverter? = try {
                        val data = Gson().fromJson(response, SliderConverter::class.java)
                        RealmDb().saveApiResponse(response, SliderConverter::class.java, module_id)
                        data
                    }catch (e: Exception){
                        null
                    }

                    liveData.value = apiData
                }
            }
        )
        return liveData
    }

    /**
     * On failure this serves the last Status cached from any earlier successful call, whatever
     * slide it concerned, because the record is keyed only by class.
     */
    fun setSliderImageStatus(url : String, body: JSONObject) : LiveData<Status> {
        val liveData = MutableLiveData<Status>()
        WebServicesHelper.sendPostRequest("${url}/api/my_courses/update_slide_converter_bookmark",
            null, body, object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    liveData.value = readFromRealm(Status::class.java)
                }

                override fun onSuccess(response: String) {
                    val apiData : Status? = try {
                        val data = Gson().fromJson(response, Status::class.java)
                        saveToRealm(response, Status::class.java)
                        data
                    }catch (e: Exception){
                        null
                    }
                    liveData.value = apiData
                }
            })
        return liveData
    }

    /**
     * The cache is class-keyed, so the fallback is the last successfully launched asset, not
     * necessarily the one requested in body.
     */
    fun launchAssets(url : String, body : HashMap<String, String>) : LiveData<LaunchAssets> {
        val liveData = MutableLiveData<LaunchAssets>()

        WebServicesHelper.sendPostRequest("${url}/api/my_courses/launch_asset",
            null, null, object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    liveData.value = readFromRealm(LaunchAssets::class.java)
                }

                override fun onSuccess(response: String) {
                    val apiData : LaunchAssets? = try {
                        val data = Gson().fromJson(response, LaunchAssets::class.java)
                        saveToRealm(response, LaunchAssets::class.java)
                        data
                    }catch (e: Exception){
                        null
                    }
                    liveData.value = apiData
                }
            }, body)

        return liveData
    }

    /**
     * Unenrolling has no offline fallback. A failed request always delivers null so the caller
     * can't mistake it for success.
     */
    fun unEnroll(url : String, body: HashMap<String, String>) : LiveData<UnEnroll> {
        val liveData = MutableLiveData<UnEnroll>()

        WebServicesHelper.sendPostRequest("${url}/api/my_courses/unenroll",
            null, null, object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    liveData.value = null
                }

                override fun onSuccess(response: String) {
                    val apiData : UnEnroll? = try {
                        val data = Gson().fromJson(response, UnEnroll::class.java)
                        saveToRealm(response, UnEnroll::class.java)
                        data
                    }catch (e: Exception){
                        null
                    }
                    liveData.value = apiData
                }
            }, body)

        return liveData
    }

    /**
     * Like getRecommendationsList, only the cache write is guarded. Failure falls back to the last
     * class-keyed rating.
     */
    fun addCourseARating(url : String, body: HashMap<String, String>) : LiveData<CourseRating> {
        val liveData = MutableLiveData<CourseRating>()
        WebServicesHelper.sendPostRequest("${url}/api/my_courses/give_course_rating",null, null, object :
            WebServicesHelper.ResponseListener {
            override fun onError(errorMessage: String) {
                liveData.value = readFromRealm(CourseRating::class.java)
            }

            override fun onSuccess(response: String) {
                val apiData : CourseRating? = Gson().fromJson(response, CourseRating::class.java)
                try {
                    saveToRealm(response, CourseRating::class.java)
                }catch (e: Exception){
                    e.message
                }
                liveData.value = apiData
            }
        }, body
        )
        return liveData
    }

    /**
     * SCORM progress is posted as a JSON payload. As with the other Condition writes, null is
     * delivered when the request or parsing fails.
     */
    fun saveScormData(url : String, jsonObject : JSONObject) : LiveData<Condition> {
        val liveData = MutableLiveData<Condition>()
        WebServicesHelper.sendPostRequest("${url}/api/my_courses/save_scorm_data",null, jsonObject, object :
            WebServicesHelper.ResponseListener {
            override fun onError(errorMessage: String) {
                liveData.value = null
            }

            override fun onSuccess(response: String) {
                val apiData : Condition? = try {
                    val data = Gson().fromJson(response, Condition::class.java)
                    saveToRealm(response, Condition::class.java)
                    data
                }catch (e: Exception){
                    null
                }
                liveData.value = apiData
            }
        }
        )

        return liveData
    }

    /**
     * On success the cached course's note is updated in place. On error the single class-keyed
     * AddNote record is served, not the course's own note.
     */
    fun updateNotes(url : String, body: HashMap<String, String>) : LiveData<AddNote> {
        val liveData = MutableLiveData<AddNote>()
        WebServicesHelper.sendPostRequest("${url}/api/my_courses/update_note",null, null, object :
            WebServicesHelper.ResponseListener {
            override fun onError(errorMessage: String) {
                liveData.value = readFromRealm(AddNote::class.java)
            }

            override fun onSuccess(response: String) {
                var convData : AddNote? = null
                val apiData : AddNote? = try {
                    convData = Gson().fromJson(response, AddNote::class.java)
                    val realmDb = RealmDb()
                    val courseData = realmDb.readRealmCourseDetail(body.getValue("course_id") , CourseDetails::class.java)
                    val courseNote = courseData?.addNote
                    // Only runs when the course has a cached note. A course cached without addNote
                    // keeps it null, and just the parsed note is delivered.
                    courseNote?.success = true
                    courseNote?.note = convData.note
                    courseNote?.courseId = body["course_id"]
                    courseData?.addNote = courseNote
                    // The course id falls back to "" when absent, so the save still gets a
                    // non-null key.
                    realmDb.saveCourseDetails(body["course_id"]?:"", Gson().toJson(courseData).toString(), CourseDetails::class.java)
                    convData
                }catch (e: Exception){
                    // Returns convData rather than null, so a parsed note is still delivered when
                    // the cache update throws. It is null only if parsing itself failed.
                    e.message
                    convData
                }
                liveData.value = apiData
            }
        }, body
        )

        return liveData
    }

    /**
     * Certificates are cached per course_completion_id read from the JSON body, on both the
     * success and the error path.
     */
    fun viewCertificate(url : String, body: JSONObject) : LiveData<Response> {
        val liveData = MutableLiveData<Response>()
        WebServicesHelper.sendPostRequest("${url}/api/my_courses/view_certificate",null, body, object :
            WebServicesHelper.ResponseListener {
            override fun onError(errorMessage: String) {
                // The stored certificate is served only for the course completion it was stored for.
                liveData.value = RealmDb().readRealmData(Response::class.java, body.optString("course_completion_id"))
            }

            override fun onSuccess(response: String) {
                val apiData : Response? = try {
                    val data = Gson().fromJson(response, Response::class.java)
                    RealmDb().saveApiResponse(response, Response::class.java, body.optString("course_completion_id"))
                    data
                }catch (e: Exception){
                    null
                }

                liveData.value = apiData
            }
        }
        )
        return liveData
    }

    /**
     * Reads the one record stored for a class with no id, the counterpart of saveToRealm. The
     * internal visibility lets other code in the module use it too.
     */
    internal fun <T> readFromRealm(claz : Class<T>) : T? {
        return RealmDb().readRealmData(claz)
    }

    /**
     * Each call replaces the previous class-keyed record of that type, so only the latest response
     * of each model type survives.
     */
    private fun <T> saveToRealm(json: String , clazz : Class<T>){
        RealmDb().saveApiResponse(json, clazz)
    }


}
