package com.prilatec.learninghub.models.querydetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Holds one query's header: the course and classroom session it concerns, its title, sender,
 * recipient and status.
 */
class QueryDetails_ {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    /**
     * courseId and classroomSessionId are raw ids; the matching names come from the nested course
     * and classroomDetails objects.
     */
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
     * fromUser is a string while toUser is an Int, so the JSON must supply them in those forms.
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

    /**
     * Messages of the original query, kept separate from the comment list in QueryDetails.
     */
    @SerializedName("original_query_data")
    @Expose
    var originalQueryData: List<OriginalQueryDatum>? = null

    @SerializedName("classroom_details")
    @Expose
    var classroomDetails: ClassroomDetails? = null
}
