/*
 * Fetches dashboard, team completion and calendar data with POST requests, turns the JSON replies
 * into model objects with Gson, and hands them to the UI through LiveData. Dashboard and team
 * completion replies are written to the Realm cache when they parse without error, and every error
 * callback falls back to a cached copy instead. The dashboard result goes into one shared LiveData
 * field of the singleton, while the other requests each create and return a fresh LiveData.
 * Dashboard leaderboards are parsed a second time with org.json because the reply may hold them
 * either as an object keyed by name or as an array.
 */
package com.prilatec.learninghub.dashboard.repositories

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.dashboard.CatalogCalendarModel
import com.prilatec.learninghub.models.dashboard.MyScheduleCalendarModel
import com.prilatec.learninghub.models.dashboard.NewDashboardData
import com.prilatec.learninghub.models.dashboard.TeamCourseCompletionStatus
import com.prilatec.learninghub.models.leaderboard.MyLeaderBoard
import com.prilatec.learninghub.models.leaderboard.MyLeaderBoardsRanking
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONArray
import org.json.JSONObject

class DashboardRepository {

    /**
     * getDashboardData writes here rather than returning a value, so screens observe this field.
     * Because the repository is a singleton, every observer sees the last dashboard or cached
     * fallback, including null.
     */
    val dashboardObservableData = MutableLiveData<NewDashboardData>()

    /**
     * sr_no and l_id are read as strings and converted with toInt, so a non-numeric value throws
     * NumberFormatException and aborts the whole dashboard parse. points stays a string. For
     * example, sr_no "3" becomes 3.
     */
    private fun parseLeaderBoardRankings(myLeaderboardRankingArray: JSONArray): ArrayList<MyLeaderBoardsRanking> {
        val myLeaderboardRankingList: ArrayList<MyLeaderBoardsRanking> = ArrayList()
        for (i in 0 until myLeaderboardRankingArray.length()) {
            val myLeaderboardRankingObject = myLeaderboardRankingArray.getJSONObject(i)
            val srNo = myLeaderboardRankingObject.getString("sr_no")
            val lId = myLeaderboardRankingObject.getString("l_id")
            val lFname = myLeaderboardRankingObject.getString("l_fname")
            val lLname = myLeaderboardRankingObject.getString("l_lname")
            val profilePic = myLeaderboardRankingObject.getString("profile_pic")
            val points = myLeaderboardRankingObject.getString("points")
            // getInt in org.json also accepts a numeric string such as "7".
            val leaderBoardId = myLeaderboardRankingObject.getInt("learder_board_id")
            myLeaderboardRankingList.add(
                MyLeaderBoardsRanking(
                    srNo = srNo.toInt(),
                    lId = lId.toInt(),
                    lFname = lFname,
                    lLname = lLname,
                    profilePic = profilePic,
                    points = points,
                    leaderBoardId = leaderBoardId
                )
            )
        }
        return myLeaderboardRankingList
    }


    /**
     * A board without a "leader_board" array gets an empty ranking list. The name, description, id
     * and no_badge_for_me keys are required, since getString throws when one is missing.
     * isSelected is always false here.
     */
    private fun parseLeaderBoard(myLeaderBoardObject: JSONObject): MyLeaderBoard {

        val myLeaderBoardRankingList: ArrayList<MyLeaderBoardsRanking> = ArrayList()
        val myLeaderBoardLeaderBoardName =
            myLeaderBoardObject.getString("leaderboard_name")
        val myLeaderBoardDesc = myLeaderBoardObject.getString("description")
        val myLeaderBoardId = myLeaderBoardObject.getString("id")
        val noBadgeForMe = myLeaderBoardObject.getString("no_badge_for_me")
        if (myLeaderBoardObject.has("leader_board")) {
            val myLeaderBoardArray = myLeaderBoardObject.getJSONArray("leader_board")
            myLeaderBoardRankingList.addAll(parseLeaderBoardRankings(myLeaderBoardArray))
        }

        return MyLeaderBoard(
            id = myLeaderBoardId,
            description = myLeaderBoardDesc,
            leaderboardName = myLeaderBoardLeaderBoardName,
            leaderboardlist = myLeaderBoardRankingList,
            isSelected = false,
            noBadge = noBadgeForMe
        )

    }

