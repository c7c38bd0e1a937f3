/*
 * Contract for the server-side logout; collecting the flow sends the request.
 */
package app.auth

import com.weldalia.authentication.data.model.response.LogoutResponse
import kotlinx.coroutines.flow.Flow

interface LogoutRepository {
    fun logout(): Flow<LogoutResponse>
}
