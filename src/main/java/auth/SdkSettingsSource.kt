/*
 * Contract that hands back the host's CustomSDKSettings as given at setup.
 */
package auth

import com.weldalia.authentication.domain.model.CustomSDKSettings

interface SdkSettingsSource {
    fun invoke(): CustomSDKSettings
}
