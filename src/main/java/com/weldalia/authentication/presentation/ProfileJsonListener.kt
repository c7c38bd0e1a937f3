/*
 * Callback that receives the profile as a JSON string, or an error message.
 */
package com.weldalia.authentication.presentation

interface ProfileJsonListener {
    fun onSuccess(profileJson: String)
    fun onError(message: String?)
}
