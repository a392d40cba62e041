/*
 * Tests LoginViewModel directly, with no screens, against StandIn.server. The signIn helper
 * follows a fixed order: validate the portal URL, save it as the base URL, call setBaseUrl, save
 * the credentials, then await sessionRefresh. That result is a token, or null when sign-in fails.
 * A separate test loads labels and checks where saveLabels puts them.
 */
package com.prilatec.learninghub

import com.prilatec.learninghub.login.viewmodels.LoginViewModel
import com.prilatec.learninghub.portal.viewmodels.PortalUrlViewModel
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SignInDataTest {

    /**
     * Returns the first value sessionRefresh emits. Because await also passes null through, a
     * failed sign-in comes back as null rather than hanging.
     */
    private fun signIn(user: String, password: String) = LoginViewModel().run {
        val validator = StandIn.await(PortalUrlViewModel().getPortalUrl(StandIn.server.url()))!!
        SharedPreferenceUtil.saveBaseUrl(StandIn.server.url())
        setBaseUrl()
        saveLoginAuthorizationInfo(validator, user, password, "1")
        StandIn.await(sessionRefresh())
    }

    @Test
    fun aUserOfThePortalGetsAnAccessToken() {
        val token = signIn("learner", "Learn@123")!!
        assertNotNull(token.accessToken)
        // saveAccessTokenInfo is what writes the access_token preference, which the next line
        // reads back.
        LoginViewModel().saveAccessTokenInfo(token)
        assertEquals(token.accessToken, SharedPreferenceUtil.readString("access_token"))
    }

    @Test
    fun aWrongPasswordGetsNoToken() {
        assertNull(signIn("learner", "wrong"))
    }

    @Test
    fun labelsAreSavedIntoTheLabelMap() {
        val viewModel = LoginViewModel()
        SharedPreferenceUtil.saveBaseUrl(StandIn.server.url())
        viewModel.setBaseUrl()
        val labels = StandIn.await(viewModel.getLabels("1", "all"))!!
        viewModel.saveLabels(labels, "1")
        val map = Utils.getLabelMap(RuntimeEnvironment.getApplication())
        assertFalse(map["user_name_email_address"].isNullOrEmpty())
        assertEquals("1", SharedPreferenceUtil.readString("language_id"))
    }
}
