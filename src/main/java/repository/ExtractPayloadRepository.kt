/*
 * Decodes only the second dot-separated part of a JWT. A token with no dot, bad base64url or bad
 * JSON gives null instead of throwing.
 */
package repository

import android.util.Base64
import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ProfileModel

class ExtractPayloadRepository {
    /**
     * The payload part of a JWT, base64url JSON; null for a null or unreadable token.
     */
    fun extractPayload(token: String?): ProfileModel.PayloadModel? {
        val payload = token?.split(".")?.getOrNull(1) ?: return null
        return runCatching {
            Gson().fromJson(String(Base64.decode(payload, Base64.URL_SAFE)), ProfileModel.PayloadModel::class.java)
        }.getOrNull()
    }
}
