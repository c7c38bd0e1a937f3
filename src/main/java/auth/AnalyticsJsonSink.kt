/*
 * Contract for components that accept an analytics payload as JSON text.
 */
package auth

interface AnalyticsJsonSink {
    fun send(strJson: String)
}
