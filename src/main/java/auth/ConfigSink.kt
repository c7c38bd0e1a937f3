/*
 * Forwards each JSON string unchanged to the configs model repository's send method.
 */
package auth

import app.auth.ConfigsModelRepository

internal class ConfigSink(
    private val configsModelRepository: ConfigsModelRepository
) : AnalyticsJsonSink {
    override fun send(strJson: String) = configsModelRepository.send(strJson)
}
