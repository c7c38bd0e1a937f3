/*
 * Token answer from the auth server; RefreshTokenRepository passes all five fields on to
 * SessionUpdater.
 */
package com.weldalia.authentication.data.model.response

data class ExchangeAuthorizationResponse(
    val accessToken: String?,
    val refreshToken: String?,
    val rootAccessToken: String?,
    val rootRefreshToken: String?,
    val expiresIn: Int
)
