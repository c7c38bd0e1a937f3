/*
 * Contract for a profile stream whose values are strings rather than ProfileModel objects.
 */
package auth

import kotlinx.coroutines.flow.Flow

interface ProfileFlowObserver {
    fun observeProfile(): Flow<String>
}
