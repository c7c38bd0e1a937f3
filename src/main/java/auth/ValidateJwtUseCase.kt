/*
 * Classifies the stored access token against a time given in epoch seconds.
 */
package auth

import app.auth.SessionRepository
import com.weldalia.authentication.domain.usecase.ValidateCase
import repository.ExtractPayloadRepository

class ValidateJwtUseCase(
    private val sessionRepository: SessionRepository,
    private val extractPayloadRepository: ExtractPayloadRepository
) {
    fun validate(now: Long): ValidateCase {
        val accessToken = sessionRepository.accessToken ?: return ValidateCase.ACCESS
        val payload = extractPayloadRepository.extractPayload(accessToken) ?: return ValidateCase.INVALID
        // An exp equal to now already counts as expired: exp 100 with now 100 gives EXPIRE, while
        // now 99 gives VALID.
        return if (payload.exp <= now) ValidateCase.EXPIRE else ValidateCase.VALID
    }
}
