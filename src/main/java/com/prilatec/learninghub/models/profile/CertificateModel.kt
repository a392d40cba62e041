/*
 * Gson model for one certificate entry in a JSON payload. Each property is filled from the JSON
 * key named in its @SerializedName, so the Kotlin name may differ from the key, as with
 * "completion_date" mapping to issuedOn.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

/**
 * Types ending in ? accept null. Gson fills the others by reflection without Kotlin's null checks,
 * so they can still turn out null.
 */
class CertificateModel(

    @SerializedName("c_name") var certificateName: String,
    @SerializedName("course_name") var courseName: String,
    @SerializedName("session_name") var sessionName: String,
    @SerializedName("completion_date") var issuedOn: String,
    @SerializedName("course_learning_path_name") var learningPath: String,
    @SerializedName("avarage_core") var score: String?,
    @SerializedName("external_certificate") var isExternalCertificate: String?,
    @SerializedName("credit") var credit: String,
    @SerializedName("validity_status") var validityStatus: String?,
    @SerializedName("course_completion_id") var courseCompletionId: String,
    @SerializedName("certificate_number") var certificateNumber: String?,
    @SerializedName("limitless_certificate_id") var limitlessCertificateId: String?,
    @SerializedName("cert_validity") var certificateValidity: String?,
    @SerializedName("certificate_id") var certificateId: String?,
    @SerializedName("sr_no") var srNo: String?,
    @SerializedName("certificate_link") var certificateLink:String


)
