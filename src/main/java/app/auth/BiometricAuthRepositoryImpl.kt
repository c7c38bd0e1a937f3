/*
 * Requests and revokes biometric silent tokens by posting parameter maps to endpoints read from
 * the config model. Both methods return cold Flows, so the config read, the preference reads and
 * the network call run only when a collector starts, and again on each new collection. Each flow
 * emits the single String that bodyOrThrow yields from the response.
 */
package app.auth

import app.mapper.bodyOrThrow
import app.network.AuthApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class BiometricAuthRepositoryImpl(
    private val authApi: AuthApi,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val sessionRepository: SessionRepository,
    private val configsModelRepository: ConfigsModelRepository
) : BiometricAuthRepository {

    override fun loginWithBiometric(): Flow<String> = flow {
        val url = configsModelRepository.getConfigsModel().apiBiometricToken
        val param = HashMap<String, String>().apply {
            put("client_id", authPreferenceRepository.getClientId())
            put("client_secret", authPreferenceRepository.getClientSecret())
            // The username comes from the stored session profile; with no profile or account the
            // field is still sent, as an empty value.
            put("username", sessionRepository.loginByAccount.orEmpty())
            put("scope", authPreferenceRepository.getScope())
            put("device_id", authPreferenceRepository.getDeviceId())
            put("ip_address", authPreferenceRepository.getIpAddress())
            put("silent_token_type", "biometric")
        }
        emit(authApi.requestBiometricToken(url, param).bodyOrThrow())
    }

    /**
     * The caller supplies the token to revoke. Unlike login, this request sends device model and
     * location instead of username and scope, and marks the revocation as made by the device.
     */
    override fun revokeBiometric(silentToken: String): Flow<String> = flow {
        val url = configsModelRepository.getConfigsModel().apiBiometricRevoke
        val param = HashMap<String, String>().apply {
            put("client_id", authPreferenceRepository.getClientId())
            put("client_secret", authPreferenceRepository.getClientSecret())
            put("silent_token", silentToken)
            put("by", "device")
            put("device_id", authPreferenceRepository.getDeviceId())
            put("device_model", authPreferenceRepository.getDeviceModel())
            put("latlong", authPreferenceRepository.getLatlong())
            put("ip_address", authPreferenceRepository.getIpAddress())
            put("silent_token_type", "biometric")
        }
        // Any exception from the call or from bodyOrThrow ends the flow and reaches the collector
        // instead of a value.
        emit(authApi.revokeBiometricToken(url, param).bodyOrThrow())
    }
}
