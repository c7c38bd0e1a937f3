/*
 * Callback for QR login; success carries nothing, and the error message is non-null.
 */
package com.weldalia.authentication.presentation

interface QrCodeLoginListener {
    fun onSuccess()
    fun onError(message: String)
}
