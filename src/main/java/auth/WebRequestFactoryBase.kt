/*
 * Builds a web login URL. Subclasses supply the base URL and the extra parameters, and getUrl adds
 * the client, redirect and device values, each percent-encoded.
 */
package auth

import android.net.Uri
import app.auth.AuthPreferenceRepository
import device.DeviceRepository

abstract class WebRequestFactoryBase(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val deviceRepository: DeviceRepository
) {
    abstract fun getBaseUrl(): String

    abstract fun getExtraParams(): String

    fun getUrl(): String = getBaseUrl() +
        "?client_id=" + Uri.encode(authPreferenceRepository.getClientId()) +
        "&redirect_uri=" + Uri.encode(authPreferenceRepository.getRedirectUri()) +
        "&device_id=" + Uri.encode(deviceRepository.deviceId) +
        "&device_model=" + Uri.encode(deviceRepository.deviceModel) +
        getExtraParams()
}
