/*
 * The query record inside QueryDetails, linking to its course, the original entries in
 * originalQueryData and the classroom details.
 */
package com.prilatec.learninghub.gson.querydetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class QueryDetails_ {

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("course_id")
    @Expose
    var courseId: Int? = null

    @SerializedName("classroom_session_id")
    @Expose
    var classroomSessionId: Int? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    /**
     * from_user is a String but to_user is an Int, so the two cannot be compared without
     * converting one of them.
     */
    @SerializedName("from_user")
    @Expose
    var fromUser: String? = null

    @SerializedName("to_user")
    @Expose
    var toUser: Int? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("course")
    @Expose
    var course: Course? = null

    @SerializedName("original_query_data")
    @Expose
    var originalQueryData: List<OriginalQueryDatum>? = null

    /**
     * Typed as Any, so Gson fills it with a generic tree such as a map or a list, and callers must
     * check the type before casting.
     */
    @SerializedName("classroom_details")
    @Expose
    var classroomDetails: Any? = null

}
