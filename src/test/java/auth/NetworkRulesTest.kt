/*
 * Checks two network rules of the library. One is how bodyOrThrow turns a failed or bodiless
 * Retrofit response into an IllegalStateException whose message is JSON error data. The other is
 * how RequestTokenInterceptor handles requests according to the session's access token. The OkHttp
 * client carries only that interceptor, so any header or synthetic answer seen here comes from it.
 */
package auth

import app.mapper.bodyOrThrow
import com.weldalia.authentication.data.api.interceptor.RequestTokenInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import retrofit2.Response

class NetworkRulesTest : SdkTest() {

    private val client = OkHttpClient.Builder().addInterceptor(RequestTokenInterceptor()).build()

    /**
     * Returns the exception's message, which the assertions then read as JSON.
     */
    private fun errorOf(response: Response<String>) =
        assertThrows(IllegalStateException::class.java) { response.bodyOrThrow() }.message

    private fun call(url: String) = client.newCall(Request.Builder().url(url).build()).execute()

    @Test
    fun bodyOrThrowTurnsErrorBodiesIntoErrorData() {
        val error = "{\"error\":{\"code\":\"invalid_grant\",\"message\":\"unknown\"}}".toResponseBody()
        assertEquals(
            "{\"code\":400,\"message\":\"Response.error()\",\"errorCode\":\"invalid_grant\",\"errorMessage\":\"unknown\"}",
            errorOf(Response.error(400, error))
        )
        val plain = "{\"error\":\"Authorization field missing\"}".toResponseBody()
        assertEquals("Authorization field missing", JSONObject(errorOf(Response.error(401, plain))).getString("errorMessage"))
        // A body that isn't JSON still gives a JSON message, with empty errorCode and
        // errorMessage; joining the two checks that both are empty.
        val unreadable = JSONObject(errorOf(Response.error(500, "<html>".toResponseBody())))
        assertEquals("", unreadable.getString("errorCode") + unreadable.getString("errorMessage"))
        // A successful response with a null body also throws, and its code field keeps 200.
        assertEquals(200, JSONObject(errorOf(Response.success(null))).getInt("code"))
    }

    @Test
    fun signedOutRequestsGoUntouched() {
        call(server.url("/partner/x/y")).close()
        assertNull(server.takeRequest().getHeader("Authorization"))
    }

    @Test
    fun requestsWithoutAValidTokenGetASyntheticError() {
        session.accessToken = "not-a-jwt"
        val refused = call(server.url("/partner/x/y"))
        assertEquals(401, refused.code)
        assertEquals("ACCESS_TOKEN_INVALID", JSONObject(refused.body!!.string()).getString("self_verify_error"))
        session.accessToken = "not-a-jwt"
        assertEquals(400, call(server.url("/public/terms")).code)
        session.accessToken = "not-a-jwt"
        val iam = JSONObject(call("http://iam.provider.example/me").body!!.string())
        assertEquals("1400142", iam.getJSONObject("error").getString("code"))
    }
}