    /**
     * Gson builds the whole model first, and then the my_leader_boards value is parsed by hand and
     * replaces leaderBoards. Any exception is swallowed. If Gson failed, the result is null; if a
     * later step failed, the Gson result is returned unchanged. In either case the cache write at
     * the end is skipped.
     */
    private fun parseDashboardData(response: String): NewDashboardData? {
        var dashboardData: NewDashboardData? = null
        try {
            dashboardData = Gson().fromJson(response, NewDashboardData::class.java)
            val rootObject = JSONObject(response)
            // get throws when the key is absent, which lands in the catch. A value that is neither
            // an object nor an array, such as JSON null, leaves leaderBoards as Gson set it.
            val myLeaderBoard = rootObject.get("my_leader_boards")
            if (myLeaderBoard is JSONObject) {
                val myLeaderBoardList: ArrayList<MyLeaderBoard> = ArrayList()
                // For an object shaped like {"weekly": {...}, "monthly": {...}}, each value
                // becomes one MyLeaderBoard and the key names are dropped.
                val keys = myLeaderBoard.keys()
                while (keys.hasNext()) {
                    val key = keys.next()

                    val myLeaderBoardObject = myLeaderBoard.getJSONObject(key as String)
                    myLeaderBoardList.add(parseLeaderBoard(myLeaderBoardObject))
                }
                dashboardData!!.leaderBoards = myLeaderBoardList
            } else if (myLeaderBoard is JSONArray) {

                val myLeaderBoardList: ArrayList<MyLeaderBoard> = ArrayList()

                for (i in 0 until myLeaderBoard.length()) {
                    val myLeaderBoardObject = myLeaderBoard.getJSONObject(i)
                    myLeaderBoardList.add(parseLeaderBoard(myLeaderBoardObject))
                }
                dashboardData!!.leaderBoards = myLeaderBoardList
            }

            // This runs only when every step above succeeded, so the cache keeps the last reply
            // that parsed fully.
            saveApiResponse(response, NewDashboardData::class.java)
        } catch (e: Exception) {
        }
        return dashboardData
    }

    /**
     * Returns nothing; the parsed result, or the cached fallback on error, arrives in
     * dashboardObservableData. body is passed as the final argument while the JSON body argument
     * is null.
     */
    fun getDashboardData(url: String, body: HashMap<String, String>) {
        val apiEndPointUrl = "/api/web_dashboard"
        WebServicesHelper
            .sendPostRequest(
                url + apiEndPointUrl,
                null,
                null,
                object : WebServicesHelper.ResponseListener {
                    override fun onError(errorMessage: String) {
                        // Falls back to the last cached dashboard. This is null when nothing has
                        // been saved yet.
                        // setValue is used, so this relies on the listener being called on the
                        // main thread.
                        dashboardObservableData.value = readRealm(NewDashboardData::class.java)
                    }

                    override fun onSuccess(response: String) {
                        dashboardObservableData.value = parseDashboardData(response)
                    }
                },
                body
            )
    }

    /**
     * Unlike the other requests, this one takes its host from SharedPreferenceUtil.baseUrl, sends
     * body in the JSON body position, and passes true as an extra final argument.
     */
    fun getTeamCourseCompletionCountData(
        body: JSONObject
    ): LiveData<TeamCourseCompletionStatus> {
        val apiEndPointUrl = "/api/teamCourseCompletion"
        val courseCompletionData = MutableLiveData<TeamCourseCompletionStatus>()

        WebServicesHelper
            .sendPostRequest(
                SharedPreferenceUtil.baseUrl + apiEndPointUrl,
                null,
                body,
                object : WebServicesHelper.ResponseListener {
                    override fun onError(errorMessage: String) {
                        courseCompletionData.value = readRealm(TeamCourseCompletionStatus::class.java)
                    }

                    override fun onSuccess(response: String) {
                        try {
                            // The reply is parsed before it is cached, so a reply that fails to
                            // parse posts null and is not saved.
                            courseCompletionData.value =
                                GsonBuilder().create().fromJson(response, TeamCourseCompletionStatus::class.java)
                            saveApiResponse(response, TeamCourseCompletionStatus::class.java)
                        } catch (ex: Exception) {
                            Log.e("## ", ex.message.toString())
                            courseCompletionData.value = null
                        }
                    }
                },
                null,
                true
            )
        return courseCompletionData
    }

