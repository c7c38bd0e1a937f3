/*
 * Each send is one broadcast with the action auth.action.ANALYTICS and the JSON under the json
 * extra. Both ConfigsModelRepository.send and AnalyticsSender end here.
 */
package repository

import android.content.Context
import android.content.Intent

/**
 * Hands analytics JSON to the host app as a broadcast within its own package.
 */
class AnalyticsModelRepository(private val context: Context) {
    fun send(strJson: String) = context.sendBroadcast(
        Intent(ACTION_ANALYTICS).setPackage(context.packageName).putExtra(EXTRA_JSON, strJson)
    )

    companion object {
        const val ACTION_ANALYTICS = "auth.action.ANALYTICS"
        const val EXTRA_JSON = "json"
    }
}
