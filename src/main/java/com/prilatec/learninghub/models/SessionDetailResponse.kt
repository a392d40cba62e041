/*
 * Mirrors a session detail response for Gson, as lists of detail entries, schedule entries and
 * location picture strings.
 */
package com.prilatec.learninghub.models

import com.google.gson.annotations.SerializedName

class SessionDetailResponse(
    @SerializedName("session_details")
    val sessionDetailList: ArrayList<SessionDetailsModel>,

    @SerializedName("session_dates")
    val sessionDateScheduleModelList: ArrayList<SessionDatesScheduleModel>,

    @SerializedName("location_pic")
    val locationPicList: ArrayList<String>
)
