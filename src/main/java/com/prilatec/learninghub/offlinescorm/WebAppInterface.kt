/*
 * Connects a SCORM package running in a WebView to a local Realm store. JavaScript calls the
 * @JavascriptInterface methods to read, replace or merge a learner's tracking JSON, which is kept
 * as one ScormResponse record keyed by id. setValues must run first, because it fills the user,
 * course, module and completion fields and derives id from them. Each read or write opens and
 * closes its own Realm instance.
 */
package com.prilatec.learninghub.offlinescorm

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.preference.PreferenceManager
import com.prilatec.learninghub.realmdb.LocalRealmConfig
import com.prilatec.learninghub.realmdb.ScormResponse
import io.realm.Realm
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class WebAppInterface(private var context: Context) {

    /**
     * Show a toast from the web page
     */
    @JavascriptInterface
    fun showToast(toast: String) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns the link to the web page
     */
    @JavascriptInterface
    fun getAndroidVersion(): String {
        return link
    }

    /**
     * Show a toast from the web page
     */
    @JavascriptInterface
    fun showAndroidVersion(versionName: String) {
        Toast.makeText(context, versionName, Toast.LENGTH_SHORT).show()
    }

    /**
     * Primary key of the ScormResponse record that every Realm query here uses; it stays 0 until
     * setValues or a direct assignment sets it.
     */
    var id: Long = 0
    private var userId = ""
    private var moduleId = ""
    private var courseId = ""
    private var completionId = ""
    private var link = ""
    /**
     * readRealmStatus reports completion_status when this is true and lesson_status when it is
     * false.
     */
    private var scorm13 = false


    fun setMContext(mContext: Context) {
        this.context = mContext
    }

    @JavascriptInterface
    fun setSavedScormValues(data: String) {
        // The raw string is stored under "dataString" before it is parsed, so it is kept even if
        // saveResponse then throws on bad JSON or a missing key.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("dataString", data).apply()
        saveResponse(data)
    }

    @JavascriptInterface
    fun getSavedScormValues(): String {
        val realm = Realm.getInstance(LocalRealmConfig().config)
        var responseModelRealmResults =
            realm.where(ScormResponse::class.java).equalTo("id", id).findFirst()

        // The JSON is built before realm.close below, because a managed ScormResponse cannot be
        // read once its Realm is closed. An empty total_time becomes "0000:00:00" in
        // ur_total_time, and getString throws if session_time or total_time is absent.
        val data =
            if (responseModelRealmResults?.response.isNullOrBlank()) "" else JSONObject(
                responseModelRealmResults?.response ?: ""
            ).let {
                var sessionTime = it.getString("session_time")
                var totalTime = it.getString("total_time")
                if (totalTime.isEmpty()) {
                    it.put("ur_total_time", "0000:00:00")
                } else {
                    it.put("ur_total_time", totalTime)
                }
                it.put("cmi_core_session_time", sessionTime)

                it.toString()
            }
        realm.close()
        Log.d("LogTag", data)

        // When nothing is stored, a default object is saved under id and returned, so later calls
        // find a record. It has status "incomplete", attempt 1 and the current ids.
        return if (data == "") {
            val jsonObj = JSONObject()
            jsonObj.put("score", "")
            jsonObj.put("max", "")
            jsonObj.put("min", "")
            jsonObj.put("lesson_status", "incomplete")
            jsonObj.put("session_time", "")
            jsonObj.put("suspend_data", "")
            jsonObj.put("lesson_location", "")
            jsonObj.put("total_time", "0000:00:00")
            jsonObj.put("mastery_score", "")
            jsonObj.put("launch_data", "")
            jsonObj.put("max_time_allowed", "")
            jsonObj.put("lms_item_credit", "")
            jsonObj.put("lms_item_lesson_mode", "")
            jsonObj.put("lms_item_launch_data", "")
            jsonObj.put("lms_item_core_exit", "")
            jsonObj.put("success_status", "")
            jsonObj.put("completion_status", "incomplete")
            jsonObj.put("lesson_mode", "")
            jsonObj.put("cmi_core_exit", "")
            jsonObj.put("interactions", JSONArray())
            jsonObj.put("interaction_count", 0)
            jsonObj.put("user_id", userId)
            jsonObj.put("fname", "")
            jsonObj.put("completion_count", 1)
            jsonObj.put("attempt_no", 1)
            jsonObj.put("ur_total_time", "0000:00:00")
            jsonObj.put("cmi_core_session_time", "")
            jsonObj.put("module_id", moduleId)
            jsonObj.put("course_id", courseId)
            jsonObj.put("course_completion_id", completionId)

            saveResponse(jsonObj.toString())
            jsonObj.toString()
        } else data
    }


    @JavascriptInterface
    fun updateRealmResponse(data: String) {
        val response = ScormResponse()
        // Starts from getSavedScormValues, which may store the default record first, then
        // overwrites only the keys in data. For example, merging {"score":"80"} into the stored
        // object sets score to "80" and leaves lesson_status as it was.
        val value: JSONObject = JSONObject(getSavedScormValues())
        val updatedData = JSONObject(data)
        val iterator = updatedData.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            try {
                // get the value of the dynamic key
                val keyValue = updatedData[key]
                // put new value
                value.put(key, keyValue)
            } catch (e: JSONException) {
                // Something went wrong!
            }
        }

        response.id = id
        Log.d("response ", "" + value)

        // Unlike saveResponse, this does not refresh ur_total_time or cmi_core_session_time, and
        // getString throws if session_time is missing.
        var sessionTime = value.getString("session_time")

        response.seesionTime = sessionTime
        response.response = value.toString()

        val realm = Realm.getInstance(LocalRealmConfig().config)
        realm.beginTransaction()
        // copyToRealmOrUpdate replaces any record with the same primary key, so each id holds one
        // response.
        realm.copyToRealmOrUpdate(response)
        realm.commitTransaction()
        realm.close()
    }

    private fun saveResponse(data: String) {
        val response = ScormResponse()
        val value = JSONObject(data)

        response.id = id
        Log.d("response id ", "" + response.id)

        var sessionTime = value.getString("session_time")

        response.seesionTime = sessionTime
        // Both session_time and total_time must be present, or getString throws before anything is
        // written. On every save, ur_total_time copies total_time and cmi_core_session_time copies
        // session_time.
        value.put("ur_total_time", value.getString("total_time"))
        value.put("cmi_core_session_time", sessionTime)
        response.response = value.toString()

        val realm = Realm.getInstance(LocalRealmConfig().config)
        realm.beginTransaction()
        realm.copyToRealmOrUpdate(response)
        realm.commitTransaction()
        realm.close()
    }

    fun setValues(
        courseId: String?,
        moduleId: String?,
        completionId: String?,
        userId: String?,
        link: String?,
        scorm13: Boolean
    ) {
        this.courseId = if (courseId != null) courseId else ""
        this.moduleId = if (moduleId != null) moduleId else ""
        this.completionId = if (completionId != null) completionId else ""
        this.userId = if (userId != null) userId else ""
        this.link = if (link != null) link else ""
        this.scorm13 = scorm13

        // Joins the four ids as text and parses the result as a Long, so userId "12", courseId
        // "3", moduleId "4" and completionId "56" give 123456. toLong throws NumberFormatException
        // if the joined text is not a valid Long.
        id = "$userId$courseId$moduleId$completionId".toLong()

        Log.d("unique id - ", "$id")
    }

    fun readRealmStatus(): String {
        val realm = Realm.getInstance(LocalRealmConfig().config)
        val responseModelRealmResults =
            realm.where(ScormResponse::class.java).equalTo("id", id).findFirst()
        // Returns "incomplete" when no record exists for id. Otherwise it returns the status key
        // chosen by scorm13, and getString throws if that key is absent.
        val data: String = if (responseModelRealmResults != null) {
            if (scorm13) JSONObject(responseModelRealmResults.response).getString("completion_status") else JSONObject(
                responseModelRealmResults.response
            ).getString("lesson_status")
        } else {
            "incomplete"
        }
        realm.close()
        return data
    }

    fun getMContext(): Context {
        return context
    }

    fun getCourseId(): String {
        return courseId
    }

    fun setCourseId(courseId: String) {
        this.courseId = courseId
    }

    fun getModuleId(): String {
        return moduleId
    }

    fun setModuleId(moduleId: String) {
        this.moduleId = moduleId
    }

    fun getCompletionId(): String {
        return completionId
    }

    fun setCompletionId(completionId: String) {
        this.completionId = completionId
    }

    fun getUserId(): String {
        return userId
    }

    fun setUserId(userId: String) {
        this.userId = userId
    }

    fun getLink(): String {
        return link
    }

    fun setLink(link: String) {
        this.link = link
    }

    fun getScorm13(): Boolean {
        return scorm13
    }

    fun setScorm13(scorm13: Boolean) {
        this.scorm13 = scorm13
    }

}
