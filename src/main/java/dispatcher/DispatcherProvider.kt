/*
 * Supplies the IO dispatcher by default; a different one can be passed in its place.
 */
package dispatcher

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class DispatcherProvider(val io: CoroutineDispatcher = Dispatchers.IO)
