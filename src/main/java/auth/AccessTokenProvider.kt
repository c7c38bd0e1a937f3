/*
 * Supplies an access token as a cold flow. Each collection checks the stored JWT against the
 * current local time and branches on the result: a valid token is read from the session, an
 * expired one is refreshed, and an invalid one triggers logout. Each failure ends the flow with an
 * IllegalStateException. The mutex makes collections take turns.
 */
package auth

import app.auth.SessionRepository
import com.weldalia.authentication.domain.model.AuthTokenModel
import com.weldalia.authentication.domain.model.RefreshTokenError
import com.weldalia.authentication.domain.usecase.ValidateCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

internal class AccessTokenProvider(
    private val sessionRepository: SessionRepository,
    private val currentLocalTimeUseCase: CurrentLocalTimeUseCase,
    private val validateJwtUseCase: ValidateJwtUseCase,
    private val refreshAccessTokenUseCase: RefreshTokenRepository,
    private val revokeUserSessionUseCase: LogoutHandler,
    private val checkRefreshTokenErrorUseCase: CheckRefreshTokenErrorUseCase
) : ProfileFlowSource {

    private val mutex = Mutex()

    private fun refreshAccessToken(): Flow<String> {
        // A missing refresh token is passed on as an empty string instead of failing here.
        val refreshToken = sessionRepository.refreshToken.orEmpty()
        return refreshAccessTokenUseCase.refresh(
            refreshToken
        )
            .catchToAccessTokenFlow()
    }

    /**
     * Only upstream errors are caught, including the mapper's missing-access-token error, which is
     * classified like any refresh failure.
     */
    private fun Flow<AuthTokenModel>.catchToAccessTokenFlow(): Flow<String> =
        MappedTokenFlow(this)
            .catch { throwable ->
                val errorMessage = throwable.message.orEmpty()
                val refreshTokenError = checkRefreshTokenErrorUseCase.check(errorMessage)
                // Revoked or AccountRemoved yield the revoked code; any other result yields the
                // failed code.
                val resultError = if (refreshTokenError is RefreshTokenError.Revoked ||
                    refreshTokenError is RefreshTokenError.AccountRemoved
                ) {
                    "REFRESH_TOKEN_REVOKED"
                } else {
                    "REFRESH_TOKEN_FAILED"
                }
                // The original throwable is not attached, so collectors see only the code.
                throw IllegalStateException(resultError)
            }

    override fun invoke(): Flow<String> = flow {
        // flatMapConcat runs each branch inside this emit, so the lock also covers refresh, logout
        // and downstream collection.
        mutex.withLock {
            val validateCase = validateJwtUseCase.validate(
                currentLocalTimeUseCase.now()
            )
            emit(validateCase)
        }
    }.flatMapConcat { validateCase ->
        Timber.d("(AuthModule) validateCase: $validateCase")

        when (validateCase) {
            ValidateCase.VALID -> flow {
                val accessToken =
                    sessionRepository.accessToken
                        ?: throw IllegalStateException(ValidateCase.ACCESS.message)
                emit(accessToken)
            }
            ValidateCase.EXPIRE -> refreshAccessToken()

            // The logout handler finishes before the error is thrown, so it has already run when
            // collectors see the failure.
            ValidateCase.INVALID -> flow {
                revokeUserSessionUseCase.invoke()
                throw IllegalStateException(validateCase.message)
            }
            else -> flow {
                throw IllegalStateException(validateCase.message)
            }
        }
    }

    // Maps each token model to its access token, failing when the access token is absent.
    private class MappedTokenFlow(
        private val source: Flow<AuthTokenModel>
    ) : Flow<String> {
        override suspend fun collect(collector: FlowCollector<String>) {
            source.collect(
                AccessTokenMapperCollector(
                    collector
                )
            )
        }

        private class AccessTokenMapperCollector(
            private val collector: FlowCollector<String>
        ) : FlowCollector<AuthTokenModel> {
            /**
             * A null access token ends the flow with the ACCESS message, which
             * catchToAccessTokenFlow then replaces with a refresh code.
             */
            override suspend fun emit(value: AuthTokenModel) {
                collector.emit(
                    value.accessToken ?: throw IllegalStateException(ValidateCase.ACCESS.message)
                )
            }
        }
    }
}
