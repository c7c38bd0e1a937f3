/*
 * Turns Retrofit responses into bodies or exceptions. bodyOrThrow passes a successful non-null
 * body through, and every other case throws an IllegalStateException. Its message is the ErrorData
 * JSON built by toCustomErrorMessage, which CheckRefreshTokenErrorUseCase later parses back to
 * read the error code.
 */
package app.mapper

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ErrorData
import logging.AppLogger
import org.json.JSONObject
import retrofit2.Response

/**
 * Return response body or throw an exception if the response is not successful
 *
 * @param T Type of response body
 *
 * @return response body or throw an exception
 */
fun <T> Response<T>.bodyOrThrow(): T {
    // Non-2xx responses and 2xx with null body both throw, with toCustomErrorMessage JSON as
    // message.
    val body = if (this.isSuccessful) {
        this.body()
    } else {
        throw IllegalStateException(this.toCustomErrorMessage())
    }
    if (body != null) {
        return body
    } else {
        throw IllegalStateException(this.toCustomErrorMessage())
    }
}

/**
 * Convert error response body to custom error message String
 *
 * @param T Type of response body
 *
 * @return error message
 */
fun <T> Response<T>.toCustomErrorMessage(): String {
    // Missing or unparsable error bodies become an empty object, leaving empty code and message.
    val errorData = try {
        // A response's error body can be read only once, so nothing else may consume it before
        // this message is built.
        JSONObject(errorBody()?.string() ?: "{}")
    } catch (e: Exception) {
        AppLogger.logError(e, "Response.toCustomErrorMessage", e.message ?: "")
        JSONObject()
    }
    // "error" may be an object or a bare string, used as message.
    val errorObj = errorData.optJSONObject("error") ?: JSONObject().also {
        // Example: a body of {"error":"invalid_grant"} has no error object, so the result carries
        // the message "invalid_grant" and an empty code.
        it.put("message", errorData.optString("error"))
    }
    val errorCode = errorObj.optString("code") ?: ""
    val errorMessage = errorObj.optString("message")
    // code() and message() are the HTTP status and reason phrase, kept apart from the body's own
    // code and message.
    return Gson().toJson(ErrorData(code(), message(), errorCode, errorMessage))
}
