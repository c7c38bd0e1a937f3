/*
 * Contract for the QR login call, whose flow emits a string once collected.
 */
package app.auth

import kotlinx.coroutines.flow.Flow

interface QrAuthRepository {
    fun loginWithQrData(qrData: String): Flow<String>
}
