// Stand-in for the sign-in server: okhttp's MockWebServer on localhost, answering each request
// that the library sends from what it is sent. Tokens are unsigned JWTs; refresh tokens and
// silent tokens are the ones it issued and has not revoked.
package signin

import android.util.Base64
import com.google.gson.Gson
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Routes each request by path, and for /token by grant_type or a login_code field, after decoding
 * its form body into a map. Every string token it hands out is recorded with its user and client
 * id, so /userinfo, /biometric/revoke and refresh_token grants resolve a user only from an issued,
 * unrevoked token, while /revoke marks all tokens of the posted client_id. Failures come back as
 * JSON with an error code and a message spelled from that code. start() sets this object as the
 * server's dispatcher before starting it.
 */
class SignInServer : Dispatcher() {
    private val server = MockWebServer()
    private val gson = Gson()

    /** Token -> (user, client id) of every token it issued. */
    private val issued = ConcurrentHashMap<String, Pair<String, String?>>()
    private val revoked = ConcurrentHashMap.newKeySet<String>()

    /** Lifetime of the access tokens it issues, in seconds. */
    private val expiresIn = 3600

    fun start() = apply {
        server.dispatcher = this
        server.start()
    }

    fun stop() = server.shutdown()

    fun url(path: String) = server.url(path).toString()

    fun takeRequest(): RecordedRequest = server.takeRequest()

    /** The configs JSON that points the library at this server. */
    fun configsJson(): String = gson.toJson(
        mapOf(
            "apiGetTokenUrl" to url("/token"),
            "apiRevokeUrl" to url("/revoke"),
            "apiGetUserInfoUrl" to url("/userinfo"),
            "apiBiometricToken" to url("/biometric/token"),
            "apiBiometricRevoke" to url("/biometric/revoke"),
            "apiAuthQrCode" to url("/qr"),
            "webSignInUrl" to url("/signin"),
            "webSignUpUrl" to url("/signup"),
            "whitelistUrl" to listOf(url("/public")),
            "partner" to mapOf(
                "apiGetSubscriberCustomer" to url("/partner/") + "{id}/subscriber",
                "apiGetBindingCustomer" to url("/partner/") + "{id}/binding",
                "apiGetSubscriptionsCustomer" to url("/partner/") + "{id}/subscriptions"
            ),
            "appConfig" to mapOf("timeoutApiWebview" to 10)
        )
    )

    fun jwt(sub: String, exp: Long): String {
        fun part(value: Any) = Base64.encodeToString(
            gson.toJson(value).toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        )
        return part(mapOf("alg" to "none")) + "." + part(mapOf("sub" to sub, "exp" to exp, "jti" to UUID.randomUUID())) + "."
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val form = request.body.clone().readUtf8().split("&").filter { "=" in it }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val path = request.requestUrl!!.encodedPath
        return when {
            path == "/token" && form["grant_type"] == "authorization_code" -> tokens(form.getValue("code"), form["client_id"])
            path == "/token" && form["grant_type"] == "refresh_token" -> refresh(form.getValue("refresh_token"))
            path == "/token" && "login_code" in form -> tokens(form.getValue("login_code"), null)
            path == "/qr" -> tokens(form.getValue("qr_data"), form["client_id"])
            path == "/revoke" -> {
                issued.filterValues { it.second == form["client_id"] }.keys.forEach { revoked += it }
                answer(200, mapOf("revoked" to true))
            }
            // The library sends its access token in the ip_address field.
            path == "/userinfo" -> userOf(form["ip_address"])?.let { answer(200, profile(it)) } ?: error(401, "invalid_token")
            path == "/biometric/token" -> {
                val silentToken = UUID.randomUUID().toString()
                issued[silentToken] = form.getValue("username") to form["client_id"]
                answer(200, mapOf("silent_token" to silentToken))
            }
            path == "/biometric/revoke" -> userOf(form["silent_token"])?.let {
                revoked += form.getValue("silent_token")
                answer(200, mapOf("revoked" to true))
            } ?: error(400, "invalid_token")
            path.startsWith("/partner/") -> path.split("/").let { answer(200, mapOf("id" to it[2], it[3] to true)) }
            else -> error(400, "unsupported_request")
        }
    }

    private fun userOf(token: String?) = token?.takeIf { it !in revoked }?.let { issued[it]?.first }

    private fun tokens(sub: String, clientId: String?): MockResponse {
        val exp = System.currentTimeMillis() / 1000 + expiresIn
        val tokens = mapOf(
            "access_token" to jwt(sub, exp),
            "refresh_token" to UUID.randomUUID().toString(),
            "root_access_token" to jwt(sub, exp),
            "root_refresh_token" to UUID.randomUUID().toString(),
            "expires_in" to expiresIn
        )
        tokens.values.filterIsInstance<String>().forEach { issued[it] = sub to clientId }
        return answer(200, tokens)
    }

    private fun refresh(refreshToken: String): MockResponse = when {
        refreshToken in revoked -> error(400, "token_revoked")
        else -> issued[refreshToken]?.let { tokens(it.first, it.second) } ?: error(400, "invalid_grant")
    }

    private fun profile(sub: String) = mapOf(
        "display_name" to "User $sub",
        "login_by_account" to "$sub@example.com",
        "true_id" to mapOf("email" to "$sub@example.com"),
        "refs" to mapOf("ascend_data" to mapOf("true_money_data" to mapOf("tmn_id" to "tmn-$sub")))
    )

    private fun error(code: Int, errorCode: String) =
        answer(code, mapOf("error" to mapOf("code" to errorCode, "message" to errorCode.replace('_', ' '))))

    private fun answer(code: Int, body: Any) = MockResponse().setResponseCode(code).setBody(gson.toJson(body))
}
