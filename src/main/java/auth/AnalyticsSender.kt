package auth

import repository.AnalyticsModelRepository

internal class AnalyticsSender(
    private val analyticsModelRepository: AnalyticsModelRepository
) : AnalyticsEventSink {
    /**
     * Passes the JSON string unchanged to the analytics repository.
     */
    override fun sendAnalytics(strJson: String) = analyticsModelRepository.send(strJson)
}
