/*
 * Exchanges scanned QR data for a login result by posting it to the QR endpoint named in the
 * config model, along with the current refresh token, client and device details. The work runs
 * inside a cold Flow, so values are read and the call is made only when the flow is collected. The
 * single emitted String is what bodyOrThrow returns from the response.
 */
package app.auth

import app.mapper.bodyOrThrow
import app.network.AuthApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class QrAuthRepositoryImpl(
    private val exchangeApi: AuthApi,
    private val configsModelRepository: ConfigsModelRepository,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val sessionRepository: SessionRepository
) : QrAuthRepository {

    /**
     * Parameter names for the request body, plus the fixed grant type value sent with every QR
     * login.
     */
    companion object {
        private const val KEY_QR_DATA = "qr_data"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_CLIENT_ID = "client_id"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_DEVICE_MODEL = "device_model"
        private const val KEY_LATLONG = "latlong"
        private const val KEY_IP_ADDRESS = "ip_address"
        private const val KEY_SCOPE = "scope"
        private const val KEY_GRANT_TYPE = "grant_type"
        private const val GRANT_TYPE_QR_CODE = "qr_code"
    }

    override fun loginWithQrData(qrData: String): Flow<String> = flow {
        val configsModel = configsModelRepository.getConfigsModel()
        val url = configsModel.apiAuthQrCode
        val param = HashMap<String, String>().apply {
            put(KEY_QR_DATA, qrData)
            // With no stored refresh token the key is still present, with an empty value.
            put(KEY_REFRESH_TOKEN, sessionRepository.refreshToken.orEmpty())
            put(KEY_CLIENT_ID, authPreferenceRepository.getClientId())
            put(KEY_DEVICE_ID, authPreferenceRepository.getDeviceId())
            put(KEY_DEVICE_MODEL, authPreferenceRepository.getDeviceModel())
            put(KEY_LATLONG, authPreferenceRepository.getLatlong())
            put(KEY_IP_ADDRESS, authPreferenceRepository.getIpAddress())
            put(KEY_SCOPE, authPreferenceRepository.getScope())
            put(KEY_GRANT_TYPE, GRANT_TYPE_QR_CODE)
        }
        // An exception thrown here or by bodyOrThrow propagates to the collector and nothing is
        // emitted.
        val response = exchangeApi.loginWithQrCode(url, param)
        emit(response.bodyOrThrow())
    }
}
