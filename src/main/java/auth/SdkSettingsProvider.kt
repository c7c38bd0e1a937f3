/*
 * Returns the custom SDK settings straight from auth preferences on every invoke, with no caching
 * here.
 */
package auth

import com.weldalia.authentication.domain.model.CustomSDKSettings
import app.auth.AuthPreferenceRepository

internal class SdkSettingsProvider(
    private val authPreferenceRepository: AuthPreferenceRepository
) : SdkSettingsSource {
    override fun invoke(): CustomSDKSettings = authPreferenceRepository.getCustomSdkSettings()
}
