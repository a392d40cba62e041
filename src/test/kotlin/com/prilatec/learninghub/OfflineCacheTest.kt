/*
 * Signs in against a local PortalServer through LoginRepository, stores the token type and access
 * token in shared preferences, and loads the navigation items once while the server runs. It then
 * stops the server and loads the items again. The test passes only if the second load still yields
 * a result whose user name and unread message count equal those of the first, read while the
 * server answered.
 */
package com.prilatec.learninghub

import com.prilatec.learninghub.navigation.repository.NavigationItemsRepository
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.PortalServer

@RunWith(RobolectricTestRunner::class)
class OfflineCacheTest {

    @Test
    fun theLastProfileIsReadBackWhenTheServerCannotBeReached() {
        val server = PortalServer.start()
        val token = StandIn.await(com.prilatec.learninghub.login.repositories.LoginRepository.getInstance().sessionRefresh(
            server.url(), HashMap(), hashMapOf("grant_type" to "password", "client_id" to "2",
                "client_secret" to "portal-app-secret-7d41c9", "username" to "manager", "password" to "Manage@123")))!!
        SharedPreferenceUtil.writeString("token_type", token.tokenType)
        SharedPreferenceUtil.writeString("access_token", token.accessToken)
        val online = StandIn.await(NavigationItemsRepository.getInstance().getNavigationItems(server.url()))!!
        // Once the server is stopped, the second request has nothing to reach, so any result it
        // returns comes from what the app kept.
        server.stop()

        val offline = StandIn.await(NavigationItemsRepository.getInstance().getNavigationItems(server.url()))
        assertNotNull(offline)
        assertEquals(online.userName, offline!!.userName)
        assertEquals(online.msgUnreadCount, offline.msgUnreadCount)
    }
}
