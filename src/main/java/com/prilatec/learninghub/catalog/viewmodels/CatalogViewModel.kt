/*
 * Builds the enrollment and catalog-listing requests, adds the stored language id to each, and
 * hands them to the CatalogRepository singleton, returning its LiveData. Enrollment requests are
 * built as String maps. Listing requests take a caller-owned JSONObject, which is changed in place
 * before it is sent. Unlike the details view model, no header map is passed to the repository
 * here.
 */
package com.prilatec.learninghub.catalog.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.catalog.repositories.CatalogRepository
import com.prilatec.learninghub.models.catalog.Catalog
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import java.util.HashMap
import org.json.JSONObject

class CatalogViewModel : ViewModel() {

        /**
         * isFromAdmin only matters when courseType is "1". It is then sent as "true" or "false"
         * under is_enroll.
         */
        fun enrollCatalogCourse(
                id: String,
                subscriptionCode: String = "",
                sessionId: String = "",
                courseType:String = "",
                isFromAdmin: Boolean,
                isMultipleSessionAllowed: Boolean = false
        ): LiveData<Condition?> {

            val url = SharedPreferenceUtil.baseUrl

            val requestJson = HashMap<String, String>()
            requestJson["course_id"] = id
            // Both checks test for non-empty, so only a non-empty code adds
            // course_subscription_code.
            if (subscriptionCode != "") {
                if (subscriptionCode.isNotEmpty()) {
                    requestJson["course_subscription_code"] = subscriptionCode
                }
            }
            // sessionId cannot be null here, so this block always runs, and only a non-empty id is
            // sent.
            sessionId?.let {
                if (it.isNotEmpty()) {
                    requestJson["session_id"] = sessionId
                }
            }
            courseType?.let {
                if (it == "1") {
                    requestJson["is_enroll"] = isFromAdmin.toString()
                }
            }
            // This runs after the session step and overrides it. With sessionId "7" and
            // isMultipleSessionAllowed true, the body ends up with session_id "".
            if (isMultipleSessionAllowed){
                requestJson["session_id"] = ""
            }
            requestJson["lang_id"] = SharedPreferenceUtil.readString("language_id")
            return CatalogRepository.getInstance().requestCatalogCourse(url, requestJson)
        }

        /**
         * Sends only course_id and lang_id, through the learning-path endpoint of the repository.
         */
        fun enrollLearningPathCourse(id: String): LiveData<Condition?> {

            val url = SharedPreferenceUtil.baseUrl

            val requestJson = HashMap<String, String>()
            requestJson["course_id"] = id
            requestJson["lang_id"] = SharedPreferenceUtil.readString("language_id")
            return CatalogRepository.getInstance().requestLearningPathCatalogCourse(url, requestJson)
        }

        fun getCatalogData(requestJsonObject: JSONObject): LiveData<Catalog> {
            // put changes the caller's object, adding lang_id or replacing an existing value.
            requestJsonObject.put("lang_id", SharedPreferenceUtil.readString("language_id"))
            val url = SharedPreferenceUtil.baseUrl
            return CatalogRepository.getInstance().getCatalogs(url, requestJsonObject)
        }

        /**
         * Calls the same repository method as getSortedCatalogData, so both build the same
         * request.
         */
        fun getSearchCoursesData(requestJsonObject: JSONObject): LiveData<Catalog> {
            requestJsonObject.put("lang_id", SharedPreferenceUtil.readString("language_id"))
            val url = SharedPreferenceUtil.baseUrl
            return CatalogRepository.getInstance().getSortedCatalogList(url, requestJsonObject)
        }

        fun getSortedCatalogData(
                requestJsonObject: JSONObject
        ): LiveData<Catalog> {
            requestJsonObject.put("lang_id", SharedPreferenceUtil.readString("language_id"))
            val url = SharedPreferenceUtil.baseUrl
            return CatalogRepository.getInstance().getSortedCatalogList(url, requestJsonObject)
        }
}
