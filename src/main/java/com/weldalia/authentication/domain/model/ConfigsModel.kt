/*
 * Endpoint URLs and settings from the configs JSON. It is parsed by a plain Gson, so the JSON keys
 * are these camelCase names. partner groups the three subscription endpoints, and whitelistUrl
 * holds a list of URLs.
 */
package com.weldalia.authentication.domain.model

data class ConfigsModel(
    val apiGetTokenUrl: String,
    val apiRevokeUrl: String,
    val apiGetUserInfoUrl: String,
    val apiBiometricToken: String,
    val apiBiometricRevoke: String,
    val apiAuthQrCode: String,
    val webSignInUrl: String,
    val webSignUpUrl: String,
    val whitelistUrl: List<String>,
    val partner: PartnerModel,
    val appConfig: AppConfigModel
) {
    data class PartnerModel(
        val apiGetSubscriberCustomer: String,
        val apiGetBindingCustomer: String,
        val apiGetSubscriptionsCustomer: String
    )

    /**
     * timeoutApiWebview is in seconds.
     */
    data class AppConfigModel(val timeoutApiWebview: Long)
}
