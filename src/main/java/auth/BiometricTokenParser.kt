/*
 * Turns a token string into a biometric token model as a flow.
 */
package auth

import com.weldalia.authentication.domain.model.BiometricTokenModel
import kotlinx.coroutines.flow.Flow

interface BiometricTokenParser {
    fun parseToken(token: String): Flow<BiometricTokenModel>
}
