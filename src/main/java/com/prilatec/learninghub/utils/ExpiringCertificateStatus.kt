/*
 * String codes for a certificate's expiry state: expired, about to expire or still valid.
 */
package com.prilatec.learninghub.utils

object ExpiringCertificateStatus {
    const val EXPIRED = "0"
    const val ABOUT_TO_EXPIRE = "1"
    const val VALID = "2"
}
