/*
 * Each create() call builds a fresh AnnouncementDataSource over the same url and body and posts it
 * to mutableAnnouncementDataSource, so observers can reach the current source and its
 * networkState.
 */
package com.prilatec.learninghub.announcements.datafactory

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.prilatec.learninghub.announcements.datasource.AnnouncementDataSource
import com.prilatec.learninghub.models.announcemement.Announcement
import org.json.JSONObject

class AnnouncementDataFactory(
    var url: String,
    var body: JSONObject
) : DataSource.Factory<Int, Announcement>() {

    val mutableAnnouncementDataSource = MutableLiveData<AnnouncementDataSource>()

    override fun create(): DataSource<Int, Announcement> {
        val dataSource =
            AnnouncementDataSource(url, body)
        // postValue is used because it may be called from any thread, not only the main one.
        mutableAnnouncementDataSource.postValue(dataSource)
        return dataSource
    }
}
