/*
 * Wraps an event and its value as JSON for the sink; for example, broadcast("Login", true) sends
 * {"event":"Login","value":true}.
 */
package auth

import com.google.gson.Gson

class BroadcastAnalyticEventUseCase(private val analyticsJsonSink: AnalyticsJsonSink) {
    fun broadcast(event: String, value: Any) =
        analyticsJsonSink.send(Gson().toJson(mapOf("event" to event, "value" to value)))
}
