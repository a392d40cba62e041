/*
 * Bundles transcript and certificate lists in one object and carries no JSON key annotations.
 */
package com.prilatec.learninghub.models.profile

class TranscriptCertificateListModel(var transcriptList : ArrayList<TranscriptCreditModel>,
                                     var certificateList : ArrayList<CertificateModel>) {
}
