/*
 * Callback for an access token request: onSuccess gives the token, and onError gives a message
 * that may be null.
 */
package com.weldalia.authentication.presentation

interface AccessTokenListener {
    fun onSuccess(accessToken: String)
    fun onError(message: String?)
}
