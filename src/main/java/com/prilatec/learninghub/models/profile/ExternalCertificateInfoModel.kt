/*
 * Holds one external certificate record, with Gson mapping JSON keys such as course_name and
 * issued_on onto Kotlin properties.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

/**
 * Dates, the score and the attachment-mandatory flag stay as raw strings, only credits_ceus is
 * typed as Int, and every property is declared non-null.
 */
class ExternalCertificateInfoModel(
    @SerializedName("name")
    var name: String,
    @SerializedName("description")
    var description: String,
    @SerializedName("course_name")
    var courseName: String,
    @SerializedName("course_type")
    var courseType: String,
    @SerializedName("issued_on")
    var issuedOn: String,
    @SerializedName("average_score")
    var averageScore: String,
    @SerializedName("credits_ceus")
    var credit: Int,
    @SerializedName("file_name")
    var fileName: String,
    @SerializedName("valid_till")
    var validTill: String,
    @SerializedName("external_certificate_attachment_mandatory")
    var isAttachmentMandatory: String
)
