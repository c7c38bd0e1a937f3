/*
 * Logs through Timber, so nothing appears unless a Tree is planted. The key/value form logs a line
 * like {Key=…, Value=…} followed by the throwable.
 */
package logging

import timber.log.Timber

object AppLogger {
    fun logError(throwable: Throwable, attributes: Map<String, String>) {
        Timber.e("$attributes $throwable")
    }

    fun logError(throwable: Throwable, key: String, value: String) =
        logError(throwable, mapOf("Key" to key, "Value" to value))
}
