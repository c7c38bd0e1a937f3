/*
 * Logs out by deleting the silent-login account only when asked, then clearing the session with a
 * callback that wipes external files, broadcasts a "Logout" analytic event and resets the
 * broadcast authenticator.
 */
package auth

import broadcast.BroadcastAuthenticatorRepository
import file.FileExternal
import app.auth.SessionRepository

internal class SessionLogout(
    private val sessionRepository: SessionRepository,
    private val fileExternal: FileExternal,
    private val broadcastAnalyticEventUseCase: BroadcastAnalyticEventUseCase,
    private val broadcastAuthenticatorRepository: BroadcastAuthenticatorRepository,
    private val deleteSilentLoginAccountUseCase: DeleteSilentLoginAccountUseCase
) : LogoutHandler {

    override fun invoke(isDeleteSilentLoginAccount: Boolean) {
        if (isDeleteSilentLoginAccount) deleteSilentLoginAccountUseCase.invoke()
        // When and whether this callback runs is up to clearSession.
        sessionRepository.clearSession {
            fileExternal.clear()
            broadcastAnalyticEventUseCase.broadcast("Logout", true)
            broadcastAuthenticatorRepository.reset()
        }
    }
}
