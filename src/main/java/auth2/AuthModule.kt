/*
 * Exposes the authentication session to callers: it reads tokens and the cached profile from the
 * session repository, and runs login, refresh, profile, verification and logout requests as flows
 * whose results reach either listener callbacks or one-shot events. Every request flow follows the
 * same chain: the use case flow, usually moved to the io dispatcher with flowOn, then onEach for
 * results and catch for failures, started with launchIn(this). Because onEach sits before catch,
 * an exception thrown inside a success callback is also caught and reported through the error
 * path. Logout is the only path that clears the stored session.
 */
package auth2

import app.auth.LogoutRepository
import app.auth.QrAuthRepository
import app.auth.SessionRepository
import auth.BroadcastAnalyticEventUseCase
import auth.ExtractPayloadUseCase
import auth.ProfileFlowObserver
import auth.ProfileFlowSource
import auth.ProfileStreamSource
import auth.RefreshTokenRepository
import base.BaseViewModel
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.presentation.AccessTokenListener
import com.weldalia.authentication.presentation.LogoutListener
import com.weldalia.authentication.presentation.ProfileJsonListener
import com.weldalia.authentication.presentation.ProfileListener
import com.weldalia.authentication.presentation.QrCodeLoginListener
import dispatcher.DispatcherProvider
import event.SingleLiveEvent
import extensions.launchIn
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import file.FileExternal
import timber.log.Timber

