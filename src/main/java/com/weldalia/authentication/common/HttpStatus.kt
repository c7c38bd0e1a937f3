/*
 * Pairs two HTTP client-error codes with their standard reason phrases.
 */
package com.weldalia.authentication.common

enum class HttpStatus(val code: Int, val message: String) {
    BAD_REQUEST(400, "Bad Request"),
    UNAUTHORIZED(401, "Unauthorized")
}
