/*
 * Parses the token JSON with a fresh Gson; flowOf takes a ready value, so parsing and its errors
 * happen at call time, not collection.
 */
package auth

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.BiometricTokenModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class GsonBiometricTokenParser : BiometricTokenParser {
    override fun parseToken(token: String): Flow<BiometricTokenModel> = flowOf(
        Gson().fromJson(
            token,
            BiometricTokenModel::class.java
        )
    )
}