@FlowPreview
class AuthModule(
    private val fileExternal: FileExternal,
    private val broadcastAnalyticEventUseCase: BroadcastAnalyticEventUseCase,
    private val extractPayloadUseCase: ExtractPayloadUseCase,
    private val getProfileUseCase: ProfileStreamSource,
    private val getProfileJsonUseCase: ProfileFlowObserver,
    private val logoutUseCase: LogoutRepository,
    private val refreshAccessTokenUseCase: RefreshTokenRepository,
    private val qrLoginUseCase: QrAuthRepository,
    private val sessionRepository: SessionRepository,
    private val selfVerifyUseCase: ProfileFlowSource,
    private val coroutineDispatcher: DispatcherProvider,
) : BaseViewModel() {

    /**
     * The refresh outcome events are filled only by refreshAccessToken; callers of refreshToken
     * with their own lambdas never touch them.
     */
    private val refreshSuccessState = SingleLiveEvent<Unit>()
    val refreshSuccess: SingleLiveEvent<Unit> get() = refreshSuccessState

    private val alreadyRefreshedState = SingleLiveEvent<Unit>()
    val alreadyRefreshed: SingleLiveEvent<Unit> get() = alreadyRefreshedState


    private val refreshErrorState = SingleLiveEvent<String?>()
    val refreshError: SingleLiveEvent<String?> get() = refreshErrorState

    /**
     * Neither session nor account shared flow is emitted to anywhere in this class.
     */
    private val mutableSessionFlow = MutableSharedFlow<Unit>()

    val sessionFlow: SharedFlow<Unit> = mutableSessionFlow

    private val mutableAccountFlow = MutableSharedFlow<Unit>()
    val accountFlow: SharedFlow<Unit> = mutableAccountFlow

    fun getAccessToken(): String? = sessionRepository.accessToken
    fun getRefreshToken(): String? = sessionRepository.refreshToken
    fun getExpiresIn(): Int = sessionRepository.expireIn

    /**
     * The profile is read a second time after the extraction call, so any change that call makes
     * to the repository is what gets returned.
     */
    fun getCachedProfile(): ProfileModel? {
        val sub = sessionRepository.profile?.payload?.sub
        // Logged in but the cached profile has no subject yet: extract it from the token payload
        if (isLoggedIn() && sub == null)
            extractPayloadUseCase.execute()

        return sessionRepository.profile
    }

    /**
     * A null or empty access token both count as logged out.
     */
    fun isLoggedIn(): Boolean {
        return when (sessionRepository.accessToken) {
            null, "" -> false
            else -> true
        }
    }

    /**
     * Cancels viewModelScope, which stops coroutines running in that scope.
     */
    fun release() {
        viewModelScope.cancel()
    }

    /**
     * The file store is cleared and the logout analytic event is sent inside the callback passed
     * to the session repository.
     */
    private fun clearSession() {
        sessionRepository.clearSession {
            fileExternal.clear()
            broadcastAnalyticEventUseCase.broadcast("Logout", true)
        }
    }

    fun refreshAccessToken() {
        refreshToken({
            refreshSuccessState.value = Unit
        }, {
            // Only an error message exactly equal to "already" fires alreadyRefreshed; every other
            // message, null included, goes to refreshError.
            when (it) {
                "already" -> {
                    alreadyRefreshedState.value = Unit
                }
                else -> refreshErrorState.value = it
            }
        })
    }

    /**
     * This chain has flowOn(io), so only the upstream verification flow runs on io; the listener
     * calls in onEach and catch run in the collecting context.
     */
    fun requestAccessToken(accessTokenListener: AccessTokenListener) {
        selfVerifyUseCase.invoke()
            .flowOn(coroutineDispatcher.io)
            .onEach { accessTokenListener.onSuccess(it) }
            .catch { accessTokenListener.onError(it.message) }.launchIn(this)
    }

    /**
     * This chain has no flowOn, so the profile flow runs in the collecting context.
     */
    fun getProfile2(profileListener: ProfileListener?) {
        Timber.d("(AuthModule) getProfile()")
        getProfileUseCase.observeProfile()
            .onEach {
                Timber.d("(AuthModule) (getProfile) data: $it")
                profileListener?.onSuccess(it)
            }
            .catch {
                Timber.e("(AuthModule) (getProfile) $it")
                profileListener?.onError(it.message)
            }.launchIn(this)
    }

    fun getProfileJson(profileJsonListener: ProfileJsonListener?) {
        Timber.d("(AuthModule) getProfile()")
        getProfileJsonUseCase.observeProfile()
            .flowOn(coroutineDispatcher.io)
            .onEach {
                Timber.d("(AuthModule) (getProfile) data: $it")
                profileJsonListener?.onSuccess(it)
            }
            .catch {
                Timber.e("(AuthModule) (getProfile) $it")
                profileJsonListener?.onError(it.message)
            }.launchIn(this)
    }

    /**
     * Errors from the logout call are logged and swallowed, and the listener gets no error
     * callback.
     */
    fun logout2(logoutListener: LogoutListener?) {
        Timber.d("(AuthModule) logout()")
        logoutUseCase.logout()
            .flowOn(coroutineDispatcher.io)
            .onEach {
                Timber.e("(AuthModule) (logout) success")
            }
            .catch {
                Timber.e("(AuthModule) (logout) error")
            }
            .onCompletion {
                Timber.e("(AuthModule) (logout) success")
                clearSession()
                logoutListener?.onCompleted()
            }
            .launchIn(this)
    }

    /**
     * The default for isForceRefresh is false; it is passed straight to the refresh use case along
     * with the stored refresh token, with a null token turned into an empty string by orEmpty.
     */
    fun refreshToken(
        successLambda: () -> Unit,
        errorLambda: (String?) -> Unit,
        isForceRefresh: Boolean = false,
    ) {
        refreshAccessTokenUseCase.refresh(sessionRepository.refreshToken.orEmpty(), isForceRefresh)
            .flowOn(coroutineDispatcher.io)
            .onEach {
                successLambda.invoke()
            }
            .catch {
                errorLambda.invoke(it.message)
            }.launchIn(this)
    }

    /**
     * The QR data string goes to the login use case unchanged, and the success callback fires once
     * for each value the flow emits.
     */
    fun loginWithQrCode(jsonData: String, qrCodeLoginListener: QrCodeLoginListener?) {
        qrLoginUseCase.loginWithQrData(jsonData)
            .flowOn(coroutineDispatcher.io)
            .onEach {
                Timber.i("(AuthModule) sending api success : $it")
                qrCodeLoginListener?.onSuccess()
            }
            .catch {
                Timber.i("(AuthModule) sending error")
                qrCodeLoginListener?.onError("")
            }.launchIn(this)
    }
}
