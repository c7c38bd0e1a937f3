/*
 * Fetches partner customer and subscription data as cold flows. Each method builds its endpoint
 * from the configs model, fills the "{id}" placeholder from the session, adds the stored
 * environment key, calls the partner API and emits the unwrapped body; nothing runs until the flow
 * is collected.
 */
package subscription

import app.auth.AuthPreferenceRepository
import app.auth.ConfigsModelRepository
import app.auth.SessionRepository
import app.mapper.bodyOrThrow
import kotlinx.coroutines.flow.flow
import partner.PartnerApi

class SubscriptionRepositoryImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    private val sessionRepository: SessionRepository,
    private val partnerApi: PartnerApi
) : SubscriptionRepository {

    private fun replaceUserId(rawUrl: String): String {
        // Every "{id}" occurrence becomes the session sub, or is removed when sub is null; the
        // callers' userId argument plays no part here.
        return rawUrl.replace("{id}", sessionRepository.sub ?: "")
    }

    /**
     * Get subscriber customer information
     *
     * @param userId
     * @param token
     */
    override fun getSubscriberCustomer(userId: String?, token: String?) = flow {
        val url = replaceUserId(configsModelRepository.getConfigsModel().partner.apiGetSubscriberCustomer)
        val environmentKey = authPreferenceRepository.getEnvironmentKey()
        // Any exception from the call or from bodyOrThrow reaches the collector, and the flow
        // emits at most once.
        emit(partnerApi.getSubscriberCustomer(url, environmentKey, userId, token).bodyOrThrow())
    }

    /**
     * Get binding customer information
     *
     * @param userId
     */
    override fun getBindingCustomer(userId: String?) = flow {
        val url = replaceUserId(configsModelRepository.getConfigsModel().partner.apiGetBindingCustomer)
        val environmentKey = authPreferenceRepository.getEnvironmentKey()
        emit(partnerApi.getBindingCustomer(url, environmentKey, userId).bodyOrThrow())
    }

    /**
     * Get subscriptions information
     *
     * @param userId
     */
    override fun getSubscriptions(userId: String?) = flow {
        val url = replaceUserId(configsModelRepository.getConfigsModel().partner.apiGetSubscriptionsCustomer)
        val environmentKey = authPreferenceRepository.getEnvironmentKey()
        emit(partnerApi.getSubscriptionsCustomer(url, environmentKey, userId).bodyOrThrow())
    }
}
