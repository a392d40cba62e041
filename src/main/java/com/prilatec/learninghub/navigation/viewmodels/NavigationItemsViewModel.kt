/*
 * Builds request parameters from stored preferences, passes them to the shared navigation
 * repository and exposes the LiveData it returns. The two properties have getters but no backing
 * fields, so every read makes a new repository call with freshly read preferences.
 * saveNavigationItemCounts is the reverse path: it copies fields of a fetched UserProfile into
 * preferences and into a local database count.
 */
package com.prilatec.learninghub.navigation.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prilatec.learninghub.models.loginhistory.LoginHistory
import com.prilatec.learninghub.models.userprofile.UserProfile
import com.prilatec.learninghub.navigation.repository.NavigationItemsRepository
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils

import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

class NavigationItemsViewModel : ViewModel() {

    /**
     * Reads language id and device id with `!!`, so a missing preference throws here. The activity
     * id entry is added only when getUserActivityId() returns a non-empty value.
     */
    private fun buildRequestParams(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("lang_id", SharedPreferenceUtil.readString("language_id")!!)
            put("userIpAddress", Utils.getIPAddress(true))
            put("device_id", SharedPreferenceUtil.readString("device_id")!!)
            if (SharedPreferenceUtil.getUserActivityId().isNotEmpty()){
                put("user activity id", SharedPreferenceUtil.readString("user activity id")!!)
            }
        }
    }

    /**
     * The JvmName is needed because this getter would otherwise compile to getLoginHistory(),
     * which clashes with the function of that name declared below. Each read calls
     * updateLoginHistory again.
     */
    @get:JvmName("loginHistoryValue")
    val loginHistory: LiveData<LoginHistory?>
        get() = NavigationItemsRepository.getInstance().updateLoginHistory(
            SharedPreferenceUtil.getBaseUrl(), buildRequestParams()
        )

    /**
     * Same clash-avoidance as loginHistory, against getUserProfileInfo(). Each read calls
     * getNavigationItems again.
     */
    @get:JvmName("userProfileInfoValue")
    val userProfileInfo: LiveData<UserProfile?>
        get() = NavigationItemsRepository.getInstance().getNavigationItems(
            SharedPreferenceUtil.getBaseUrl()
        )

    // The call forms that most screens use.
    fun getLoginHistory() = loginHistory

    fun getUserProfileInfo() = userProfileInfo

    /**
     * Passes the caller's JSON body straight to the repository and returns its LiveData unchanged.
     */
    fun logoutUser(body: JSONObject): LiveData<LoginHistory?> {
        return NavigationItemsRepository.getInstance().logoutApp(body)
    }

    /**
     * The writes run in order, so a null field marked `!!` throws partway through. Preferences
     * written before that field keep their new values. A null result fails at once.
     */
    fun saveNavigationItemCounts(result: UserProfile?) {
        var dateFormat = result!!.dateformat!!
        val currentDateFormat = dateFormat.lowercase(Locale.getDefault())
        // The check ignores case, but only lowercase "mm" is replaced. "dd/mm/yyyy" becomes
        // "dd/MM/yyyy". "DD/MM/YYYY" passes the check, yet nothing is replaced, so it is stored
        // unchanged.
        if (currentDateFormat.contains("mm")) {
            dateFormat = dateFormat.replace("mm", "MM")
        }
        SharedPreferenceUtil.writeString("date_format", dateFormat)
        SharedPreferenceUtil.writeString("unreadCount", result.msgUnreadCount!!)
        SharedPreferenceUtil.writeString("uploadSize", result.fileSize!!)
        SharedPreferenceUtil.writeString("userId", result.userId!!)
        // userType is the only string field defaulted to empty instead of asserted non-null.
        SharedPreferenceUtil.writeString("user_type", result.userType ?: "")
        SharedPreferenceUtil.writeString("announcement_count", result.announcementCount!!)
        SharedPreferenceUtil.saveExpertWorkFlowStatus(result.expertWorkflow!!)
        SharedPreferenceUtil.saveSessionNameOptionalFlag(result.wantSessionNameOptional)
        SharedPreferenceUtil.saveKnowledgeRepositoryFlag(result.knowledgeRepository)
        SharedPreferenceUtil.writeString("catlog_mycourse_view", result.catlogMycourseview!!)
        SharedPreferenceUtil.writeString("mycourse_sorting_view", result.mycourseSortingView.toString())
        // A database failure is only printed, so the preference writes above still stand and the
        // method returns normally.
        try {
            val realmDatabase = RealmDb()
            realmDatabase.updateCounts("unreadCount", result.msgUnreadCount)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the new token with the stored device and language ids. Any response stays with the
     * repository, because nothing is returned to the caller.
     */
    fun sendRegistrationDetailsToServer(newToken: String) {
        val params = HashMap<String, String>().apply {
            put("device_token", newToken)
            put("device_id", SharedPreferenceUtil.readString("device_id")!!)
            put("lang_id", SharedPreferenceUtil.readString("language_id")!!)
        }
        NavigationItemsRepository.getInstance().sendRegistrationDetails(SharedPreferenceUtil.getBaseUrl(), params)
    }
}
