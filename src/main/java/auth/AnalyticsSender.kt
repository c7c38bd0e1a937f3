/*
 * Forwards each JSON string unchanged to the analytics model repository's send method.
 */
package auth

import repository.AnalyticsModelRepository

internal class AnalyticsSender(
    private val analyticsModelRepository: AnalyticsModelRepository
) : AnalyticsJsonSink {
    override fun send(strJson: String) = analyticsModelRepository.send(strJson)
}
