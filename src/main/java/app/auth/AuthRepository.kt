/*
 * Contract for the token calls. Each returns a cold Flow, so its request runs only when the flow
 * is collected, and a rejected request surfaces as an exception in the collector.
 */
package app.auth

import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import kotlinx.coroutines.flow.Flow

interface AuthRepository {
    fun exchangeAuthorization(verifier: String, code: String): Flow<ExchangeAuthorizationResponse>
    fun loginWithCode(loginCode: String): Flow<ExchangeAuthorizationResponse>
    fun refreshToken(refreshToken: String): Flow<ExchangeAuthorizationResponse>
}
