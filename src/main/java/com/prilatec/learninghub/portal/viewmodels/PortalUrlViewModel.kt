/*
 * Connects portal screens to PortalUrlRepository and stores the branding of a validated portal.
 * Its header map starts with a JSON Content-Type and is shared with the repository, which also
 * writes the api_code into it. saveAppBasicInformation copies the primary key, logo, device id,
 * background image and parsed colour ints into SharedPreferenceUtil.
 */
package com.prilatec.learninghub.portal.viewmodels

import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.models.PortalUrl
import com.prilatec.learninghub.models.UrlValidator
import com.prilatec.learninghub.portal.repositories.PortalUrlRepository
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import java.util.HashMap

class PortalUrlViewModel : ViewModel() {

    private val headers: HashMap<String, String> = HashMap()
    private var repository: PortalUrlRepository

    init {
        headers["Content-Type"] = "application/json"
        repository = PortalUrlRepository(headers)
    }

    fun getPortalUrl(url: String): LiveData<UrlValidator> {
        return repository.checkPortalUri(url)
    }

    /**
     * The argument is a portal code: it is sent as the api_code header rather than used as an
     * address.
     */
    fun getPortalUrlForGivenCode(url: String): LiveData<PortalUrl> {
        return repository.checkCodePortalUri(url)
    }

    /**
     * Every branding field used here and primaryKey must be non-null, or !! throws
     * NullPointerException. Color.parseColor accepts forms such as "#1A2B3C" or "#FF1A2B3C" and
     * throws IllegalArgumentException for text it cannot read.
     */
    fun saveAppBasicInformation(it: UrlValidator, deviceId: String) {
        val brandingColorModel = it.brandingColorModel

        // The header colour is parsed first, so a bad or missing header colour throws before any
        // preference is written.
        val color = Color.parseColor(brandingColorModel!!.headerBackgroungColor!!)
        SharedPreferenceUtil.writeString(
            "primary_key",
            it.primaryKey!!
        )
        SharedPreferenceUtil.writeString(
            "brand_logo",
            brandingColorModel!!.logo!!
        )
        SharedPreferenceUtil.writeString("device_id", deviceId)
        SharedPreferenceUtil.writeInt(
            "brand_color",
            Color.parseColor(brandingColorModel.headerBackgroungColor!!)
        )
        SharedPreferenceUtil.writeInt(
            "brand_text_color",
            Color.parseColor(brandingColorModel.textColor!!)
        )

        SharedPreferenceUtil.writeInt(
            "elearning_color",
            Color.parseColor(brandingColorModel.elearningColor!!)
        )
        SharedPreferenceUtil.writeInt(
            "webinar_color",
            Color.parseColor(brandingColorModel.webinarColor!!)
        )
        SharedPreferenceUtil.writeInt(
            "classroom_color",
            Color.parseColor(brandingColorModel.classroomColor!!)
        )
        // Code that reads these values must use exactly the same keys, including the ones that
        // contain spaces.
        SharedPreferenceUtil.writeInt(
            "learning path color",
            Color.parseColor(brandingColorModel.learningPathColor!!)
        )
        SharedPreferenceUtil.writeString(
            "login background image",
            brandingColorModel.mobileLoginBackgroundImage!!
        )
    }
}
