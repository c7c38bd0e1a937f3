/*
 * Declares the authentication calls as suspend Retrofit form-encoded POSTs, each taking its full
 * address from the caller through @Url and its form fields from a map. Every method returns
 * Retrofit's Response wrapper, so an HTTP error status comes back as a value for the caller to
 * check rather than as an exception.
 */
package app.network

import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import com.weldalia.authentication.data.model.response.LogoutResponse
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface AuthApi {

    /**
     * Three calls decode into the same ExchangeAuthorizationResponse type; each params entry
     * becomes one form field.
     */
    @FormUrlEncoded
    @POST
    suspend fun exchangeAuthorization(
        @Url url: String,
        @FieldMap params: Map<String, String>
    ): Response<ExchangeAuthorizationResponse>

    @FormUrlEncoded
    @POST
    suspend fun loginWithCode(
        @Url url: String,
        @FieldMap params: Map<String, String>
    ): Response<ExchangeAuthorizationResponse>

    @FormUrlEncoded
    @POST
    suspend fun exchangeToken(
        @Url url: String,
        @FieldMap params: Map<String, String>
    ): Response<ExchangeAuthorizationResponse>

    /**
     * The body comes back as a plain String, not a parsed model.
     */
    @FormUrlEncoded
    @POST
    suspend fun loginWithQrCode(
        @Url url: String,
        @FieldMap params: Map<String, String>
    ): Response<String>

    @FormUrlEncoded
    @POST
    suspend fun logout(
        @Url url: String,
        @FieldMap params: Map<String, String>
    ): Response<LogoutResponse>

    @FormUrlEncoded
    @POST
    suspend fun requestBiometricToken(
        @Url url: String,
        @FieldMap params: Map<String, String>
    ): Response<String>

    @FormUrlEncoded
    @POST
    suspend fun revokeBiometricToken(
        @Url url: String,
        @FieldMap params: Map<String, String>
    ): Response<String>

}
