/*
 * Holds the coroutine dispatcher for auth work; create reads AppServices.instance, so it works
 * only after AppServices.setup.
 */
package auth

import auth.factory.AppServices
import kotlinx.coroutines.CoroutineDispatcher

class AuthFactory private constructor(val dispatcher: CoroutineDispatcher) {
    companion object {
        /**
         * The SDK's io dispatcher, from the services that the host set up.
         */
        fun create() = AuthFactory(AppServices.instance.dispatcherProvider.io)
    }
}
