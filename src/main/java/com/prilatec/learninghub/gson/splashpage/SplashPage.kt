/*
 * Wraps the splash response; it is Serializable, which works only because SplashPageDetails, its
 * nested field type, is Serializable too.
 */
package com.prilatec.learninghub.gson.splashpage

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SplashPage:Serializable {

    @SerializedName("status")
    @Expose
    var status: Boolean? = null
    @SerializedName("splash_page_details")
    @Expose
    var splashPageDetails: SplashPageDetails? = null

}
