/*
 * Posts an IP address and a location string as the form fields ip_address and latlong to a
 * caller-supplied URL, returning either a parsed ProfileResponse or the raw String body.
 */
package app.network

import com.weldalia.authentication.data.model.response.ProfileResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface LocationApi {

    @FormUrlEncoded
    @POST
    suspend fun fetchProfile(
        @Url url: String,
        @Field("ip_address") ipAddress: String,
        @Field("latlong") location: String
    ): Response<ProfileResponse>

    @FormUrlEncoded
    @POST
    suspend fun fetchProfileJson(
        @Url url: String,
        @Field("ip_address") ipAddress: String,
        @Field("latlong") location: String
    ): Response<String>
}
