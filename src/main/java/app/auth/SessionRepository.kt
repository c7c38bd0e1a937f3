/*
 * Contract for session storage: tokens, expiry and profile, values derived from the profile,
 * root-token and validating-flag setters, and session clearing.
 */
package app.auth

import com.weldalia.authentication.domain.model.ProfileModel

interface SessionRepository {
    var accessToken: String?
    var refreshToken: String?
    var expireIn: Int
    var profile: ProfileModel?
    val sub: String?
    val loginByAccount: String?
    fun setRootAccessToken(accessToken: String?)
    fun setRootRefreshToken(refreshToken: String?)
    fun setValidateProcess(isValidating: Boolean)
    fun clearSession(onClear: () -> Unit)
}
