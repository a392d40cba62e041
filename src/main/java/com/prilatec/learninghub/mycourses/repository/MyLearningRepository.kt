/*
 * Fetches the user's course lists and re-enrollment results by HTTP POST and mirrors them into a
 * Realm cache. Each result reaches the caller through a LiveData that is filled once the request
 * listener fires. Course responses are cached either in one general slot or in a slot keyed by
 * progress status, and pages after the first are merged into the cached list instead of replacing
 * it. When a request fails, the listener posts whatever is cached for the same slot, so callers
 * may get stale or null data rather than an error.
 */
package com.prilatec.learninghub.mycourses.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.prilatec.learninghub.models.mycourse.AssignCourse
import com.prilatec.learninghub.models.mycourse.MyCourse
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson

import org.json.JSONObject

/**
 * The private constructor and the companion accessor keep one shared instance for the process.
 */
class MyLearningRepository private constructor() {

    companion object {
        private var instance: MyLearningRepository? = null
        @Synchronized
        fun getInstance(): MyLearningRepository {
            if (instance == null) {
                if (instance == null) {
                    instance = MyLearningRepository()
                }
            }
            return instance!!
        }
    }

    /**
     * Each helper opens a fresh RealmDb instead of holding one in a field, so the repository keeps
     * no database state between calls. Callers treat a null result as an empty cache.
     */
    private fun <T> readRealmData(claz: Class<T>): T? {
        val realmDb = RealmDb()
        return realmDb.readRealmData(claz)
    }

    /**
     * Reads the entry stored under a progress status, so each status keeps its own cached list
     * apart from the general slot.
     */
    private fun <T> readRealmProgress(progressStatus: String, claz: Class<T>): T? {
        val realmDb = RealmDb()
        return realmDb.readRealmMyProgress(progressStatus, claz)
    }

    private fun <T> saveRealmResponse(json: String, clazz: Class<T>) {
        val realmDb = RealmDb()
        realmDb.saveApiResponse(json, clazz)
    }

    private fun <T> saveRealmProgress(progressStatus: String, json: String, clazz: Class<T>) {
        val realmDb = RealmDb()
        realmDb.saveMyProgressDetails(progressStatus, json, clazz)
    }

