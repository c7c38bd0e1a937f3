/*
 * Reports sign-in state as a flow with one value: true when a non-empty access token is stored.
 * The check runs on each collection, so a later collection sees a later sign-in or logout.
 */
package authstate

import app.auth.SessionRepository
import auth.factory.AppServices
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AuthStateHolder private constructor(private val sessionRepository: SessionRepository) {
    /**
     * Whether a session is stored when the flow is collected.
     */
    fun authState(): Flow<Boolean> = flow { emit(!sessionRepository.accessToken.isNullOrEmpty()) }

    companion object {
        fun current() = AuthStateHolder(AppServices.sessionRepository())
    }
}
