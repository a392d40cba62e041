package com.prilatec.learninghub.models.splashpage

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize normally writes only primary-constructor properties. Both fields here are declared in
 * the class body.
 */
@Parcelize
class SplashPage : Parcelable {

    /**
     * Gson reads and writes this only if it honours Expose. Without the "splash_page_details" key
     * the field stays null.
     */
    @Expose
    @SerializedName("splash_page_details")
    var splashPageDetails: SplashPageDetails? = null

    @Expose
    @SerializedName("status")
    var status: Boolean? = null

}
