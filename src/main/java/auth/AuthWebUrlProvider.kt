/*
 * Supplies the sign-up base URL from the configs model and adds flow, scope and fixed token query
 * parameters.
 */
package auth

import device.DeviceRepository
import app.auth.AuthPreferenceRepository
import app.auth.ConfigsModelRepository

internal class AuthWebUrlProvider(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    deviceRepository: DeviceRepository
) : WebRequestFactoryBase(authPreferenceRepository, deviceRepository), WebUrlProvider {

    override fun getBaseUrl(): String = configsModelRepository.getConfigsModel().webSignUpUrl

    /**
     * Starts with & so it can follow existing parameters; flow x and scope y give
     * "&flow=x&scope=y&jwt_version=2&root_token=1".
     */
    override fun getExtraParams(): String =
        "&flow=" + authPreferenceRepository.getFlow() + "&scope=" + authPreferenceRepository.getScope() +
            "&jwt_version=2&root_token=1"
}
