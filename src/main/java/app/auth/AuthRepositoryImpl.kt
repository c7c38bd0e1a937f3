/*
 * Builds requests to the token endpoint for three ways of getting tokens: an authorization code
 * with its verifier, a login code, or a refresh token. Each method returns a flow that, when
 * collected, reads the configs for apiGetTokenUrl and builds a string map from the caller's
 * argument, values from the preference repository and fixed constants. It then calls the matching
 * AuthApi method and emits the body returned by bodyOrThrow. The class holds no state beyond its
 * three injected collaborators.
 */
package app.auth

import app.mapper.bodyOrThrow
import app.network.AuthApi
import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import kotlinx.coroutines.flow.flow

class AuthRepositoryImpl(
    private val exchangeApi: AuthApi,
    private val configsModelRepository: ConfigsModelRepository,
    private val authPreferenceRepository: AuthPreferenceRepository,
) : AuthRepository {

    /**
     * Cold flow: configs and stored preferences are read on each collection, not when this is
     * called. An exception from getConfigsModel, the request or bodyOrThrow reaches the collector with
     * nothing emitted.
     */
    override fun exchangeAuthorization(
        verifier: String,
        code: String
    ) = flow<ExchangeAuthorizationResponse> {
        val model = configsModelRepository.getConfigsModel()
        // The map is built before the request starts, so every preference getter runs on each
        // collection, in the order listed, and emit is reached only after bodyOrThrow returns.
        emit(
            exchangeApi.exchangeAuthorization(
                url = model.apiGetTokenUrl,
                params = mapOf(
                    CODE to code,
                    CODE_VERIFIER to verifier,
                    CLIENT_ID to authPreferenceRepository.getClientId(),
                    DEVICE_ID to authPreferenceRepository.getDeviceId(),
                    DEVICE_MODEL to authPreferenceRepository.getDeviceModel(),
                    LATLONG to authPreferenceRepository.getLatlong(),
                    IP_ADDRESS to authPreferenceRepository.getIpAddress(),
                    REDIRECT_URI to authPreferenceRepository.getRedirectUri(),
                    GRANT_TYPE to GRANT_TYPE_AUTH_CODE,
                    ROOT_TOKEN to ROOT_TOKEN_FLAG,
                    JWT_VERSION_KEY to JWT_VERSION_VALUE
                )
            ).bodyOrThrow()
        )
    }

    /**
     * Sends fewer fields than the other two methods: only the login code, scope, the root token
     * flag and the jwt version. No client id, device fields or redirect uri are included.
     */
    override fun loginWithCode(loginCode: String) =
        flow<ExchangeAuthorizationResponse> {
            // As in the other methods, the configs and scope are read per collection, and a
            // failure here or in the call ends the flow with nothing emitted.
            val model = configsModelRepository.getConfigsModel()
            emit(
                exchangeApi.loginWithCode(
                    url = model.apiGetTokenUrl,
                    params = mapOf(
                        LOGIN_CODE to loginCode,
                        SCOPE to authPreferenceRepository.getScope(),
                        ROOT_TOKEN to ROOT_TOKEN_FLAG,
                        JWT_VERSION_KEY to JWT_VERSION_VALUE
                    )
                ).bodyOrThrow()
            )
        }

    /**
     * The grant_type value reuses the REFRESH_TOKEN constant, so "refresh_token" is both a key and
     * a value. Unlike exchangeAuthorization, this sends scope and leaves out redirect_uri and
     * root_token.
     */
    override fun refreshToken(
        refreshToken: String
    ) = flow<ExchangeAuthorizationResponse> {
        val model = configsModelRepository.getConfigsModel()
        emit(
            exchangeApi.exchangeToken(
                url = model.apiGetTokenUrl,
                params = mapOf(
                    REFRESH_TOKEN to refreshToken,
                    CLIENT_ID to authPreferenceRepository.getClientId(),
                    DEVICE_ID to authPreferenceRepository.getDeviceId(),
                    DEVICE_MODEL to authPreferenceRepository.getDeviceModel(),
                    LATLONG to authPreferenceRepository.getLatlong(),
                    IP_ADDRESS to authPreferenceRepository.getIpAddress(),
                    SCOPE to authPreferenceRepository.getScope(),
                    GRANT_TYPE to REFRESH_TOKEN,
                    JWT_VERSION_KEY to JWT_VERSION_VALUE
                )
            ).bodyOrThrow()
        )
    }

    /**
     * Form field keys and fixed values shared by the three builders. ROOT_TOKEN_FLAG goes only
     * with the code and login-code requests, while JWT_VERSION_VALUE goes with all three requests.
     */
    companion object {
        private const val CODE = "code"
        private const val CODE_VERIFIER = "code_verifier"
        private const val CLIENT_ID = "client_id"
        private const val DEVICE_ID = "device_id"
        private const val DEVICE_MODEL = "device_model"
        private const val LATLONG = "latlong"
        private const val IP_ADDRESS = "ip_address"
        private const val REDIRECT_URI = "redirect_uri"
        private const val GRANT_TYPE = "grant_type"
        private const val GRANT_TYPE_AUTH_CODE = "authorization_code"
        private const val LOGIN_CODE = "login_code"
        private const val REFRESH_TOKEN = "refresh_token"
        private const val SCOPE = "scope"
        private const val ROOT_TOKEN = "root_token"
        private const val ROOT_TOKEN_FLAG = "1"

        private const val JWT_VERSION_KEY = "jwt_version"
        private const val JWT_VERSION_VALUE = "2"
    }
}
