package example

import android.os.Looper
import app.auth.AuthPreferenceRepository
import auth.factory.AppServices
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.presentation.AccessTokenListener
import com.weldalia.authentication.presentation.LogoutListener
import com.weldalia.authentication.presentation.ProfileListener
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import signin.SignInServer

/**
 * A host app's use of the library, under Robolectric: mvn test -Dtest=SignInExample
 */
@RunWith(RobolectricTestRunner::class)
class SignInExample {
    /**
     * Set by every report and cleared by waitForReport, so each listener call must report exactly
     * once.
     */
    private var done = false

    @Test
    fun signInReadTheProfileAndLogOut() {
        val server = SignInServer().start()
        val services = AppServices.setup(
            RuntimeEnvironment.getApplication(),
            AuthPreferenceRepository("client", "secret", "openid", "app://callback", "login", "1.0", "client-key", "staging"),
            server.configsJson()
        )
        val tokens = runBlocking { services.authRepository.exchangeAuthorization("verifier", "alice").first() }
        // Stores the exchanged tokens the same way SdkTest.signIn does.
        services.sessionUpdater.execute(
            tokens.rootAccessToken, tokens.rootRefreshToken, tokens.accessToken, tokens.refreshToken, tokens.expiresIn
        )
        val authModule = services.authModule
        authModule.requestAccessToken(object : AccessTokenListener {
            override fun onSuccess(accessToken: String) = report("access token: $accessToken")
            override fun onError(message: String?) = report("access token error: $message")
        })
        waitForReport()
        authModule.getProfile2(object : ProfileListener {
            override fun onSuccess(profile: ProfileModel) = report("profile: $profile")
            override fun onError(message: String?) = report("profile error: $message")
        })
        waitForReport()
        authModule.logout2(object : LogoutListener {
            override fun onCompleted() = report("logout completed")
        })
        waitForReport()
        println("logged in: ${authModule.isLoggedIn()}")
        server.stop()
    }

    private fun report(line: String) {
        println(line)
        done = true
    }

    // A host's main thread runs by itself; under Robolectric the example runs it.
    private fun waitForReport() {
        // Unlike SdkTest.await there is no deadline: a listener that never reports keeps this loop
        // running forever.
        while (!done) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        done = false
    }
}
