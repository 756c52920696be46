/*
 * Turns login responses from the trading socket into a stream of true/false results. The relay
 * delivers only to current subscribers and replays nothing.
 */
package mob.exchange.tech.conn.data.network.sockets.datasource

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.atomic.AtomicReference
import mob.exchange.tech.wss.response.SocketResponse

class SocketLoginListener {

    private val loginRelay = PublishRelay.create<Boolean>()

    private val marginResult = AtomicReference<Boolean>()

    private val disposable = CompositeDisposable()

    val loginResult: Observable<Boolean>
        get() = loginRelay

    fun onDestroy() {
        disposable.clear()
    }

    fun linkWithMarginLogin(observable: Observable<SocketResponse>) {
        disposable.add(observable.subscribe(
            {
                // Only a result whose string is exactly "true" counts as success; a null result or
                // any other value is false.
                marginResult.set(it.result?.asString == "true")
                updateLoginResult()
            },
            {
                marginResult.set(false)
                updateLoginResult()
            }
        ))
    }

    private fun updateLoginResult() {
        // The stored value is cleared before it is emitted, so each response produces exactly one
        // emission.
        marginResult.get()?.let {
            marginResult.set(null)
            loginRelay.accept(it)
        }
    }
}
