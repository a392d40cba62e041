/*
 * Gson-mapped entry for one course in the catalog list, covering schedule, enrollment,
 * subscription, pricing and button state. Every field is nullable.
 */
package com.prilatec.learninghub.gson.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CatalogCourse {

    @Expose
    @SerializedName("id")
    var id: String? = null
    @Expose
    @SerializedName("type")
    var type: String? = null
    @Expose
    @SerializedName("name")
    var name: String? = null
    @Expose
    @SerializedName("description")
    var description: String? = null
    @Expose
    @SerializedName("start_date")
    var startDate: String? = null
    @Expose
    @SerializedName("end_date")
    var endDate: String? = null
    @Expose
    @SerializedName("duration")
    var duration: String? = null
    @Expose
    @SerializedName("enrollment")
    var enrollment: String? = null
    /**
     * The SerializedName must keep matching the JSON key's spelling, even if the property is
     * renamed.
     */
    @Expose
    @SerializedName("course_thum")
    var courseThum: String? = null
    @Expose
    @SerializedName("subscription_status")
    var subscriptionStatus: String? = null
    /**
     * Both subscription dates are typed Any, so Gson stores whatever JSON type arrives and callers
     * must check it before use.
     */
    @Expose
    @SerializedName("subscription_from_date")
    var subscriptionFromDate: Any? = null
    @Expose
    @SerializedName("subscription_to_date")
    var subscriptionToDate: Any? = null
    @Expose
    @SerializedName("max_subscription_quota")
    var maxSubscriptionQuota: String? = null
    @Expose
    @SerializedName("price")
    var price: String? = null
    @Expose
    @SerializedName("sell_course")
    var sellCourse: String? = null
    @Expose
    @SerializedName("created_by")
    var createdBy: String? = null
    /**
     * This is the only Int field here; a non-numeric JSON value makes parsing fail.
     */
    @Expose
    @SerializedName("btn_status")
    var btnStatus: Int? = null

}
