/*
 * Implements TokenResetter, which AppServices hands to SessionLogout. The intent carries only the
 * action and no extras.
 */
package broadcast

import android.content.Context
import android.content.Intent
import auth.TokenResetter

/**
 * Tells the host app, by a broadcast within its own package, that the session was reset.
 */
internal class BroadcastAuthenticatorRepository(private val context: Context) : TokenResetter {
    override fun reset() = context.sendBroadcast(Intent(ACTION_RESET).setPackage(context.packageName))

    companion object {
        const val ACTION_RESET = "auth.action.SESSION_RESET"
    }
}
