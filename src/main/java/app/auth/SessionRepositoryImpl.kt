/*
 * Persists session state in SessionPrefs under fixed keys, so every property read or write goes
 * straight to storage rather than to a field. The profile is stored as Gson JSON and parsed again
 * on each read, which also happens whenever sub or loginByAccount is read. clearSession removes
 * the stored keys and then runs the caller's callback.
 */
package app.auth

import app.prefs.SessionPrefs
import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ProfileModel

class SessionRepositoryImpl(private val sessionPrefs: SessionPrefs) : SessionRepository {

    companion object {
        const val ACCESS_TOKEN = "auth_key_access"
        const val REFRESH_TOKEN = "auth_key_refresh"
        const val EXPIRE_IN = "auth_key_expire_in"
        const val PROFILE = "auth_key_profile"
        const val ROOT_ACCESS_TOKEN = "auth_key_root_access"
        const val ROOT_REFRESH_TOKEN = "auth_key_root_refresh"
        const val VALIDATE_PROCESS = "auth_key_validate_process"
    }

    /**
     * The root tokens are only written here, apart from being removed in clearSession.
     */
    override fun setRootAccessToken(accessToken: String?) {
        this.sessionPrefs.put(ROOT_ACCESS_TOKEN, accessToken)
    }

    override fun setRootRefreshToken(refreshToken: String?) {
        this.sessionPrefs.put(ROOT_REFRESH_TOKEN, refreshToken)
    }

    override var accessToken: String?
        get() = sessionPrefs.getString(ACCESS_TOKEN)
        set(value) { sessionPrefs.put(ACCESS_TOKEN, value) }

    override var refreshToken: String?
        get() = sessionPrefs.getString(REFRESH_TOKEN)
        set(value) { sessionPrefs.put(REFRESH_TOKEN, value) }

    override var expireIn: Int
        get() = sessionPrefs.getInt(EXPIRE_IN)
        set(value) { sessionPrefs.put(EXPIRE_IN, value) }

    /**
     * A new Gson instance is made on every access; a null profile is written as JSON null, which
     * parses back to null.
     */
    override var profile: ProfileModel?
        get() = Gson().fromJson(sessionPrefs.getString(PROFILE), ProfileModel::class.java)
        set(value) { sessionPrefs.put(PROFILE, Gson().toJson(value)) }

    /**
     * Each read of this or loginByAccount deserializes the whole profile again; either is null
     * when the profile or the nested part is missing.
     */
    override val sub: String?
        get() = profile?.payload?.sub

    override val loginByAccount: String?
        get() = profile?.more?.loginByAccount

    override fun setValidateProcess(isValidating: Boolean) {
        sessionPrefs.put(VALIDATE_PROCESS, isValidating)
    }

    /**
     * VALIDATE_PROCESS is not among the removed keys, so the validating flag outlives a clear;
     * onClear runs synchronously, only after every removal.
     */
    override fun clearSession(onClear: () -> Unit) {
        this.sessionPrefs.remove(ACCESS_TOKEN)
        this.sessionPrefs.remove(EXPIRE_IN)
        this.sessionPrefs.remove(PROFILE)
        this.sessionPrefs.remove(REFRESH_TOKEN)
        this.sessionPrefs.remove("auth_key_register_truemoney")
        this.sessionPrefs.remove(ROOT_ACCESS_TOKEN)
        this.sessionPrefs.remove(ROOT_REFRESH_TOKEN)
        onClear()
    }

}
