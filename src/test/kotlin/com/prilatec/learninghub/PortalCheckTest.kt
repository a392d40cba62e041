/*
 * Calls PortalUrlViewModel directly against StandIn.server. A portal URL returns a validator with
 * status true and at least two languages, and saving it puts the header colour, logo and device id
 * into shared preferences. A portal code and a server path with no portal behind it both yield
 * null.
 */
package com.prilatec.learninghub

import android.graphics.Color
import com.prilatec.learninghub.portal.viewmodels.PortalUrlViewModel
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PortalCheckTest {

    @Test
    fun portalCheckYieldsTheValidatorAndSavesItsBranding() {
        val viewModel = PortalUrlViewModel()
        val validator = StandIn.await(viewModel.getPortalUrl(StandIn.server.url()))!!
        assertTrue(validator.status!!)
        assertTrue(validator.allLanguageModels!!.size >= 2)

        viewModel.saveAppBasicInformation(validator, "device-1")
        val header = validator.brandingColorModel!!.headerBackgroungColor!!
        // The header colour arrives as a string, and the stored brand colour is an int, so the
        // string is run through Color.parseColor before the two are compared.
        assertEquals(Color.parseColor(header), SharedPreferenceUtil.getBrandColor())
        assertEquals(validator.brandingColorModel!!.logo, SharedPreferenceUtil.readString("brand_logo"))
        assertEquals("device-1", SharedPreferenceUtil.readString("device_id"))
    }

    @Test
    fun portalCodeGoesToTheLicenceHostWhichRefuses() {
        assertNull(StandIn.await(PortalUrlViewModel().getPortalUrlForGivenCode("ACME")))
    }

    @Test
    fun aHostThatIsNoPortalGivesNoValidator() {
        // Appending /nowhere keeps the host reachable but asks a path that serves no portal.
        assertNull(StandIn.await(PortalUrlViewModel().getPortalUrl(StandIn.server.url() + "/nowhere")))
    }
}
