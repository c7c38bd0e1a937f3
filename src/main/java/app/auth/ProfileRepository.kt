/*
 * Contract for the profile calls, which take the caller's IP address and location; one returns a
 * parsed answer, the other a string.
 */
package app.auth

import com.weldalia.authentication.data.model.response.ProfileResponse
import kotlinx.coroutines.flow.Flow

interface ProfileRepository {
    fun getProfile(ipAddress: String, location: String): Flow<ProfileResponse>
    fun getProfileInfo(ipAddress: String, location: String): Flow<String>
}
