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

    /**
     * Cold flow: config and preferences are read and the request is sent on each collection.
     */
    override fun loginWithBiometric(): Flow<String> = flow {
        val url = configsModelRepository.get().apiBiometricToken
        val param = HashMap<String, String>().apply {
            put("client_id", authPreferenceRepository.clientId)
            put("client_secret", authPreferenceRepository.clientSecret)
            // With no stored profile, the username is sent as an empty string.
            put("username", sessionRepository.loginByAccount.orEmpty())
            put("scope", authPreferenceRepository.scope)
            put("device_id", authPreferenceRepository.deviceId)
            put("ip_address", authPreferenceRepository.ipAddress)
            // Both requests in this class send the token type as biometric.
            put("silent_token_type", "biometric")
        }
        emit(authApi.requestPlainText(url, param).bodyOrThrow())
    }

    /**
     * Unlike the token request, this sends the silent token and device details but no username.
     */
    override fun revokeBiometric(silentToken: String): Flow<String> = flow {
        val url = configsModelRepository.get().apiBiometricRevoke
        val param = HashMap<String, String>().apply {
            put("client_id", authPreferenceRepository.clientId)
            put("client_secret", authPreferenceRepository.clientSecret)
            put("silent_token", silentToken)
            // Marks the revoke as made by the device.
            put("by", "device")
            put("device_id", authPreferenceRepository.deviceId)
            put("device_model", authPreferenceRepository.deviceModel)
            put("latlong", authPreferenceRepository.latlong)
            put("ip_address", authPreferenceRepository.ipAddress)
            put("silent_token_type", "biometric")
        }
        emit(authApi.requestRawText(url, param).bodyOrThrow())
    }
}
