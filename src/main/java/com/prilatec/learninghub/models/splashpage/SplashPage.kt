/*
 * Holds the splash-page response. Gson fills the details object and the status flag from the JSON
 * keys, and the page is passed between Android components as a Parcelable. The companion Parceler
 * writes both fields with writeValue and reads them back in the same order.
 */
package com.prilatec.learninghub.models.splashpage

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parceler
import kotlinx.android.parcel.Parcelize

@Parcelize
class SplashPage : Parcelable {

    @Expose
    @SerializedName("splash_page_details")
    var splashPageDetails: SplashPageDetails? = null

    @Expose
    @SerializedName("status")
    var status: Boolean? = null

    companion object : Parceler<SplashPage> {
        override fun SplashPage.write(parcel: Parcel, flags: Int) {
            parcel.writeValue(splashPageDetails)
            parcel.writeValue(status)
        }

        override fun create(parcel: Parcel): SplashPage = SplashPage().apply {
            // Reads must follow the write order, details first and then status. The details object
            // goes through writeValue as a Serializable, and a null written value reads back as
            // null.
            splashPageDetails = parcel.readValue(SplashPageDetails::class.java.classLoader) as SplashPageDetails?
            status = parcel.readValue(Boolean::class.java.classLoader) as Boolean?
        }
    }

}
