/*
 * Drives every auth request the same way. request ignores a second call while one runs, clears the
 * last error, and runs the suspend call in viewModelScope, so leaving the screen cancels it. The
 * outcome is written on the main thread into inProgress and error, which AuthFragment shows.
 * toResult adapts the sign-up API's own result type so that sign-up can go through request too.
 */
package mob.exchange.tech.conn.ui.fragments.auth

import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.auth.signup.SignUpApiCancelJob
import mob.exchange.tech.conn.domain.models.auth.signup.SignUpApiError
import mob.exchange.tech.conn.domain.models.auth.signup.SignUpApiResult
import mob.exchange.tech.conn.domain.models.common.base_result.BaseCoroutineResult
import mob.exchange.tech.conn.domain.models.common.base_result.BaseError

/**
 * A message for the user: the server's [text], or else the string [res].
 */
class AuthMessage(val text: String?, @StringRes val res: Int)

/**
 * What the view models of the log-in, sign-up and password screens share: whether their request
 * runs, and why the last one failed or was refused.
 */
abstract class AuthViewModel : ViewModel() {

    /**
     * Starts false, so the progress view is hidden until the first request.
     */
    val inProgress = MutableLiveData(false)

    /**
     * Null means no error to show.
     */
    val error = MutableLiveData<AuthMessage?>()

    /** Refuses the input with [res], before any request. */
    protected fun refuse(@StringRes res: Int) {
        // A local refusal: no request runs, and inProgress is left as it is.
        error.value = AuthMessage(null, res)
    }

    /**
     * Runs [call] unless a request runs already; its value goes to [onSuccess], its failure to
     * [error] (a cancelled call shows nothing).
     */
    protected fun <T> request(call: suspend () -> BaseCoroutineResult<T>, onSuccess: (T) -> Unit) {
        // Guards against double taps; a second call while one is running is dropped, not queued.
        if (inProgress.value == true) return
        inProgress.value = true
        error.value = null
        viewModelScope.launch {
            val result = call()
            // Cleared before onSuccess, so a success handler may start the next request at once.
            inProgress.value = false
            val value = result.value
            when {
                // A result without a value counts as failure. The server's message is shown if
                // there is one, otherwise auth_request_failed; a cancelled result shows neither.
                value != null -> onSuccess(value)
                !result.isCancel -> error.value = AuthMessage(result.error?.message, R.string.auth_request_failed)
            }
        }
    }

    /**
     * An API error keeps its throwable and message, a cancel job becomes a result carrying a
     * CancellationException, and any other result is wrapped as the value itself.
     */
    protected fun SignUpApiResult.toResult(): BaseCoroutineResult<SignUpApiResult> = when (this) {
        is SignUpApiError -> BaseCoroutineResult(error = BaseError(throwable, message))
        SignUpApiCancelJob -> BaseCoroutineResult(CancellationException())
        else -> BaseCoroutineResult(this)
    }
}
