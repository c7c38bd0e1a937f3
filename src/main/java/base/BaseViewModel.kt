/*
 * Gives subclasses a main-thread scope whose SupervisorJob keeps one failed child from cancelling
 * the others.
 */
package base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

abstract class BaseViewModel {
    val viewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
}
