/*
 * Supplies the sign-in page address and its extra query parameters, both read mostly from stored
 * auth preferences, to the web request factory it extends.
 */
package auth

import app.auth.AuthPreferenceRepository
import app.auth.ConfigsModelRepository
import device.DeviceRepository

class SignInUrlRepository(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    deviceRepository: DeviceRepository
) : WebRequestFactoryBase(
    authPreferenceRepository,
    deviceRepository
), WebUrlProvider {
    override fun getBaseUrl(): String {
        // A stored sign-in URL takes precedence; the configs model's web sign-in URL is used only
        // when the stored one is null.
        return authPreferenceRepository.getSignInUrl() ?: configsModelRepository.getConfigsModel().webSignInUrl
    }

    override fun getExtraParams(): String {
        val flow = authPreferenceRepository.getFlow()
        val scopes = authPreferenceRepository.getScope()
        return "&flow=$flow&scope=$scopes&app_version=${authPreferenceRepository.getAppVersion()}&jwt_version=2&root_token=1"
    }
}
