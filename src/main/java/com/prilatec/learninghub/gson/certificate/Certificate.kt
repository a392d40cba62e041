/*
 * Holds one certificate record as Gson maps it from JSON, with each property bound to a key by
 * @SerializedName. Every value except refresherCourse is a String?, so the caller must parse
 * dates, credits, day counts and scores.
 */
package com.prilatec.learninghub.gson.certificate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Certificate {
    /**
     * The key string is matched exactly, so renaming the Kotlin property keeps the mapping, while
     * editing the annotation breaks it.
     */
    @SerializedName("sr_no")
    @Expose
    var srNo: String? = null

    @SerializedName("c_name")
    @Expose
    var cName: String? = null

    @SerializedName("course_name")
    @Expose
    var courseName: String? = null

    @SerializedName("credit")
    @Expose
    var credit: String? = null

    @SerializedName("cert_validity")
    @Expose
    var certValidity: String? = null

    @SerializedName("cert_valid_days")
    @Expose
    var certValidDays: String? = null

    @SerializedName("cert_valid_date")
    @Expose
    var certValidDate: String? = null

    @SerializedName("validity_status")
    @Expose
    var validityStatus: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("assign_id")
    @Expose
    var assignId: String? = null

    @SerializedName("completion_date")
    @Expose
    var completionDate: String? = null

    @SerializedName("session_name")
    @Expose
    var sessionName: String? = null

    @SerializedName("course_completion_id")
    @Expose
    var courseCompletionId: String? = null

    @SerializedName("avarage_core")
    @Expose
    var avarageCore: String? = null

    /**
     * Typed Any?, so Gson may hand back a String, Double, Boolean, map or list.
     */
    @SerializedName("refresher_course")
    @Expose
    var refresherCourse: Any? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("assign_date")
    @Expose
    var assignDate: String? = null

    @SerializedName("limitless_certificate_id")
    @Expose
    var limitlessCertificateId: String? = null
}
