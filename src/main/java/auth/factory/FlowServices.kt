/*
 * Static shortcut to the shared access token provider, usable only after AppServices.setup.
 */
package auth.factory

import auth.ProfileFlowSource

object FlowServices {
    /**
     * The access token source of the services that the host set up.
     */
    fun profileFlowSource(): ProfileFlowSource = AppServices.instance.accessTokenProvider
}
