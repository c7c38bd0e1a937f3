/*
 * Runs each SDK job end to end against the test web server under Robolectric, using the services
 * graph that SdkTest sets up. Most tests sign in first, drive one public entry point, then check
 * the session, the recorded requests or the broadcasts. Callback APIs are wrapped in await, and
 * each callback hands its result in through +=, so the assertion sees whichever branch ran. Flow
 * APIs are collected directly with runBlocking and first.
 */
package auth

import android.app.Application
import app.network.NetworkClients
import com.vellelia.truelifelogin.authentication.AuthTokensManager
import com.weldalia.authentication.data.api.interceptor.RequestTokenInterceptor
import com.weldalia.authentication.domain.model.CustomSDKSettings
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.presentation.AccessTokenListener
import com.weldalia.authentication.presentation.LogoutListener
import com.weldalia.authentication.presentation.ProfileJsonListener
import com.weldalia.authentication.presentation.ProfileListener
import com.weldalia.authentication.presentation.QrCodeLoginListener
import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import repository.AnalyticsModelRepository
import repository.ExtractPayloadRepository

/** One test a job, each through the classes as AppServices joins them. */
class JobsTest : SdkTest() {

    @Test
    fun signInUrls() {
        // The device model reads robolectric under the test runtime, and Uri.encode
        // percent-encodes the redirect URI.
        val query = "?client_id=client&redirect_uri=app%3A%2F%2Fcallback&device_id=${services.deviceRepository.deviceId}" +
            "&device_model=robolectric&flow=login&scope=openid"
        // Sign-in adds app_version after the shared parameters; sign-up below has the same query
        // without it.
        assertEquals(
            server.url("/signin") + query + "&app_version=1.0&jwt_version=2&root_token=1",
            services.signInUrlProvider.getUrl()
        )
        assertEquals(server.url("/signup") + query + "&jwt_version=2&root_token=1", services.authWebUrlProvider.getUrl())
    }

    @Test
    fun signInWithAuthorizationCode() {
        // Signing in stores the token's sub in the session, and isLoggedIn then reports true.
        signIn("alice")
        assertEquals("alice", session.sub)
        assertTrue(services.authModule.isLoggedIn())
    }

    @Test
    fun signInWithLoginCode() = runBlocking {
        val tokens = services.authRepository.loginWithCode("bob").first()
        // The login code is expected back as the sub of the returned access token.
        assertEquals("bob", ExtractPayloadRepository().extractPayload(tokens.accessToken)?.sub)
    }

    @Test
    fun qrLogin() {
        signIn()
        val result = await<String> {
            services.authModule.loginWithQrCode("tv-7", object : QrCodeLoginListener {
                override fun onSuccess() { it += "success" }
                override fun onError(message: String) { it += "error" }
            })
        }
        assertEquals("success", result)
        // The first recorded request is the sign-in. The second comes from the QR login and must
        // carry the session's refresh token in its form body.
        server.takeRequest()
        assertTrue(server.takeRequest().body.readUtf8().contains("refresh_token=${session.refreshToken}"))
    }

    @Test
    fun biometricLoginAndRevoke() = runBlocking {
        val biometric = services.biometricAuthRepository
        // The biometric answer is parsed into a silent token, which the first revoke accepts.
        val silentToken = services.biometricTokenParser.parseToken(biometric.loginWithBiometric().first()).first().silentToken!!
        biometric.revokeBiometric(silentToken).first()
        // A second revoke of the same token must fail, through bodyOrThrow's
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { runBlocking { biometric.revokeBiometric(silentToken).first() } }
        // Ends the runBlocking block with Unit, so the test method returns Unit as JUnit expects
        // rather than the result of assertThrows.
        Unit
    }

    @Test
    fun validAccessToken() {
        signIn()
        val token = await<String?> {
            services.authModule.requestAccessToken(object : AccessTokenListener {
                override fun onSuccess(accessToken: String) { it += accessToken }
                override fun onError(message: String?) { it += message }
            })
        }
        // Right after sign-in the stored token is still valid, so it comes back unchanged.
        assertEquals(session.accessToken, token)
        val managed = await<String?> {
            AuthTokensManager(context).get(object : AuthTokensManager.AuthCallback {
                override fun onTokenReceived(accessToken: String?) { it += accessToken }
                override fun onTokenError(errorMessage: String?, isRevoke: Boolean) { it += errorMessage }
            })
        }
        // The AuthTokensManager path must hand out the same token as the auth module.
        assertEquals(token, managed)
    }

