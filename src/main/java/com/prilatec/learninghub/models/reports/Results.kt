package com.prilatec.learninghub.models.reports

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Represents the results of a report query.
 */
class Results : Serializable {

    /**
     * The courses by user result.
     */
    @SerializedName("users_courses")
    @Expose
    var usersCourses: String? = null

    /**
     * The users learning materials result.
     */
    @SerializedName("users_learning_materials")
    @Expose
    var usersLearningMaterials: String? = null

    /**
     * The users certifications result.
     */
    @SerializedName("users_certifications")
    @Expose
    var usersCertifications: String? = null

    /**
     * The users badges result.
     */
    @SerializedName("users_badges")
    @Expose
    var usersBadges: String? = null

    /**
     * The courses users result.
     */
    @SerializedName("courses_users")
    @Expose
    var coursesUsers: String? = null

    /**
     * The certifications users result.
     */
    @SerializedName("certifications_users")
    @Expose
    var certificationsUsers: String? = null
}
