/*
 * Asks remote services about a learning portal and turns their JSON replies into models.
 * checkCodePortalUri posts a code to a fixed licensing endpoint and yields a PortalUrl.
 * checkPortalUri posts to a portal's own connect endpoint and yields a UrlValidator. Both return
 * LiveData that is filled later: the raw reply is first saved through RealmDb and then parsed, and
 * null is posted on a network error or a parse failure.
 */
package com.prilatec.learninghub.portal.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.PortalUrl
import com.prilatec.learninghub.models.UrlValidator
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import java.util.HashMap

class PortalUrlRepository(headerMap: HashMap<String, String>) {

    /**
     * The map is held by reference, not copied, so writes made here also change the caller's map.
     */
    private val headers: HashMap<String, String>

    init {
        this.headers = headerMap
    }

    private fun saveResponse(response: String) {
        val realmDb = RealmDb()
        realmDb.saveApiResponse(response, UrlValidator::class.java)
    }

    fun checkCodePortalUri(code: String): LiveData<PortalUrl> {

        // This overwrites any earlier code in the shared map: calling with "A1" and then "B2"
        // leaves only "B2", and later requests that send this map carry it too.
        headers.put("api_code", code)

        val data = MutableLiveData<PortalUrl>()

        WebServicesHelper.sendPostRequest(
            "https://licence.learning.example/api/get_portal_url",
            null,
            null,
            object : WebServicesHelper.ResponseListener {

                override fun onError(errorMessage: String) {
                    data.value = null
                }

                override fun onSuccess(response: String) {

                    saveResponse(response)

                    var portalUrl: PortalUrl? = null

                    // Gson throws on malformed JSON, and catching it means observers see the same
                    // null as they would for a network error.
                    try {
                        portalUrl = Gson().fromJson(response, PortalUrl::class.java)
                    } catch (e: Exception) {
                        // unparsable response leaves the value null
                    }

                    data.value = portalUrl
                }
            },
            headers,
            false
        )

        return data

    }

    fun checkPortalUri(url: String): LiveData<UrlValidator> {

        val data = MutableLiveData<UrlValidator>()

        WebServicesHelper.sendPostRequest(
            "$url/api/connect",
            headers,
            null,
            object : WebServicesHelper.ResponseListener {

                override fun onError(errorMessage: String) {
                    data.value = null
                }

                override fun onSuccess(response: String) {

                    saveResponse(response)

                    var urlValidator: UrlValidator? = null

                    try {
                        urlValidator = Gson().fromJson(response, UrlValidator::class.java)
                    } catch (e: Exception) {
                        // unparsable response leaves the value null
                    }

                    data.value = urlValidator
                }
            },
            null,
            false
        )

        return data
    }

}