    @Test
    fun refreshOnDemand() {
        signIn()
        val authModule = services.authModule
        // Just after sign-in the token is valid, so an unforced refresh fails with "already", and
        // the auth module reports that on alreadyRefreshed instead of refreshing.
        assertEquals("already", await<String> { r ->
            authModule.alreadyRefreshed.observe { r += "already" }
            authModule.refreshAccessToken()
        })
        val oldToken = session.accessToken
        // Passing true forces the refresh past that check, so the session ends up with a new
        // access token.
        assertEquals("success", await<String> { r -> authModule.refreshToken({ r += "success" }, { r += "error" }, true) })
        assertNotEquals(oldToken, session.accessToken)
    }

    @Test
    fun logout() {
        signIn()
        val refreshToken = session.refreshToken!!
        assertEquals("completed", await<String> {
            services.authModule.logout2(object : LogoutListener {
                override fun onCompleted() { it += "completed" }
            })
        })
        // After logout no session remains, and reusing the old refresh token fails with
        // token_revoked inside the ErrorData message.
        assertFalse(services.authModule.isLoggedIn())
        val error = assertThrows(IllegalStateException::class.java) {
            runBlocking { services.authRepository.refreshToken(refreshToken).first() }
        }
        assertTrue(error.message!!.contains("token_revoked"))
    }

    @Test
    fun profile() {
        signIn("carol")
        val profile = await<ProfileModel?> {
            services.authModule.getProfile2(object : ProfileListener {
                override fun onSuccess(profile: ProfileModel) { it += profile }
                override fun onError(message: String?) { it += null }
            })
        }!!
        // The three parts come from different sources: the display name and tmnId from the profile
        // call, and sub from the access token's payload.
        assertEquals("User carol", profile.more?.displayName)
        assertEquals("tmn-carol", profile.ascend?.tmnId)
        assertEquals("carol", profile.payload?.sub)
        // The fetched profile is also what the cache returns afterwards.
        assertEquals(profile, services.authModule.getCachedProfile())
        val json = await<String?> {
            services.authModule.getProfileJson(object : ProfileJsonListener {
                override fun onSuccess(profileJson: String) { it += profileJson }
                override fun onError(message: String?) { it += message }
            })
        }
        assertTrue(json!!.contains("\"login_by_account\":\"carol@example.com\""))
    }

    @Test
    fun signingRequests() {
        signIn()
        // Discards the sign-in request, so the next takeRequest returns the request sent here.
        server.takeRequest()
        val client = OkHttpClient.Builder().addInterceptor(RequestTokenInterceptor()).build()
        client.newCall(Request.Builder().url(server.url("/partner/x/y")).build()).execute().close()
        // The interceptor signs requests with the stored access token as a Bearer value.
        assertEquals("Bearer ${session.accessToken}", server.takeRequest().getHeader("Authorization"))
        // Nothing listens on port 1 of localhost, so the call fails with an IOException.
        assertThrows(IOException::class.java) { client.newCall(Request.Builder().url("http://localhost:1/").build()).execute() }
        assertEquals(10_000, NetworkClients.secondNetworkClient.readTimeoutMillis)
        NetworkClients.firstNetworkClient.newCall(Request.Builder().url(server.url("/partner/x/y")).build()).execute().close()
        // Requests through the first client carry the SDK version header.
        assertEquals("5.2.3", server.takeRequest().getHeader("x-sdk_version"))
    }

    @Test
    fun subscriptions() = runBlocking {
        signIn("dave")
        val subscriptions = services.subscriptionRepository
        // Each partner call returns the server's JSON body as an unparsed string.
        assertEquals("{\"id\":\"dave\",\"subscriber\":true}", subscriptions.getSubscriberCustomer("dave", "token").first())
        assertEquals("{\"id\":\"dave\",\"binding\":true}", subscriptions.getBindingCustomer("dave").first())
        assertEquals("{\"id\":\"dave\",\"subscriptions\":true}", subscriptions.getSubscriptions("dave").first())
    }

    @Test
    fun analytics() {
        services.broadcastAnalyticEventUseCase.broadcast("Login", true)
        services.configSink.send("{\"screen\":\"home\"}")
        val sent = shadowOf(context as Application).broadcastIntents
            .filter { it.action == AnalyticsModelRepository.ACTION_ANALYTICS && it.`package` == context.packageName }
            .map { it.getStringExtra(AnalyticsModelRepository.EXTRA_JSON) }
        // Both the event broadcast and the config sink end as analytics broadcasts, in the order
        // they were called.
        assertEquals(listOf("{\"event\":\"Login\",\"value\":true}", "{\"screen\":\"home\"}"), sent)
    }

    @Test
    fun sdkSettings() {
        // The settings come back equal to those given at setup.
        assertEquals(CustomSDKSettings(mapOf("theme" to "dark")), services.sdkSettings.invoke())
    }
}
