/*
 * Removes every account of the auth.silent_login type through AccountManager, one at a time, and
 * does nothing when there are none. SessionLogout receives it as one of its logout steps.
 */
package auth

import android.accounts.AccountManager
import android.content.Context

class DeleteSilentLoginAccountUseCase(private val context: Context) {
    /**
     * Removes the device's silent-login accounts of the SDK's account type.
     */
    fun invoke() {
        val accountManager = AccountManager.get(context)
        accountManager.getAccountsByType(ACCOUNT_TYPE).forEach { accountManager.removeAccountExplicitly(it) }
    }

    companion object {
        const val ACCOUNT_TYPE = "auth.silent_login"
    }
}
