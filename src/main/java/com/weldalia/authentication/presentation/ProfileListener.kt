/*
 * Callback that receives the parsed ProfileModel, or an error message that may be null.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.domain.model.ProfileModel

interface ProfileListener {
    fun onSuccess(profile: ProfileModel)
    fun onError(message: String?)
}
