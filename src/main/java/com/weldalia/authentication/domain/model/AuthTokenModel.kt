/*
 * Wraps the new access token that RefreshTokenRepository emits after a refresh.
 */
package com.weldalia.authentication.domain.model

data class AuthTokenModel(val accessToken: String?)
