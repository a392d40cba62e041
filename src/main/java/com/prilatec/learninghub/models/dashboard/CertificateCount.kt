package com.prilatec.learninghub.models.dashboard

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * @description This class is used to get certificate Count Data
 */
@Parcelize
class CertificateCount(
    @Expose
    @SerializedName("valid_certificate")
    var validCertificate: Int? = 0,
    @Expose
    @SerializedName("about_to_expire")
    var aboutToExpire: Int? = 0,
    @Expose
    @SerializedName("expired")
    var expired: Int? = 0
) : Parcelable
