package auth

import com.weldalia.authentication.domain.usecase.ValidateCase
import com.weldalia.authentication.presentation.LogoutListener
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import repository.ExtractPayloadRepository

class TokenRulesTest : SdkTest() {

    private val validateJwtUseCase = ValidateJwtUseCase(session, ExtractPayloadRepository())

    /**
     * Runs the provider to its first value and returns the message of the IllegalStateException it
     * must throw.
     */
    private fun accessTokenError() = assertThrows(IllegalStateException::class.java) {
        runBlocking { services.accessTokenProvider().first() }
    }.message

    @Test
    fun validateJwtTellsTheFourCases() {
        // No sign-in has happened yet, so the missing token gives ACCESS.
        assertEquals(ValidateCase.ACCESS, validateJwtUseCase.validate(now()))
        session.accessToken = "not-a-jwt"
        assertEquals(ValidateCase.INVALID, validateJwtUseCase.validate(now()))
        session.accessToken = server.jwt("alice", now())
        // With exp equal to the time checked the token is EXPIRE, and one second earlier it is
        // VALID: for exp 1000, validate(1000) gives EXPIRE and validate(999) gives VALID.
        assertEquals(ValidateCase.EXPIRE, validateJwtUseCase.validate(now()))
        assertEquals(ValidateCase.VALID, validateJwtUseCase.validate(now() - 1))
    }

    @Test
    fun expiredAccessTokenIsRefreshedAndStored() = runBlocking {
        signIn()
        val expired = server.jwt("alice", now() - 10)
        session.accessToken = expired
        val token = services.accessTokenProvider().first()
        assertNotEquals(expired, token)
        assertEquals(token, session.accessToken)
    }

    @Test
    fun unreadableAccessTokenClearsTheSession() {
        signIn()
        session.accessToken = "not-a-jwt"
        assertEquals(ValidateCase.INVALID.message, accessTokenError())
        // The unreadable token also clears the refresh token, while a missing one keeps the
        // signed-in user.
        assertNull(session.refreshToken)
    }

    @Test
    fun missingAccessTokenKeepsTheSession() {
        signIn()
        session.accessToken = null
        assertEquals(ValidateCase.ACCESS.message, accessTokenError())
        assertEquals("alice", session.sub)
    }

    @Test
    fun refreshFailuresAreRevokedOrFailed() {
        signIn()
        val refreshToken = session.refreshToken
        await<Unit> { services.authModule.logout2(object : LogoutListener { override fun onCompleted() { it += Unit } }) }
        session.refreshToken = refreshToken
        session.accessToken = server.jwt("alice", now() - 10)
        assertEquals("REFRESH_TOKEN_REVOKED", accessTokenError())
        session.refreshToken = "unknown"
        assertEquals("REFRESH_TOKEN_FAILED", accessTokenError())
    }

    @Test
    fun refreshIsRefusedWhileTheTokenIsValidUnlessForced() = runBlocking {
        signIn()
        val refreshTokenRepository =
            RefreshTokenRepository(services.authRepository, services.sessionUpdater, validateJwtUseCase, CurrentLocalTimeUseCase())
        // The freshly signed-in token is still valid, so an unforced refresh throws "already";
        // with force set to true it runs, and the new token is stored.
        val error = assertThrows(IllegalStateException::class.java) {
            runBlocking { refreshTokenRepository.refresh(session.refreshToken!!).first() }
        }
        assertEquals("already", error.message)
        val token = refreshTokenRepository.refresh(session.refreshToken!!, true).first().accessToken
        assertEquals(token, session.accessToken)
    }
}
