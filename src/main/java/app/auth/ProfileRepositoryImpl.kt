/*
 * Fetches user info from apiGetUserInfoUrl, passing the caller's ip address and location
 * positionally. Both methods return cold flows that read the configs on each collection.
 * getProfile emits a parsed ProfileResponse from fetchProfile, and getProfileInfo emits the raw
 * body of fetchProfileJson as a String.
 */
package app.auth

import app.mapper.bodyOrThrow
import app.network.LocationApi
import com.weldalia.authentication.data.model.response.ProfileResponse
import kotlinx.coroutines.flow.flow

class ProfileRepositoryImpl(
    private val profileApi: LocationApi,
    private val configsModelRepository: ConfigsModelRepository
) : ProfileRepository {

    override fun getProfile(ipAddress: String, location: String) = flow<ProfileResponse> {
        val model = configsModelRepository.getConfigsModel()
        emit(
            profileApi.fetchProfile(
                model.apiGetUserInfoUrl,
                ipAddress,
                location
            ).bodyOrThrow()
        )
    }

    /**
     * Same URL and arguments as getProfile. Only the API method and the emitted type differ.
     */
    override fun getProfileInfo(ipAddress: String, location: String) = flow<String> {
        val model = configsModelRepository.getConfigsModel()
        emit(
            profileApi.fetchProfileJson(
                model.apiGetUserInfoUrl,
                ipAddress,
                location
            ).bodyOrThrow()
        )
    }
}
