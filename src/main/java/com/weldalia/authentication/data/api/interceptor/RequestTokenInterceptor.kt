/*
 * Adds a bearer access token to outgoing OkHttp requests once the auth state reads true. Failures
 * become a locally built JSON error response. intercept blocks the calling thread, reads the first
 * auth state on the IO dispatcher, then either forwards the request untouched or sends it through
 * getSuccessResponse inside the profile flow. The session, flow source and configs are fetched
 * lazily on first use.
 */
package com.weldalia.authentication.data.api.interceptor

import app.auth.ConfigsModelRepository
import app.auth.SessionRepository
import auth.ProfileFlowSource
import auth.factory.AppServices
import auth.factory.FlowServices
import authstate.AuthStateHolder
import com.weldalia.authentication.common.HttpStatus
import java.io.IOException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.single
import logging.AppLogger
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject

open class RequestTokenInterceptor : Interceptor {

    private val authStore: SessionRepository by lazy {
        AppServices.sessionRepository()
    }

    private val flowSource: ProfileFlowSource by lazy {
        FlowServices.profileFlowSource()
    }

    private val configs: ConfigsModelRepository by lazy {
        AppServices.configsModelRepository()
    }

    private val exceptionHandler = LoggingExceptionHandler(CoroutineExceptionHandler)

    /**
     * Builds a response without contacting the server. Hosts with the matching prefix get a nested
     * error object with per-language messages, and other hosts get a flat error field. Both carry
     * the failure text under self_verify_error, escaped by JSONObject.quote; a null message
     * arrives as "".
     */
    private fun buildErrorResponse(chain: Interceptor.Chain, message: String): Response {
        val responseString = if (chain.request().url.host.startsWith("iam.provider.example")) {
            """{
                "error": {
                    "code": "1400142",
                    "messages": {
                        "th": "Missing Authorization header parameter.",
                        "en": "Missing Authorization header parameter."
                    },
                    "message": "Missing Authorization header parameter."
                },
                "self_verify_error": ${JSONObject.quote(message)}
            }
            """.trimIndent()
        } else {
            """{
                "error": "Authorization field missing",
                "self_verify_error": ${JSONObject.quote(message)}
            }
            """.trimIndent()
        }

        // URLs beginning with any configured whitelist prefix get 400 and all others get 401.
        val httpStatus = if (isWhitelisted(chain.request().url.toString())) {
            HttpStatus.BAD_REQUEST
        } else {
            HttpStatus.UNAUTHORIZED
        }

        // The body's media type comes from the request's Content-Type header and is null if that
        // header is absent or unparsable.
        val mediaType = chain.request().headers["Content-Type"]?.toMediaTypeOrNull()
        return Response.Builder()
            .code(httpStatus.code)
            .body(responseString.toResponseBody(mediaType)) // mockup for json reject response.
            .protocol(Protocol.HTTP_2)
            .message(httpStatus.message)
            .request(chain.request())
            .build()
    }

    private fun isWhitelisted(url: String): Boolean {
        return configs.getConfigsModel().whitelistUrl.any { url.startsWith(it) }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // runBlocking is needed because intercept must hand back a Response synchronously.
        val authorized = runBlocking {
            withContext(Dispatchers.IO + exceptionHandler) {
                AuthStateHolder.current().authState().first()
            }
        }

        // When the state is false, the request goes out without an Authorization header.
        if (!authorized) {
            return chain.proceed(chain.request())
        }

        return runBlocking {
            try {
                withContext(Dispatchers.IO + exceptionHandler) {
                    // single() throws unless the flow emits exactly one value; that, and any
                    // exception from proceeding other than an IOException, ends in the synthetic
                    // error response below.
                    flowSource().map {
                        getSuccessResponse(chain)
                    }.single()
                }

            } catch (e: IOException) {
                // I/O errors reach OkHttp unchanged rather than becoming a synthetic response.
                throw e
            } catch (e: Exception) {
                // Any other exception, including one thrown while proceeding, is logged. The
                // caller then gets the 400 or 401 response instead of an exception.
                AppLogger.logError(e, "RequestTokenInterceptor.intercept()", "Problem with Coroutine caused by $e")
                buildErrorResponse(chain, e.message ?: "")
            }
        }
    }

    /**
     * Replaces any existing Authorization header and keeps the original method and body.
     */
    open fun getSuccessResponse(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request()
            .newBuilder()
            .header("Authorization", "Bearer ${getAccessToken()}")
            .method(chain.request().method, chain.request().body)
            .build()
    )

    /**
     * The token is read from the session on each call, so the next request picks up a new token.
     */
    protected fun getAccessToken(): String? {
        return authStore.accessToken
    }
}
