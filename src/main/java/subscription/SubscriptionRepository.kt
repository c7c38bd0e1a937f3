/*
 * Contract for the partner subscription calls; each flow emits the response body as an unparsed
 * string.
 */
package subscription

import kotlinx.coroutines.flow.Flow

interface SubscriptionRepository {
    fun getSubscriberCustomer(userId: String?, token: String?): Flow<String>
    fun getBindingCustomer(userId: String?): Flow<String>
    fun getSubscriptions(userId: String?): Flow<String>
}
