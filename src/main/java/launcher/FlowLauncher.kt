/*
 * Starts collecting a flow in the given scope; the returned Job cancels the collection.
 */
package launcher

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn

object FlowLauncher {
    fun <T> collectIn(source: Flow<T>, scope: CoroutineScope) = source.launchIn(scope)
}
