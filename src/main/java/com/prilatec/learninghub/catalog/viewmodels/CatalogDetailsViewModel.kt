/*
 * Builds the request for a catalog course's details and for a course request. Each call reads the
 * base URL, token type, access token and language id from SharedPreferenceUtil. It passes them as
 * a header map and a body map to the CatalogDetailsRepository singleton, and returns that
 * repository's LiveData unchanged.
 */
package com.prilatec.learninghub.catalog.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.catalog.repositories.CatalogDetailsRepository
import com.prilatec.learninghub.models.catalogdetails.CatalogDetails
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import java.util.HashMap

class CatalogDetailsViewModel : ViewModel() {

        /**
         * The default lPathId of "" leaves the l_path_id key out. For example,
         * getCatalogDetails("12") sends course_id=12, folder_id=0 and lang_id, while
         * getCatalogDetails("12", "5") also sends l_path_id=5.
         */
        fun getCatalogDetails(courseId: String, lPathId: String = ""): LiveData<CatalogDetails> {

            val url = SharedPreferenceUtil.baseUrl

            val requestValues = HashMap<String, String>()
            requestValues["course_id"] = courseId
            // folder_id is always sent as "0", whatever the caller passes.
            requestValues["folder_id"] = "0"
            if (lPathId != ""){
                requestValues["l_path_id"] = lPathId
            }

            val requestHeader = HashMap<String, String>()
            // Token type and access token are joined with one space, so "Bearer" and "abc" give
            // "Bearer abc".
            requestHeader["Authorization"] = SharedPreferenceUtil.readString("token_type") + " " + SharedPreferenceUtil.readString("access_token")
            requestHeader["Content-Type"] = "application/json"
            // Although it sits among the header lines, lang_id is put into the body map, not the
            // header map.
            requestValues["lang_id"] = SharedPreferenceUtil.readString("language_id")

            return CatalogDetailsRepository.getInstance().getCatalogCourseDetails(
                    url,
                    requestHeader,
                    requestValues
            )
        }

        /**
         * A null and an empty subscriptionCode or sessionId are treated the same way: the key is
         * left out of the body.
         */
        fun requestCatalogCourse(id: String, subscriptionCode: String? = "", sessionId: String? = ""): LiveData<Condition> {

            val url = SharedPreferenceUtil.baseUrl

            val requestJson = HashMap<String, String>()
            requestJson["course_id"] = id
            subscriptionCode?.let {
                if (it.isNotEmpty()) {
                    requestJson["course_subscription_code"] = it
                }
            }
            sessionId?.let {
                if (it.isNotEmpty()) {
                    requestJson["session_id"] = it
                }
            }

            requestJson["lang_id"] = SharedPreferenceUtil.readString("language_id")

            val requestHeaders = HashMap<String, String>()
            requestHeaders["Authorization"] = SharedPreferenceUtil.readString("token_type") + " " + SharedPreferenceUtil.readString("access_token")
            requestHeaders["Content-Type"] = "application/json"

            return CatalogDetailsRepository.getInstance().requestCatalogCourse(
                url, 
                requestHeaders,
                requestJson
            )
        }
}
