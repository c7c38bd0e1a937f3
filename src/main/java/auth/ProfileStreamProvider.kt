/*
 * Turns each fetched profile response into the session's ProfileModel by filling its ascend and
 * more sections, then caches and emits it. The token and client id are read once per
 * observeProfile call, so a later token change only takes effect on a new call.
 */
package auth

import com.weldalia.authentication.domain.model.ProfileModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import app.auth.AuthPreferenceRepository
import app.auth.ProfileRepository
import app.auth.SessionRepository

internal class ProfileStreamProvider(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val profileRepository: ProfileRepository,
    private val sessionRepository: SessionRepository
) : ProfileStreamSource {
    override fun observeProfile(): Flow<ProfileModel> =
        profileRepository.getProfile(
            authPreferenceRepository.getAuthToken(),
            authPreferenceRepository.getClientId()
        ).map {
            // Reuses the cached object and changes it in place, so anything already holding that
            // reference sees the new fields.
            val profile = sessionRepository.profile ?: ProfileModel()
            // Becomes null whenever refs, ascendData or trueMoneyData is missing, which wipes any
            // earlier ascend value.
            profile.ascend = it.refs?.ascendData?.trueMoneyData?.let { data ->
                ProfileModel.AscendModel(
                    tmnId = data.tmnId,
                    createdAt = data.createdAt,
                    updatedAt = data.updatedAt,
                    status = data.status
                )
            }
            // Rebuilt in full on every emission from the response's top-level, trueId and
            // trueIdData fields.
            profile.more = ProfileModel.MoreModel(
                avatar = it.avatar,
                displayName = it.displayName,
                email = it.trueId?.email,
                loginByAccount = it.loginByAccount,
                mobile = it.trueId?.mobile,
                regDate = it.regDate,
                thaiIdLink = it.refs?.trueCorpData?.trueIdData?.thaiIdLink
            )
            sessionRepository.profile = profile
            profile
        }
}
