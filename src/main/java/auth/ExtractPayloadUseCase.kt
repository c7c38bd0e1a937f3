/*
 * Rebuilds the stored profile's payload from the stored access token, starting from an empty
 * ProfileModel when no profile is stored.
 */
package auth

import app.auth.SessionRepository
import com.weldalia.authentication.domain.model.ProfileModel
import repository.ExtractPayloadRepository

class ExtractPayloadUseCase(
    private val sessionRepository: SessionRepository,
    private val extractPayloadRepository: ExtractPayloadRepository
) {
    /**
     * Puts the stored access token's payload into the stored profile.
     */
    fun execute() {
        // Assigning the result back is what stores a profile created here; with no readable token
        // the payload becomes null.
        sessionRepository.profile = (sessionRepository.profile ?: ProfileModel()).apply {
            payload = extractPayloadRepository.extractPayload(sessionRepository.accessToken)
        }
    }
}
