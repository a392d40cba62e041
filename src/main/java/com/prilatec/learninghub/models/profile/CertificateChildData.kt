/*
 * One label and value child row of a certificate group, made parcelable by @Parcelize.
 */
package com.prilatec.learninghub.models.profile

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
class CertificateChildData(
        var certificateKey: String,
        var certificateValue: String
) :
        Parcelable
