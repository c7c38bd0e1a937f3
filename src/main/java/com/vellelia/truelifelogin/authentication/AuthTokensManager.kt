/*
 * Delivers access tokens from a flow source to an AuthCallback and reports flow failures as
 * errors. The get method stores the callback, then launches a coroutine on the auth service's
 * dispatcher that hands a token flow to FlowLauncher.collectIn. That flow sends each value to
 * onTokenReceived and turns an exception into one onTokenError call.
 */
package com.vellelia.truelifelogin.authentication

import android.content.Context
import auth.AuthFactory
import auth.factory.FlowServices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import launcher.FlowLauncher
import timber.log.Timber

/**
 * Collects the user's access token and reports it, or the failure, through [AuthCallback].
 */
@Deprecated(message = "This class is deprecated, Class will be remove in future release")
class AuthTokensManager(private val appContext: Context?) {

    @Deprecated(message = "")
    interface AuthCallback {
        @Deprecated(message = "")
        fun onTokenReceived(accessToken: String?)
        @Deprecated(message = "")
        fun onTokenError(errorMessage: String?, isRevoke: Boolean)
    }

    /**
     * Each token and error is read through this field, so a later get call redirects coroutines
     * launched earlier to the new callback.
     */
    private var callback: AuthCallback? = null
    private val authService by lazy { AuthFactory.create() }
    private val tokenRepository by lazy { FlowServices.profileFlowSource() }

    @Deprecated(message = "")
    fun get(callback: AuthCallback?) {
        // With no context, nothing is stored or launched and the callback is never invoked.
        if (appContext == null) {
            Timber.e("(AuthModule) Argument 'context' is null")
            return
        }

        this.callback = callback
        CoroutineScope(authService.dispatcher).launch {
            FlowLauncher.collectIn(
                source = tokenRepository()
                    .flowOn(authService.dispatcher)
                    .onEach { this@AuthTokensManager.callback?.onTokenReceived(it) }
                    .catch {
                        // Matching ignores case, so a message "token revoked" gives true, while a
                        // null message becomes empty and gives false.
                        val isRevoke = it.message.orEmpty().contains("REVOKE", true)
                        this@AuthTokensManager.callback?.onTokenError(it.message, isRevoke)
                    }, scope = this
            )
        }
    }
}
