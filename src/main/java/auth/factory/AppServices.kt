/*
 * Builds the whole object graph once from the host's Context, settings and configs JSON, and
 * publishes it as instance. Properties are created in declaration order, so each may only use
 * those declared above it. The session repository, the token file and the refresh repository are
 * each handed to several consumers, so sign-in, refresh and logout act on the same state. Two
 * Retrofit instances share one converter setup but send their calls through different OkHttp
 * clients.
 */
package auth.factory

import android.content.Context
import app.auth.AuthPreferenceRepository
import app.auth.AuthRepository
import app.auth.AuthRepositoryImpl
import app.auth.BiometricAuthRepository
import app.auth.BiometricAuthRepositoryImpl
import app.auth.ConfigsModelRepository
import app.auth.LogoutRepositoryImpl
import app.auth.ProfileRepositoryImpl
import app.auth.QrAuthRepositoryImpl
import app.auth.SessionRepository
import app.auth.SessionRepositoryImpl
import app.network.AuthApi
import app.network.LocationApi
import app.network.NetworkClients
import app.prefs.SessionPrefs
import auth.AccessTokenProvider
import auth.AnalyticsJsonSink
import auth.AnalyticsSender
import auth.AuthWebUrlProvider
import auth.BiometricTokenParser
import auth.BroadcastAnalyticEventUseCase
import auth.CheckRefreshTokenErrorUseCase
import auth.ConfigSink
import auth.CurrentLocalTimeUseCase
import auth.DeleteSilentLoginAccountUseCase
import auth.ExtractPayloadUseCase
import auth.GsonBiometricTokenParser
import auth.LogoutHandler
import auth.ProfileFlowProvider
import auth.ProfileFlowSource
import auth.ProfileStreamProvider
import auth.RefreshTokenRepository
import auth.SdkSettingsProvider
import auth.SdkSettingsSource
import auth.SessionLogout
import auth.SessionTokenSaver
import auth.SessionUpdater
import auth.SignInUrlRepository
import auth.ValidateJwtUseCase
import auth.WebUrlProvider
import auth2.AuthModule
import broadcast.BroadcastAuthenticatorRepository
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import device.DeviceRepository
import dispatcher.DispatcherProvider
import file.FileExternal
import java.io.File
import kotlinx.coroutines.FlowPreview
import okhttp3.OkHttpClient
import partner.PartnerApi
import repository.AnalyticsModelRepository
import repository.ExtractPayloadRepository
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import subscription.SubscriptionRepository
import subscription.SubscriptionRepositoryImpl

/**
 * The library's start. The host app calls [setup] once with its Context, its settings and its
 * configs JSON; every class is created and joined here, and the host reads from [instance] what
 * it calls.
 */
