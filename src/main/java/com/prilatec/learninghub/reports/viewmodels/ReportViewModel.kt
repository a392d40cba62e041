/*
 * Forwards report and custom-field requests to the ReportsRepositories singleton and hands back
 * the LiveData that the repository returns. The view model holds no state of its own, so each call
 * builds a new request through getInstance(). Three methods first write "lang_id" from shared
 * preferences into the caller's JSONObject, which changes that object in place. All the others
 * pass the request on unchanged.
 */
package com.prilatec.learninghub.reports.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prilatec.learninghub.models.reports.CertificateUsersReportList
import com.prilatec.learninghub.models.reports.CourseUsersCustomFields
import com.prilatec.learninghub.models.reports.CourseUsersReportList
import com.prilatec.learninghub.models.reports.LearningObjectCustomFields
import com.prilatec.learninghub.models.reports.LearningoBjectReportList
import com.prilatec.learninghub.models.reports.ReportsList
import com.prilatec.learninghub.models.reports.UserBadgesCustomFields
import com.prilatec.learninghub.models.reports.UserBadgesReportList
import com.prilatec.learninghub.models.reports.UserCertificateReportList
import com.prilatec.learninghub.models.reports.UserCourseReportFields
import com.prilatec.learninghub.models.reports.UserCourseReports
import com.prilatec.learninghub.reports.repositories.ReportsRepositories
import com.prilatec.learninghub.utils.SharedPreferenceUtil

import java.util.HashMap

import org.json.JSONObject

class ReportViewModel : ViewModel() {

    /**
     * Before forwarding, this stores the saved "language_id" under "lang_id". JSONObject.put
     * replaces any "lang_id" the caller had already set, and the change stays on the caller's
     * object after the call.
     */
    fun getReportList(requestJsonObject: JSONObject): LiveData<ReportsList> {
        requestJsonObject.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        return ReportsRepositories.getInstance().getReportList(requestJsonObject)
    }

    /**
     * This is the only request built from a String map instead of a JSONObject, and it gets no
     * "lang_id" added.
     */
    fun getUserCoursesReportList(body : HashMap<String, String>): LiveData<UserCourseReports> {
        return ReportsRepositories.getInstance().getUserCoursesReportList(body)
    }
    /**
     * The JSONObject goes to the repository as given, with no language added, as in the other
     * plain forwarders below.
     */
    fun getCertificateUserReportList(requestJsonObject: JSONObject): LiveData<CertificateUsersReportList> {
        return ReportsRepositories.getInstance().getCertificateUserReportList(requestJsonObject)
    }

    fun getCourseUserReportList(requestJsonObject: JSONObject): LiveData<CourseUsersReportList> {
        return ReportsRepositories.getInstance().getCourseUserReportList(requestJsonObject)
    }

    fun getLearningObjectReportList(requestJsonObject: JSONObject): LiveData<LearningoBjectReportList> {
        return ReportsRepositories.getInstance().getLearningObjectReportList(requestJsonObject)
    }

    fun getUserCertificateReportList(requestJsonObject: JSONObject): LiveData<UserCertificateReportList> {
        return ReportsRepositories.getInstance().getUserCertificateReportList(requestJsonObject)
    }

    fun getUserBadgesReportList(requestJsonObject: JSONObject): LiveData<UserBadgesReportList> {
        return ReportsRepositories.getInstance().getUserBadgesReportList(requestJsonObject)
    }

    /**
     * This forwards to getUserCoursesCustomFieldsList, whose name differs in word order from this
     * method, and adds "lang_id" first.
     */
    fun getCustomFieldsUserCoursesList(requestJsonObject: JSONObject): LiveData<UserCourseReportFields> {
        requestJsonObject.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        return ReportsRepositories.getInstance().getUserCoursesCustomFieldsList(requestJsonObject)
    }

    /**
     * The result type is LearningObjectCustomFields, the same type that
     * getCustomFieldsLearningObjectList returns.
     */
    fun getCustomFieldsUserCertificateList(requestJsonObject: JSONObject): LiveData<LearningObjectCustomFields> {
        return ReportsRepositories.getInstance().getCustomFieldsUserCertificateList(requestJsonObject)
    }

    fun getCustomFieldsUserBadgesList(requestJsonObject: JSONObject): LiveData<UserBadgesCustomFields> {
        return ReportsRepositories.getInstance().getCustomFieldUserBadgesList(requestJsonObject)
    }

    fun getCustomFieldsCourseUsersList(requestJsonObject: JSONObject): LiveData<CourseUsersCustomFields> {
        return ReportsRepositories.getInstance().getCustomFieldsCourseUsersList(requestJsonObject)
    }

    /**
     * This returns CourseUsersCustomFields, the same type as getCustomFieldsCourseUsersList, from
     * a separate repository call.
     */
    fun getCustomFieldsCertificateUsersList(requestJsonObject: JSONObject): LiveData<CourseUsersCustomFields> {
        return ReportsRepositories.getInstance().getCustomFieldsCertificateUsersList(requestJsonObject)
    }

    /**
     * Like getReportList, this writes "lang_id" into the request before forwarding it.
     */
    fun getCustomFieldsLearningObjectList(requestJsonObject: JSONObject): LiveData<LearningObjectCustomFields> {
        requestJsonObject.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        return ReportsRepositories.getInstance().getCustomFieldsLearningObjectList(requestJsonObject)
    }
}
