/*
 * Supplies the dashboard screen with server data by building request parameter maps from stored
 * preferences and handing them to DashboardRepository. The main dashboard payload is not returned
 * by getDashboardData: that call only starts the request, and the result arrives through
 * dashboardLiveData, which is the repository's own observable. The main dashboard uses a
 * repository created for this view model. The calendar and team-completion calls each return a
 * LiveData from DashboardRepository.getInstance().
 */
package com.prilatec.learninghub.dashboard.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prilatec.learninghub.dashboard.repositories.DashboardRepository
import com.prilatec.learninghub.models.dashboard.CatalogCalendarModel
import com.prilatec.learninghub.models.dashboard.MyScheduleCalendarModel
import com.prilatec.learninghub.models.dashboard.NewDashboardData
import com.prilatec.learninghub.models.dashboard.TeamCourseCompletionStatus
import com.prilatec.learninghub.utils.SharedPreferenceUtil

import org.json.JSONObject

class DashboardViewModel : ViewModel() {
    private var repository = DashboardRepository()
    /**
     * Filled once in init with the stored language id and reused by every getDashboardData call,
     * so the language is read only at construction.
     */
    val bodyMap: HashMap<String,String> = hashMapOf()
    /**
     * This must stay below repository because property initializers run top to bottom, and it
     * binds to that instance's observable.
     */
    val dashboardLiveData: LiveData<NewDashboardData> = repository.dashboardObservableData

    init {
        bodyMap["lang_id"] = SharedPreferenceUtil.readString("language_id")
    }

    fun getDashboardData(){
        repository.getDashboardData(SharedPreferenceUtil.getBaseUrl(), bodyMap)
    }

   /**
    * Builds the calendar request with fixed start and end values and is_mobile_app "1"; the `!!`
    * throws if the device id or language id preference is missing.
    */
   fun myCatalogCalendar(startDate: String, endDate: String): LiveData<CatalogCalendarModel> {
        val map = HashMap<String, String>()
        map["start"] = ""
        map["end"] = ""
        map["is_mobile_app"] = "1"
        map["device_id"] = SharedPreferenceUtil.readString("device_id")!!
        map["lang_id"] = SharedPreferenceUtil.readString("language_id")!!
        return DashboardRepository.getInstance().catalogCourseComment(SharedPreferenceUtil.getBaseUrl(), map)
    }

    /**
     * Same parameter map as myCatalogCalendar, sent to the schedule endpoint instead of the
     * catalog one.
     */
    fun myScheduleCalendar(startDate: String, endDate: String):  LiveData<MyScheduleCalendarModel> {
        val map = HashMap<String, String>()
        map["start"] = ""
        map["end"] = ""
        map["is_mobile_app"] = "1"
        map["device_id"] = SharedPreferenceUtil.readString("device_id")!!
        map["lang_id"] = SharedPreferenceUtil.readString("language_id")!!
        return DashboardRepository.getInstance().myScheduleCourseComment(SharedPreferenceUtil.getBaseUrl(), map)
    }

    /**
     * The JSON body goes to the repository unchanged.
     */
    fun teamCourseCompletion(body: JSONObject): LiveData<TeamCourseCompletionStatus> {
        return DashboardRepository.getInstance().getTeamCourseCompletionCountData(body)
    }
}
