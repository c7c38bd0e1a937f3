/*
 * Contract for a profile stream that emits parsed ProfileModel objects.
 */
package auth

import com.weldalia.authentication.domain.model.ProfileModel
import kotlinx.coroutines.flow.Flow

interface ProfileStreamSource {
    fun observeProfile(): Flow<ProfileModel>
}