@OptIn(FlowPreview::class)
class AppServices private constructor(
    context: Context,
    preferences: AuthPreferenceRepository,
    configsJson: String
) {
    /**
     * Backed by the auth_session preferences, so the session persists and is read by
     * AuthPreferenceRepository, AuthStateHolder and the token providers.
     */
    val sessionRepository: SessionRepository = SessionRepositoryImpl(SessionPrefs(context))
    val deviceRepository = DeviceRepository(context)
    val dispatcherProvider = DispatcherProvider()
    private val analyticsModelRepository = AnalyticsModelRepository(context)
    /**
     * The configs are parsed here, so a bad configs JSON makes setup throw before anything below
     * this line is built.
     */
    val configsModelRepository = ConfigsModelRepository(configsJson, analyticsModelRepository)

    // Every call passes its full URL; the clients are built at the first call, once this is set up.
    private val authRetrofit = retrofit { NetworkClients.firstNetworkClient }
    /**
     * The lambda runs for each call, so every request uses whatever the NetworkClients property
     * returns at that moment.
     */
    private val partnerRetrofit = retrofit { NetworkClients.secondNetworkClient }
    private val authApi = authRetrofit.create(AuthApi::class.java)
    /**
     * Profile calls go through the auth Retrofit, not the partner one.
     */
    private val profileRepository =
        ProfileRepositoryImpl(authRetrofit.create(LocationApi::class.java), configsModelRepository)

    val signInUrlProvider: WebUrlProvider = SignInUrlRepository(preferences, configsModelRepository, deviceRepository)
    val authWebUrlProvider: WebUrlProvider = AuthWebUrlProvider(preferences, configsModelRepository, deviceRepository)
    val authRepository: AuthRepository = AuthRepositoryImpl(authApi, configsModelRepository, preferences)
    val biometricAuthRepository: BiometricAuthRepository =
        BiometricAuthRepositoryImpl(authApi, preferences, sessionRepository, configsModelRepository)
    val biometricTokenParser: BiometricTokenParser = GsonBiometricTokenParser()
    val subscriptionRepository: SubscriptionRepository = SubscriptionRepositoryImpl(
        preferences, configsModelRepository, sessionRepository, partnerRetrofit.create(PartnerApi::class.java)
    )
    val sdkSettings: SdkSettingsSource = SdkSettingsProvider(preferences)
    val configSink: AnalyticsJsonSink = ConfigSink(configsModelRepository)
    val analyticsSender: AnalyticsJsonSink = AnalyticsSender(analyticsModelRepository)
    val broadcastAnalyticEventUseCase = BroadcastAnalyticEventUseCase(analyticsSender)

    /**
     * One token file in the app's private files directory is shared by the session updater, the
     * logout handler and the auth module, so all three see the same root tokens.
     */
    private val fileExternal = FileExternal(File(context.filesDir, "auth_root_tokens.json"))
    private val extractPayloadRepository = ExtractPayloadRepository()
    private val currentLocalTimeUseCase = CurrentLocalTimeUseCase()
    private val validateJwtUseCase = ValidateJwtUseCase(sessionRepository, extractPayloadRepository)
    val sessionUpdater: SessionUpdater =
        SessionTokenSaver(fileExternal, preferences, extractPayloadRepository, sessionRepository)
    /**
     * Logout gets the session repository and token file that sign-in writes, plus the reset
     * broadcast and the removal of silent-login accounts.
     */
    val logoutHandler: LogoutHandler = SessionLogout(
        sessionRepository,
        fileExternal,
        broadcastAnalyticEventUseCase,
        BroadcastAuthenticatorRepository(context),
        DeleteSilentLoginAccountUseCase(context)
    )
    /**
     * One refresh repository serves both accessTokenProvider and authModule, so both apply the
     * same "already" check.
     */
    private val refreshTokenRepository =
        RefreshTokenRepository(authRepository, sessionUpdater, validateJwtUseCase, currentLocalTimeUseCase)
    /**
     * FlowServices.profileFlowSource returns this same instance, and authModule receives it too,
     * so they share one token state.
     */
    val accessTokenProvider: ProfileFlowSource = AccessTokenProvider(
        sessionRepository,
        currentLocalTimeUseCase,
        validateJwtUseCase,
        refreshTokenRepository,
        logoutHandler,
        CheckRefreshTokenErrorUseCase()
    )
    /**
     * The auth module gets the shared session, token file, refresh repository and token provider,
     * plus its own profile, logout and QR repositories built on the same authApi.
     */
    val authModule = AuthModule(
        fileExternal,
        broadcastAnalyticEventUseCase,
        ExtractPayloadUseCase(sessionRepository, extractPayloadRepository),
        ProfileStreamProvider(preferences, profileRepository, sessionRepository),
        ProfileFlowProvider(preferences, profileRepository),
        LogoutRepositoryImpl(authApi, configsModelRepository, preferences),
        refreshTokenRepository,
        QrAuthRepositoryImpl(authApi, configsModelRepository, preferences, sessionRepository),
        sessionRepository,
        accessTokenProvider,
        dispatcherProvider
    )

    /**
     * Retrofit requires a base URL even though every call replaces it. Scalars is registered
     * first, so String bodies arrive as raw text. Other types go to Gson, which maps snake_case
     * keys such as access_token onto accessToken.
     */
    private fun retrofit(client: () -> OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl("http://localhost/")
        .callFactory { client().newCall(it) }
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(
            GsonConverterFactory.create(
                GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
            )
        )
        .build()

    companion object {
        // Reading instance before setup throws UninitializedPropertyAccessException. Nothing built
        // in the constructor may read it, because it is assigned only after construction finishes.
        lateinit var instance: AppServices
            private set

        // The application context is kept rather than the caller's, so the graph does not hold an
        // Activity; calling setup again replaces instance with a new graph.
        fun setup(context: Context, preferences: AuthPreferenceRepository, configsJson: String): AppServices =
            AppServices(context.applicationContext, preferences, configsJson).also { instance = it }

        fun sessionRepository() = instance.sessionRepository

        fun configsModelRepository() = instance.configsModelRepository
    }
}
