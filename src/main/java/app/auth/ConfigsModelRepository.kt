/*
 * Parses the configs JSON once, at construction, with a plain Gson, so the JSON keys must match
 * the ConfigsModel property names as written. Malformed JSON makes AppServices.setup throw. send
 * only forwards analytics JSON.
 */
package app.auth

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ConfigsModel
import repository.AnalyticsModelRepository

/**
 * The configs JSON that the host gives at setup, parsed once.
 */
class ConfigsModelRepository(
    configsJson: String,
    private val analyticsModelRepository: AnalyticsModelRepository
) {
    private val configsModel = Gson().fromJson(configsJson, ConfigsModel::class.java)

    fun getConfigsModel(): ConfigsModel = configsModel

    fun send(strJson: String) = analyticsModelRepository.send(strJson)
}
