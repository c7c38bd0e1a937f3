package com.weldalia.authentication.domain.model

/**
 * The host app's own settings for the SDK, handed back as given.
 */
data class CustomSDKSettings(val settings: Map<String, String> = emptyMap())
