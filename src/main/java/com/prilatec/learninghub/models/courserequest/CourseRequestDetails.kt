/*
 * Holds one course request record that Gson parses from JSON. Each @SerializedName key maps a
 * snake_case field to a property. @Parcelize makes the class Parcelable, so a record can be passed
 * inside a Bundle or Intent.
 */
package com.prilatec.learninghub.models.courserequest

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor that Gson can use,
 * and keys missing from the JSON keep null, or 0 for the Int fields. Values such as
 * all_sessions_allowed and seats_available stay Strings, so callers must parse them.
 */
@Parcelize
data class CourseRequestDetails(

    @SerializedName("l_mail")
    var lMail: String? = null,

    @SerializedName("l_fname")
    var lFname: String? = null,

    @SerializedName("l_lname")
    var lLname: String? = null,

    @SerializedName("id")
    var id: Int? = 0,

    @SerializedName("name")
    var name: String? = null,

    @SerializedName("type")
    var type: String? = null,

    @SerializedName("request_date")
    var requestDate: String? = null,

    @SerializedName("session_name")
    var sessionName: String? = null,

    @SerializedName("class_id")
    var classId: Int? = 0,

    @SerializedName("pro_first")
    var proFirst: String? = null,

    @SerializedName("pro_last")
    var proLast: String? = null,

    @SerializedName("processed_on")
    var processedOn: String? = null,

    @SerializedName("lm_first")
    var lmFirst: String? = null,

    @SerializedName("lm_last")
    var lmLast: String? = null,

    @SerializedName("all_sessions_allowed")
    var allSessionsAllowed: String? = null,

    @SerializedName("sr_no")
    var srNo: Int? = 0,

    @SerializedName("action")
    var action: Int? = 0,

    @SerializedName("course_type")
    var courseType: String? = null,

    @SerializedName("processed_by")
    var processedBy: String? = null,

    @SerializedName("l_manager")
    var lManager: String? = null,

    @SerializedName("seats_available")
    var seatsAvailable: String? = null
): Parcelable
