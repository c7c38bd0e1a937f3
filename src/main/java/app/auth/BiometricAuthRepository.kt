/*
 * Contract for biometric sign-in; its string result holds the silent token that revokeBiometric
 * takes back.
 */
package app.auth

import kotlinx.coroutines.flow.Flow

interface BiometricAuthRepository {
    fun loginWithBiometric(): Flow<String>
    fun revokeBiometric(silentToken: String): Flow<String>
}
