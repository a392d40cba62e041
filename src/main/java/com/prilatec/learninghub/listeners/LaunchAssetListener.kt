/*
 * Callback taking completion and certificate identifiers; the third identifier may be null.
 */
package com.prilatec.learninghub.listeners

interface LaunchAssetListener {
    fun launchCertificate(courseCompletionId: String, certificateNumber: String, limitlessCertificateId: String?)
}
