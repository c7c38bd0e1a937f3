/*
 * Callable contract that returns a stream of strings when invoked.
 */
package auth

import kotlinx.coroutines.flow.Flow

interface ProfileFlowSource {
    operator fun invoke(): Flow<String>
}
