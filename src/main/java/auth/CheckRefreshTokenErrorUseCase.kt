/*
 * Maps the exception message of a failed refresh to one of three outcomes, using the errorCode
 * field of its ErrorData JSON.
 */
package auth

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ErrorData
import com.weldalia.authentication.domain.model.RefreshTokenError

class CheckRefreshTokenErrorUseCase {
    /**
     * Reads the ErrorData JSON that bodyOrThrow throws; a message that is not one is a failure.
     */
    fun check(message: String): RefreshTokenError {
        // runCatching turns a message that is not ErrorData JSON into null. For example,
        // {"code":401,…,"errorCode":"token_revoked"} gives Revoked, while the plain message
        // "already" gives Failed.
        val errorCode = runCatching { Gson().fromJson(message, ErrorData::class.java)?.errorCode }.getOrNull()
        return when (errorCode) {
            REVOKED -> RefreshTokenError.Revoked
            ACCOUNT_REMOVED -> RefreshTokenError.AccountRemoved
            else -> RefreshTokenError.Failed
        }
    }

    companion object {
        const val REVOKED = "token_revoked"
        const val ACCOUNT_REMOVED = "account_removed"
    }
}