    /**
     * Posts body to the my_courses endpoint. An empty progressStatus selects the general cache
     * slot, and any other value selects the slot for that status. The returned LiveData starts
     * empty and gets its value from whichever listener callback runs.
     */
    fun getMyCourses(progressStatus: String, url: String, body: JSONObject): LiveData<MyCourse> {
        val data: MutableLiveData<MyCourse> = MutableLiveData<MyCourse>()
        val endPoint = "$url/api/my_courses"
        WebServicesHelper.sendPostRequest(
            endPoint,
            null,
            body,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    // On failure the cached list for the same slot is posted instead. It is null
                    // if nothing was cached.
                    val myCourse: MyCourse? = if (progressStatus.isEmpty()) {
                        readRealmData(MyCourse::class.java)
                    } else {
                        readRealmProgress(
                            progressStatus,
                            MyCourse::class.java
                        )
                    }
                    data.value = myCourse
                }

                override fun onSuccess(response: String) {
                    // json starts as the raw response and is replaced by the merged cache when
                    // paging, so what gets saved can differ from what gets posted.
                    var json = response
                    var myCourse: MyCourse? = null
                    try {
                        myCourse = Gson().fromJson(json, MyCourse::class.java)
                        if (progressStatus.isEmpty()) {
                            if (readRealmData(MyCourse::class.java) != null) {
                                // Only pages after the first are merged; page "1", or an empty
                                // cache, overwrites the slot with the response and restarts the
                                // list. For example, with 10 cached courses and a page-2 response
                                // of 10 where 2 are already cached, contains (which compares by
                                // the items' equals) skips those 2, so the cache grows to 18 while
                                // the LiveData gets only the 10 from page 2. If body has no "page"
                                // key, getString throws, which skips the save.
                                if (body.getString("page") != "1") {
                                    val cachedMyCourse: MyCourse? = readRealmData(MyCourse::class.java)
                                    val courses = myCourse!!.courses
                                    if (courses != null) {
                                        for (i in courses) {
                                            if (cachedMyCourse?.courses != null && cachedMyCourse?.courses?.contains(i) == false) {
                                                cachedMyCourse?.courses?.add(i)
                                            }
                                        }
                                    }
                                    json = Gson().toJson(cachedMyCourse, MyCourse::class.java)
                                }
                            }
                            saveRealmResponse(json, MyCourse::class.java)
                        } else {
                            // Same merge as the general branch, but against the cache stored for
                            // this progress status.
                            if (readRealmProgress(
                                    progressStatus,
                                    MyCourse::class.java
                                ) != null
                            ) {
                                if (body.getString("page") != "1") {
                                    val cachedMyCourse: MyCourse? = readRealmProgress(
                                        progressStatus,
                                        MyCourse::class.java
                                    )
                                    val courses = myCourse!!.courses
                                    if (courses != null) {
                                        for (i in courses) {
                                            if (cachedMyCourse?.courses != null && cachedMyCourse?.courses?.contains(i) == false) {
                                                cachedMyCourse?.courses?.add(i)
                                            }
                                        }
                                    }
                                    json = Gson().toJson(cachedMyCourse, MyCourse::class.java)
                                }
                            }
                            saveRealmProgress(
                                progressStatus,
                                json,
                                MyCourse::class.java
                            )
                        }
                    } catch (e: Exception) {
                        e.message
                    }
                    // Posts the parsed page, or null when parsing threw. If a later step throws,
                    // such as the cache merge or the save, the parsed value is still posted but
                    // nothing is saved.
                    data.value = myCourse
                }
            }
        )
        return data
    }

    /**
     * Same flow as getMyCourses, but against the search endpoint and writing into the same cache
     * slots. A search response for page 1 therefore replaces the cached course list, and later
     * search pages are merged into it.
     */
    fun getSortedCoursesList(progressStatus: String, url: String, body: JSONObject): LiveData<MyCourse> {
        val data: MutableLiveData<MyCourse> = MutableLiveData<MyCourse>()
        val endPoint = "$url/api/my_courses/search"
        WebServicesHelper.sendPostRequest(
            endPoint,
            null,
            body,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    val myCourse: MyCourse? = if (progressStatus.isEmpty()) {
                        readRealmData(MyCourse::class.java)
                    } else {
                        readRealmProgress(
                            progressStatus,
                            MyCourse::class.java
                        )
                    }
                    data.value = myCourse
                }

                override fun onSuccess(response: String) {
                    var json = response
                    var myCourse: MyCourse? = null
                    try {
                        myCourse = Gson().fromJson(json, MyCourse::class.java)
                        if (progressStatus.isEmpty()) {
                            if (readRealmData(MyCourse::class.java) != null) {
                                if (body.getString("page") != "1") {
                                    val cachedMyCourse: MyCourse? = readRealmData(MyCourse::class.java)
                                    val courses = myCourse!!.courses
                                    if (courses != null) {
                                        for (i in courses) {
                                            if (cachedMyCourse?.courses != null && cachedMyCourse?.courses?.contains(i) == false) {
                                                cachedMyCourse?.courses?.add(i)
                                            }
                                        }
                                    }
                                    json = Gson().toJson(cachedMyCourse, MyCourse::class.java)
                                }
                            }
                            saveRealmResponse(json, MyCourse::class.java)
                        } else {
                            if (readRealmProgress(
                                    progressStatus,
                                    MyCourse::class.java
                                ) != null
                            ) {
                                if (body.getString("page") != "1") {
                                    val cachedMyCourse: MyCourse? = readRealmProgress(
                                        progressStatus,
                                        MyCourse::class.java
                                    )
                                    val courses = myCourse!!.courses
                                    if (courses != null) {
                                        for (i in courses) {
                                            if (cachedMyCourse?.courses != null && cachedMyCourse?.courses?.contains(i) == false) {
                                                cachedMyCourse?.courses?.add(i)
                                            }
                                        }
                                    }
                                    json = Gson().toJson(cachedMyCourse, MyCourse::class.java)
                                }
                            }
                            saveRealmProgress(
                                progressStatus,
                                json,
                                MyCourse::class.java
                            )
                        }
                    } catch (e: Exception) {

                    }
                    data.value = myCourse
                }
            }
        )
        return data
    }

    /**
     * The JSON body argument is null here, and the HashMap is passed as the trailing argument of
     * sendPostRequest instead. Results use the general AssignCourse cache slot, which holds one
     * entry.
     */
    fun reEnroll(url: String, body: HashMap<String, String>): LiveData<AssignCourse> {
        val data: MutableLiveData<AssignCourse> = MutableLiveData<AssignCourse>()
        val endPoint = "$url/api/my_courses/reenroll"
        WebServicesHelper.sendPostRequest(
            endPoint,
            null,
            null,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    // On failure the last cached AssignCourse is posted. It may come from an
                    // earlier re-enroll, or be null.
                    data.value = readRealmData(AssignCourse::class.java)
                }

                override fun onSuccess(response: String) {
                    var assignCourse: AssignCourse? = null
                    try {
                        assignCourse = Gson().fromJson(response, AssignCourse::class.java)
                        // The raw response is saved only after Gson parsed it without throwing, so
                        // a response Gson rejects never reaches the cache and null is posted.
                        saveRealmResponse(response, AssignCourse::class.java)
                    } catch (e: Exception) {
                    }
                    data.value = assignCourse
                }
            },
            body
        )
        return data
    }
}
