/*
 * Error shape put into exception messages: the HTTP status and reason, then the body's own code
 * and message.
 */
package com.weldalia.authentication.domain.model

data class ErrorData(
    val code: Int,
    val message: String,
    val errorCode: String,
    val errorMessage: String
)
