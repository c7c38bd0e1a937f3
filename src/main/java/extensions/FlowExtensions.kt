/*
 * Shortcut that starts collecting a flow in a BaseViewModel's main-thread scope and returns the
 * Job.
 */
package extensions

import base.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn

fun <T> Flow<T>.launchIn(viewModel: BaseViewModel): Job = launchIn(viewModel.viewModelScope)
