/*
 * Holds the host's setup values and serves them through getters, which the URL builders and
 * repositories read at request time. The last three getters store nothing here and look their
 * value up on every call. Device id and model go through AppServices.instance, and the token goes
 * through its session repository, so all three throw if called before AppServices.setup has
 * assigned the instance.
 */
package app.auth

import auth.factory.AppServices
import com.weldalia.authentication.domain.model.CustomSDKSettings

/**
 * The host app's settings, kept as given at setup. Device id and model come from the device,
 * and the auth token is the stored session's access token.
 */
class AuthPreferenceRepository(
    private val clientId: String,
    private val clientSecret: String,
    private val scope: String,
    private val redirectUri: String,
    private val flow: String,
    private val appVersion: String,
    private val clientKey: String,
    private val environmentKey: String,
    private val latlong: String = "",
    private val ipAddress: String = "",
    private val signInUrl: String? = null,
    private val customSdkSettings: CustomSDKSettings = CustomSDKSettings()
) {
    fun getClientId() = clientId
    fun getClientSecret() = clientSecret
    fun getScope() = scope
    fun getRedirectUri() = redirectUri
    fun getFlow() = flow
    fun getAppVersion() = appVersion
    fun getClientKey() = clientKey
    fun getEnvironmentKey() = environmentKey
    fun getLatlong() = latlong
    fun getIpAddress() = ipAddress
    fun getSignInUrl() = signInUrl
    fun getCustomSdkSettings() = customSdkSettings
    fun getDeviceId() = AppServices.instance.deviceRepository.deviceId
    fun getDeviceModel() = AppServices.instance.deviceRepository.deviceModel
    /**
     * With no stored session this gives an empty string, so the result is never null.
     */
    fun getAuthToken() = AppServices.sessionRepository().accessToken.orEmpty()
}
