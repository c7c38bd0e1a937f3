/*
 * Builds OkHttp clients that take all three timeouts from the app configuration and set two fixed
 * headers on each request. The configuration repository is fetched lazily, so the timeout is read
 * when a client is first built, and a later configuration change does not reach a client already
 * built.
 */
package app.network

import app.auth.ConfigsModelRepository
import auth.factory.AppServices
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response

object NetworkClients {

    private val config: ConfigsModelRepository by lazy {
        AppServices.configsModelRepository()
    }

    private fun buildClient(): OkHttpClient {
        val timeout: Long = config.getConfigsModel().appConfig.timeoutApiWebview

        return OkHttpClient().newBuilder().apply {
            dispatcher(
                Dispatcher().apply {
                    // Only one asynchronous call runs at a time per client; further calls wait in
                    // this dispatcher's queue.
                    this.maxRequests = 1
                }
            )
            readTimeout(timeout, TimeUnit.SECONDS)
            writeTimeout(timeout, TimeUnit.SECONDS)
            connectTimeout(timeout, TimeUnit.SECONDS)
            // No idle connections are kept, so a finished connection is not reused.
            connectionPool(ConnectionPool(0, 5, TimeUnit.MINUTES))
            protocols(listOf(Protocol.HTTP_1_1, Protocol.HTTP_2))
            addInterceptor(::addHeaders)
        }.build()
    }

    private fun addHeaders(
        chain: Interceptor.Chain
    ): Response {
        return chain.proceed(chain.request().newBuilder().header(
            "Content-Type",
            "application/json"
        ).header(
            "x-sdk_version",
            "5.2.3"
        ).build())
    }

    // Each client is built separately on first access
    val firstNetworkClient: OkHttpClient by lazy {
        buildClient()
    }

    val secondNetworkClient: OkHttpClient by lazy {
        buildClient()
    }
}