    fun catalogCourseComment(
        url: String,
        body: HashMap<String, String>
    ): LiveData<CatalogCalendarModel> {
        val apiEndPointUrl = "/api/catalog/calendar_data"
        val commentsData = MutableLiveData<CatalogCalendarModel>()
        WebServicesHelper
            .sendPostRequest(
                url + apiEndPointUrl,
                null,
                null,
                object : WebServicesHelper.ResponseListener {
                    override fun onError(errorMessage: String) {

                        // When body has a course_id, the fallback is that course's cached calendar
                        // entry; for example, course_id "12" reads the detail stored for "12".
                        // Otherwise the general cached CatalogCalendarModel is used. Nothing in
                        // this class saves calendar replies, so both reads return whatever the
                        // cache already holds.
                        val response = if (body.get("course_id")!=null) RealmDb().readRealmCourseDetail (body.getValue("course_id"),CatalogCalendarModel::class.java) else readRealm(CatalogCalendarModel::class.java)
                        commentsData.value = response

                    }

                    // A parse failure is only logged, so calendarData stays null and observers
                    // receive null rather than the cached copy the error path would give.
                    override fun onSuccess(response: String) {
                        var calendarData: CatalogCalendarModel? = null
                        try {
                            Log.e("response data :", response)
                            calendarData = Gson().fromJson(response, CatalogCalendarModel::class.java)
                            Log.e("courses response: ", calendarData.toString())
                        } catch (ex: Exception) {
                            Log.e("## ", ex.message.toString())

                        }
                        commentsData.value = calendarData
                    }
                },
                body
            )
        return commentsData;
    }


    /**
     * Follows the same flow as catalogCourseComment with a different endpoint and model: no
     * caching on success, and a course-specific or general cache read on error.
     */
    fun myScheduleCourseComment(
        url: String,
        body: HashMap<String, String>
    ): LiveData<MyScheduleCalendarModel> {
        val apiEndPointUrl = "/api/get_dashboard_all_calendar_events"
        val commentsData = MutableLiveData<MyScheduleCalendarModel>()
        WebServicesHelper
            .sendPostRequest(
                url + apiEndPointUrl,
                null,
                null,
                object : WebServicesHelper.ResponseListener {
                    override fun onError(errorMessage: String) {

                        val response = if (body.get("course_id")!=null) RealmDb().readRealmCourseDetail (body.getValue("course_id"),MyScheduleCalendarModel::class.java) else  readRealm(MyScheduleCalendarModel::class.java)
                        commentsData.value = response

                    }

                    override fun onSuccess(response: String) {
                        var comList: ArrayList<Any> = ArrayList();

                        var calendarData: MyScheduleCalendarModel? = null
                        try {
                            Log.e("response data :", response)
                            calendarData = Gson().fromJson(response, MyScheduleCalendarModel::class.java)
                            Log.e("courses response: ", calendarData.toString())


                        } catch (ex: Exception) {
                            Log.e("## ", ex.message.toString())

                        }


                        commentsData.value = calendarData
                    }
                },
                body
            )
        return commentsData;
    }


    /**
     * Each of these helpers opens a new RealmDb per call, and the class argument selects which
     * cached entry is used.
     */
    fun <T> readRealm(claz: Class<T>): T? {
        return RealmDb().readRealm(claz)
    }

    fun <T> saveApiResponse(json: String, clazz: Class<T>) {
        RealmDb().saveApiResponse(json, clazz)
    }




    companion object {
        private var instance: DashboardRepository? = null

        /**
         * Synchronized so that concurrent first calls cannot create two repositories and split
         * observers across two dashboardObservableData fields.
         */
        @Synchronized
        fun getInstance(): DashboardRepository {
            if (instance == null) {
                instance = DashboardRepository()
            }
            return instance!!
        }
    }
}
