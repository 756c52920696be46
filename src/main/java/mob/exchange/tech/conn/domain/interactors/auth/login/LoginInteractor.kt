/*
 * Runs every kind of login through one completion step: when the account service answers
 * LOGGED_IN, the interactor logs the trading stream in with the stored key pair, waits for its
 * answer, and only then clears the remembered credentials and announces the login through
 * RXCache.isLoggedIn. Any other status is passed back untouched.
 */
package mob.exchange.tech.conn.domain.interactors.auth.login

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.sockets.datasource.SocketLoginListener
import mob.exchange.tech.conn.data.network.sockets.datasource.trading.TradingSubscriptionManager
import mob.exchange.tech.conn.data.repository.auth.login.ILoginRepository
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.domain.models.auth.login.LoginCredentials
import mob.exchange.tech.conn.domain.models.auth.login.LoginStatus
import mob.exchange.tech.conn.domain.models.common.base_result.BaseCoroutineResult
import mob.exchange.tech.conn.domain.models.common.base_result.BaseError
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent

/**
 * A login the account service accepts goes on to the trading stream with the account's API key
 * pair; the app counts as logged in once that stream reports its login.
 */
class LoginInteractor(
    private val repository: ILoginRepository,
    private val socketLoginListener: SocketLoginListener
) : ILoginInteractor {

    override suspend fun login(email: String, password: String) = completed(repository.login(email, password))

    override suspend fun loginOtp(code: String) = completed(repository.loginOtp(code))

    override fun rememberCredentials(email: String, password: String) {
        repository.credentials = LoginCredentials(email, password)
    }

    override suspend fun loginWithRememberedCredentials(): BaseCoroutineResult<LoginStatus> {
        // With no remembered credentials the call fails with a plain BaseError and sends nothing.
        val credentials = repository.credentials ?: return BaseCoroutineResult(error = BaseError())
        return login(credentials.email, credentials.password)
    }

    private suspend fun completed(result: BaseCoroutineResult<LoginStatus>): BaseCoroutineResult<LoginStatus> {
        if (result.value != LoginStatus.LOGGED_IN) return result
        // A stream that refuses the login turns a successful server answer into an error result,
        // and the remembered credentials stay for a retry.
        if (!loginTradingStream()) return BaseCoroutineResult(error = BaseError())
        repository.credentials = null
        // postValue can be called off the main thread; observers get the event later on the main
        // thread.
        RXCache.isLoggedIn.postValue(SingleEvent(true))
        return result
    }

    /** Sends the trading stream's login and waits for the result it reports. */
    private suspend fun loginTradingStream(): Boolean = suspendCancellableCoroutine { continuation ->
        val disposable = socketLoginListener.loginResult.firstOrError()
            .subscribe({ continuation.resume(it) }, { continuation.resume(false) })
        // Cancelling the waiting coroutine drops the Rx subscription; there is no timeout, so the
        // call waits until the stream answers or the caller is cancelled.
        continuation.invokeOnCancellation { disposable.dispose() }
        // The login is sent only after the subscription exists, so an answer that arrives at once
        // is still seen; a stream error resumes with false.
        TradingSubscriptionManager.login(Settings.publicKey(), Settings.privateKey())
    }
}
