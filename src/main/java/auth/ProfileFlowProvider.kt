/*
 * Opens a stream of profile info strings, using the auth token and client id read once when
 * observeProfile is called.
 */
package auth

import kotlinx.coroutines.flow.Flow
import app.auth.AuthPreferenceRepository
import app.auth.ProfileRepository

internal class ProfileFlowProvider(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val profileRepository: ProfileRepository
) : ProfileFlowObserver {
    override fun observeProfile(): Flow<String> = profileRepository.getProfileInfo(
        authPreferenceRepository.getAuthToken(),
        authPreferenceRepository.getClientId()
    )
}
