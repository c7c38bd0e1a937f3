/*
 * Outcomes of CheckRefreshTokenErrorUseCase; Failed covers every unrecognised or unreadable error.
 */
package com.weldalia.authentication.domain.model

sealed class RefreshTokenError {
    object Revoked : RefreshTokenError()
    object AccountRemoved : RefreshTokenError()
    object Failed : RefreshTokenError()
}
