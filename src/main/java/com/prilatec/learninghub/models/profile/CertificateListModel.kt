/*
 * Gson response holding the certificate list and its settings. Four settings are integers, while
 * the attachment-mandatory setting is a String, so each needs a comparison of the matching type.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

class CertificateListModel(
    @SerializedName("certificates")
    var certificateList: ArrayList<CertificateModel>,
    @SerializedName("external_certificate_allowed")
    var isExternalCertificateAllowed: Int,
    @SerializedName("allow_share_certificate_linkedin")
    var isLinkedInShareAllowed: Int,
    @SerializedName("allow_users_to_archive_certificate")
    var isArchiveCertificateAllowed: Int,
    @SerializedName("external_certificate_attachment_mandatory")
    var externalCertificateAttachmentMandatory: String
)
