/*
 * Gson-mapped, Serializable set of catalog search filters, nested in Catalog. Every bound and
 * choice is kept as a nullable String.
 */
package com.prilatec.learninghub.gson.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SearchParams  : Serializable {

    @Expose
    @SerializedName("course_name")
    var courseName: String? = null
    /**
     * Start dates, end dates and duration each come as a from/to pair, and nothing here checks
     * that from precedes to.
     */
    @Expose
    @SerializedName("course_start_from")
    var courseStartFrom: String? = null
    @Expose
    @SerializedName("course_start_to")
    var courseStartTo: String? = null
    @Expose
    @SerializedName("course_end_from")
    var courseEndFrom: String? = null
    @Expose
    @SerializedName("course_end_to")
    var courseEndTo: String? = null
    @Expose
    @SerializedName("duration_from")
    var durationFrom: String? = null
    @Expose
    @SerializedName("duration_to")
    var durationTo: String? = null
    @Expose
    @SerializedName("enrollment_type")
    var enrollmentType: String? = null
    @Expose
    @SerializedName("certificate_available")
    var certificateAvailable: String? = null
    @Expose
    @SerializedName("course_category_id")
    var courseCategoryId: String? = null
    /**
     * and_or is a raw String, and nothing here limits it to particular values.
     */
    @Expose
    @SerializedName("and_or")
    var andOr: String? = null

}
