/*
 * Gives screens LiveData for the announcement list, one announcement's details and a delete
 * result, passing each request to the shared AnnouncementRepository. Every call builds a fresh
 * request JSON that adds the stored language id, and each call uses the base URL from
 * SharedPreferenceUtil.
 */
package com.prilatec.learninghub.announcements.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.announcements.repositories.AnnouncementRepository
import com.prilatec.learninghub.models.announcemement.AnnouncementsResponse
import com.prilatec.learninghub.models.announcementdetails.AnnouncementDetails
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import org.json.JSONObject

class AnnouncementViewModel : ViewModel() {


    fun getAnnouncements(
        params: JSONObject
    ): LiveData<AnnouncementsResponse?> {

        // Only page is copied from the caller's params, and any other keys they hold are dropped;
        // params.get throws JSONException when page is absent.
        val paramsJsonObject = JSONObject().also {
            it.put("lang_id", SharedPreferenceUtil.readString("language_id"))
            it.put("page",params.get("page"))
        }
        return AnnouncementRepository.getInstance()
            .getAnnouncements(SharedPreferenceUtil.baseUrl, paramsJsonObject)

    }

    fun getAnnouncementDetails(
        id: String
    ): LiveData<AnnouncementDetails?> {

        val paramsJsonObject = JSONObject().also {
            it.put("announcement_id", id)
            it.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        }
        // Each call returns a new LiveData, so observers of an earlier call are not updated by
        // later calls.
        return AnnouncementRepository.getInstance()
            .getAnnouncementDetails(SharedPreferenceUtil.baseUrl, paramsJsonObject)

    }

    fun deleteAnnouncement(id: String): LiveData<Condition?> {
        // Same request shape as the details call; the repository reads announcement_id again if it
        // must fall back to the cache.
        val paramsJsonObject = JSONObject().also {
            it.put("announcement_id", id)
            it.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        }
        return AnnouncementRepository.getInstance()
            .deleteAnnouncement(SharedPreferenceUtil.baseUrl, paramsJsonObject)


    }



}
