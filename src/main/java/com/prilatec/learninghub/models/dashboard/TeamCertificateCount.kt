/*
 * Carries three optional certificate tallies from JSON and parcels them as nullable ints. Each
 * field is written as a flag int, 0 for null and 1 for present, followed by the value only when
 * present. The private constructor reads them back in the same order: valid, about to expire,
 * expired.
 */
package com.prilatec.learninghub.models.dashboard

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TeamCertificateCount(
    @SerializedName("valid_certificate")
    @Expose
    var validCertificate: Int? = 0,

    @SerializedName("about_to_expire")
    @Expose
    var aboutToExpire: Int? = 0,

    @SerializedName("expired")
    @Expose
    var expired: Int? = 0

) : Parcelable {
    /**
     * Each argument reads the flag and reads a value only when the flag is non-zero. Kotlin
     * evaluates the arguments left to right, which keeps the reads in write order. For example,
     * validCertificate null and aboutToExpire 5 arrive as 0, then 1, 5.
     */
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            if (validCertificate == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The !! is needed because the field is a var property, which is not smart-cast
                // after the null check.
                writeInt(validCertificate!!)
            }

            if (aboutToExpire == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(aboutToExpire!!)
            }

            if (expired == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(expired!!)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * NewDashboardData calls createFromParcel directly, since it writes this object inline without
     * a class-name header.
     */
    companion object CREATOR : Parcelable.Creator<TeamCertificateCount> {
        override fun createFromParcel(parcel: Parcel): TeamCertificateCount {
            return TeamCertificateCount(parcel)
        }

        override fun newArray(size: Int): Array<TeamCertificateCount?> {
            return arrayOfNulls(size)
        }
    }
}
