/*
 * Raw-string GET calls to partner endpoints. The environment key goes in a header and the user id
 * goes in the user_id query parameter.
 */
package partner

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Each call gets the full URL, with the user's id in its path.
 */
interface PartnerApi {

    /**
     * Retrofit leaves out null values, so a null userId sends no user_id and a null token sends no
     * Authorization header; only this call takes a token.
     */
    @GET
    suspend fun getSubscriberCustomer(
        @Url url: String,
        @Header("x-environment-key") environmentKey: String,
        @Query("user_id") userId: String?,
        @Header("Authorization") token: String?
    ): Response<String>

    @GET
    suspend fun getBindingCustomer(
        @Url url: String,
        @Header("x-environment-key") environmentKey: String,
        @Query("user_id") userId: String?
    ): Response<String>

    @GET
    suspend fun getSubscriptionsCustomer(
        @Url url: String,
        @Header("x-environment-key") environmentKey: String,
        @Query("user_id") userId: String?
    ): Response<String>
}
