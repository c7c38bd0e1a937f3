package auth

import android.content.Context
import android.os.Looper
import app.auth.AuthPreferenceRepository
import auth.factory.AppServices
import com.weldalia.authentication.domain.model.CustomSDKSettings
import java.util.Collections
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import signin.SignInServer

/**
 * The host's part: the sign-in server stand-in on localhost and the library set up against it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    /**
     * Declared ahead of services, which are set up from its configs JSON.
     */
    protected val server = SignInServer().start()
    protected val context: Context = RuntimeEnvironment.getApplication()
    protected val services = AppServices.setup(
        context,
        AuthPreferenceRepository(
            "client", "secret", "openid", "app://callback", "login", "1.0", "client-key", "staging",
            customSdkSettings = CustomSDKSettings(mapOf("theme" to "dark"))
        ),
        server.configsJson()
    )
    protected val session = services.sessionRepository

    @After
    fun stopServer() = server.stop()

    protected fun signIn(code: String = "alice") = runBlocking {
        val tokens = services.authRepository.exchangeAuthorization("verifier", code).first()
        services.sessionUpdater.execute(
            tokens.rootAccessToken, tokens.rootRefreshToken, tokens.accessToken, tokens.refreshToken, tokens.expiresIn
        )
    }

    protected fun now() = CurrentLocalTimeUseCase().now()

    /** Runs the main looper until [start]'s callback gives a result. */
    protected fun <T> await(start: (MutableList<T>) -> Unit): T {
        val results = Collections.synchronizedList(mutableListOf<T>())
        start(results)
        val deadline = System.currentTimeMillis() + 10_000
        // Idling the main looper runs posted callbacks; after 10 seconds, check throws an
        // IllegalStateException with "no result".
        while (results.isEmpty()) {
            check(System.currentTimeMillis() < deadline) { "no result" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Only the first result is returned; any later ones are ignored.
        return results[0]
    }
}
