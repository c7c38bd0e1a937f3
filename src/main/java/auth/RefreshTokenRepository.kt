/*
 * Refreshes the session tokens. It checks the stored access token through ValidateJwtUseCase,
 * calls AuthRepository.refreshToken, writes every returned token through SessionUpdater and emits
 * only the new access token.
 */
package auth

import app.auth.AuthRepository
import com.weldalia.authentication.domain.model.AuthTokenModel
import com.weldalia.authentication.domain.usecase.ValidateCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class RefreshTokenRepository(
    private val authRepository: AuthRepository,
    private val sessionUpdater: SessionUpdater,
    private val validateJwtUseCase: ValidateJwtUseCase,
    private val currentLocalTimeUseCase: CurrentLocalTimeUseCase
) {
    /**
     * Unless forced, fails with the message "already" while the stored access token is still
     * valid. The new tokens are stored before the model is emitted.
     */
    fun refresh(refreshToken: String, isForceRefresh: Boolean = false): Flow<AuthTokenModel> = flow {
        // The check runs when the flow is collected, not when refresh is called. An expired,
        // unreadable or missing token all go on to the network.
        if (!isForceRefresh && validateJwtUseCase.validate(currentLocalTimeUseCase.now()) == ValidateCase.VALID) {
            throw IllegalStateException("already")
        }
        // A failed request throws before map runs, so the collector gets the exception and nothing
        // is saved.
        emitAll(authRepository.refreshToken(refreshToken).map {
            sessionUpdater.execute(it.rootAccessToken, it.rootRefreshToken, it.accessToken, it.refreshToken, it.expiresIn)
            AuthTokenModel(it.accessToken)
        })
    }
}
