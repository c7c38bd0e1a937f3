/*
 * Revokes the session through apiRevokeUrl. When the flow from logout is collected, it reads the
 * configs, sends the client id, device model, location and ip address with by set to app, and
 * emits the body returned by bodyOrThrow. Any exception from those steps reaches the collector
 * with nothing emitted.
 */
package app.auth

import app.mapper.bodyOrThrow
import app.network.AuthApi
import com.weldalia.authentication.data.model.response.LogoutResponse
import kotlinx.coroutines.flow.flow

class LogoutRepositoryImpl(
    private val authApi: AuthApi,
    private val configsModelRepository: ConfigsModelRepository,
    private val authPreferenceRepository: AuthPreferenceRepository
) : LogoutRepository {

    override fun logout() = flow<LogoutResponse> {
        val model = configsModelRepository.getConfigsModel()
        emit(
            authApi.logout(
                url = model.apiRevokeUrl,
                params = hashMapOf(
                    IP_ADDRESS to authPreferenceRepository.getIpAddress(),
                    CLIENT_ID to authPreferenceRepository.getClientId(),
                    DEVICE_MODEL to authPreferenceRepository.getDeviceModel(),
                    LATLONG to authPreferenceRepository.getLatlong(),
                    BY to APP
                )
            ).bodyOrThrow()
        )
    }

    companion object {
        private const val IP_ADDRESS = "ip_address"
        private const val CLIENT_ID = "client_id"
        private const val DEVICE_MODEL = "device_model"
        private const val LATLONG = "latlong"
        private const val BY = "by"
        private const val APP = "app"
    }
}
