/*
 * Silent token read from the silent_token key and later passed to revokeBiometric.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

data class BiometricTokenModel(@SerializedName("silent_token") val silentToken: String?)
