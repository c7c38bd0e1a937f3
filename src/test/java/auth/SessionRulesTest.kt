/*
 * Checks how the session updater stores root tokens and how the logout handler treats the
 * silent-login account, reading the preferences and the root-token file directly.
 */
package auth

import android.accounts.Account
import android.accounts.AccountManager
import app.auth.SessionRepositoryImpl
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SessionRulesTest : SdkTest() {

    private val prefs = context.getSharedPreferences("auth_session", 0)
    private val tokensFile = File(context.filesDir, "auth_root_tokens.json")

    @Test
    fun sessionTokenSaverKeepsRootTokensAndWritesTheFileOnce() {
        services.sessionUpdater.execute("root-access", "root-refresh", server.jwt("alice", now() + 60), "refresh", 60)
        val saved = tokensFile.readText()
        // The second update passes null root tokens: the stored ones stay, the user becomes bob,
        // and the root-token file is not rewritten.
        services.sessionUpdater.execute(null, null, server.jwt("bob", now() + 60), "refresh-2", 60)
        assertEquals("root-access", prefs.getString(SessionRepositoryImpl.ROOT_ACCESS_TOKEN, null))
        assertEquals("root-refresh", prefs.getString(SessionRepositoryImpl.ROOT_REFRESH_TOKEN, null))
        assertEquals("bob", session.sub)
        assertEquals(saved, tokensFile.readText())
        // The file holds the client key with both root tokens, in this key order.
        assertEquals(
            "{\"client_key\":\"client-key\",\"root_access_token\":\"root-access\",\"root_refresh_token\":\"root-refresh\"}",
            saved
        )
    }

    @Test
    fun sessionLogoutRemovesTheSilentLoginAccountOnlyWhenAsked() {
        val accountManager = AccountManager.get(context)
        accountManager.addAccountExplicitly(Account("alice", DeleteSilentLoginAccountUseCase.ACCOUNT_TYPE), null, null)
        signIn()
        // Without an argument, logout clears the access token but keeps the account; passing true
        // removes it.
        services.logoutHandler.invoke()
        assertNull(session.accessToken)
        assertEquals(1, accountManager.getAccountsByType(DeleteSilentLoginAccountUseCase.ACCOUNT_TYPE).size)
        services.logoutHandler.invoke(true)
        assertEquals(0, accountManager.getAccountsByType(DeleteSilentLoginAccountUseCase.ACCOUNT_TYPE).size)
    }
}
