/*
 * Stores new tokens and expiry in the session, rebuilds the profile from the access token's
 * payload, and writes the root tokens to external storage only once.
 */
package auth

import com.weldalia.authentication.domain.model.ProfileModel
import file.FileExternal
import app.auth.AuthPreferenceRepository
import repository.ExtractPayloadRepository
import app.auth.SessionRepository

internal class SessionTokenSaver(
    private val fileExternal: FileExternal,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val extractPayloadRepository: ExtractPayloadRepository,
    private val sessionRepository: SessionRepository
) : SessionUpdater {

    override fun execute(
        rootAccessToken: String?,
        rootRefreshToken: String?,
        accessToken: String?,
        refreshToken: String?,
        expiresIn: Int
    ) {
        // Null root tokens leave the stored ones unchanged, while access and refresh tokens below
        // are overwritten even with null.
        rootAccessToken?.also { sessionRepository.setRootAccessToken(it) }
        rootRefreshToken?.also { sessionRepository.setRootRefreshToken(it) }
        sessionRepository.accessToken = accessToken
        sessionRepository.refreshToken = refreshToken
        sessionRepository.expireIn = expiresIn
        // A new model: only more carries over from the old profile, so fields such as ascend
        // return to their defaults.
        ProfileModel().apply {
            payload = extractPayloadRepository.extractPayload(accessToken)
            more = sessionRepository.profile?.more
        }.also { sessionRepository.profile = it }
        // Once tokens are saved, later calls skip this; null root tokens are stored as empty
        // strings.
        if (!fileExternal.hasSavedTokens()) {
            fileExternal.saveTokens(
                authPreferenceRepository.getClientKey(),
                rootAccessToken.orEmpty(),
                rootRefreshToken.orEmpty()
            )
        }
    }
}
