package mob.exchange.tech.wss.subscriptions.buffer

import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import mob.exchange.tech.wss.client.SocketClient
import mob.exchange.tech.wss.dispatcher.MessageDispatcher
import mob.exchange.tech.wss.response.SocketResponse
import mob.exchange.tech.wss.subscriptions.Subscription
import timber.log.Timber

/**
 * Передаваемый в параметры дженерика [T] класс - класс потомок класса [Subscription],
 * который подразумевает под собой запрос для socket подписки.
 *
 * Данный класс производит сохранение и передачу данных на сервер в необходимом порядке, с помощью такого набора методов:
 *
 * [consumeSubscription] - метод всегда имеет определенное состояние для внешних классов.
 * В зависимости от состояния [consumeSubscription] может передать данные на сервер,
 * может проигнорировать переданные данные, может сохранить их во временный буфер
 *
 * [log] - protected функция для логирования
 *
 *
 * ############## Авторизация #######################
 *
 * При помощи встроенных проверок класс может отфильтровать login запрос от всех остальных запросов и сохранить его,
 * в случае необходимости может провести автоматическое переподключение для того,
 * чтобы зарегистрировать параметр авторизации на сервере
 * Таким образом, не важно - подписывается ли приложения сразу после авторизации или в момент её выполнения,
 * при помощи данного метода мы гарантируем - что авторизация завершена, только после завершения авторизации
 * все остальные запросы ставятся в очередь, после авторизации имеют возможность быть исполнены.
 * Для данного функционала используются конкретные классы - наследники класса [Subscription],
 * для каждой биржи необходимо реализовать данные классы для корректной работы буфер сабскрипшина
 *
 */
abstract class SubscriptionBuffer<T : Subscription>(
    private val initReconnectionCount: Int
) : SocketClient.MessageListener {

    private var client: SocketClient? = null
    private var loginSubscription: T? = null
    private var messageDispatcher: MessageDispatcher? = null

    private val isLogged = AtomicBoolean(false)
    private val isLogoutCommand = AtomicBoolean(false)
    private val isActive = AtomicBoolean(true)
    private val reconnectionCount = AtomicInteger(initReconnectionCount)
    private val gson = Gson()

    fun setClient(client: SocketClient) {
        this.client = client
        this.client?.setMessageListener(this)
    }

    fun setDispatcher(messageDispatcher: MessageDispatcher) {
        this.messageDispatcher = messageDispatcher
    }

    /**
     * Login resets the flags and retry budget first, so a login after logout or close is accepted
     * again.
     */
    fun consumeSubscription(subscription: T) {
        when (getBufferType(subscription)) {

            SubscriptionBufferType.LOGIN -> {
                log("consume login subscription")

                resetState()
                loginSubscription = subscription
                client?.sendMessage(subscription)
            }

            SubscriptionBufferType.PUBLIC -> {
                log("consume public subscription")
                client?.sendMessageWithChannel(subscription)
            }

            SubscriptionBufferType.LOGOUT -> {
                log("consume logout subscription")

                // The logout flag stays set until the next login, so a login response still on its
                // way is rejected.
                loginSubscription = null
                isLogged.set(false)
                isLogoutCommand.set(true)
                reconnectionCount.set(initReconnectionCount)
                clearBuffer()
            }

            SubscriptionBufferType.PRIVATE -> {
                // Private requests go out directly only after a successful login. Until then they
                // are buffered and sent when the login succeeds.
                if (isLogged.get())
                    client?.sendMessage(subscription)
                else
                    putSubscriptionToBuffer(subscription)
            }
        }
    }

    fun close() {
        log("close")

        // While inactive, login responses are dropped. The stored login is cleared, so no retry
        // can resend it.
        clearBuffer()
        isActive.set(false)
        resetState()
        loginSubscription = null
    }

    fun restore() {
        log("restore")

        isActive.set(true)
        resetState()
    }

    fun logout(logoutSub: T, publicSub: List<T>) {
        // Logout runs first so its state is in place before the public subscriptions are sent
        // again on the restored client.
        consumeSubscription(logoutSub)
        client?.restore()
        publicSub.forEach {
            client?.sendMessage(it)
        }
    }

    override fun onNewMessage(message: String) {
        // Every message is parsed, but login responses reach the dispatcher only on success or
        // after the last retry fails.
        val response = gson.fromJson(message, SocketResponse::class.java)

        if (isLoginResponse(response)) {
            handleLoginResponse(response, message)
        } else
            messageDispatcher?.onNewMessage(message)
    }

    protected fun log(message: String) = Timber.tag(javaClass.simpleName).d(message)

    private fun handleLoginResponse(response: SocketResponse, message: String) {
        if (!isActive.get()) {
            log("login response is rejected. buffer is not active now")
            return
        }

        // Only a result whose string form is exactly "true" counts as success. A null or any other
        // value counts as failure.
        val isLoginSuccessful = response.result.toString() == "true"
        // This passes only while not logged in. A repeated success is rejected, and a failure
        // keeps the flag false.
        if (isLogged.compareAndSet(false, isLoginSuccessful)) {
            if (isLogoutCommand.get()) {
                log("login response is rejected. User is logged out")

                //логаутнулись во время попытки логина
                isLogged.set(false)
            } else if (isLoginSuccessful) {

                // логин прошел успешно, сервер авторизовал параметры.
                // Передаем сообщение диспатчеру и отсылаем все подписки, которые хранились в буфере
                log("login is successful. Send all private subscriptions from buffer")
                // The dispatcher sees the login response before the buffered private requests are
                // sent.
                messageDispatcher?.onNewMessage(message)
                getAllBufferedSubscriptions().forEach {
                    client?.sendMessage(it)
                }
                // Clearing after sending keeps the same requests from going out again on the next
                // login.
                clearBuffer()
            } else if (reconnectionCount.getAndDecrement() > 0) {

                // логин провалился, надо сделать попытку переподключения.
                log("login is failed. Reconnection count: ${reconnectionCount.get()}. Retry login")
                // This blocks the thread delivering messages for one second before the stored
                // login is resent.
                Thread.sleep(1000)
                loginSubscription?.let {
                    client?.sendMessage(it)
                }
            } else {

                // логин провалился, включая попытки переподключения
                log("login is failed. Send login result to dispatcher")
                messageDispatcher?.onNewMessage(message)
            }
        } else
            log("login response is rejected. Current internal state is not expected")
    }

    private fun resetState() {
        isLogged.set(false)
        isLogoutCommand.set(false)
        reconnectionCount.set(initReconnectionCount)
    }

    protected abstract fun getBufferType(subscription: T): SubscriptionBufferType

    protected abstract fun putSubscriptionToBuffer(subscription: T)

    protected abstract fun getAllBufferedSubscriptions(): List<T>

    abstract fun clearBuffer()

    protected abstract fun isLoginResponse(response: SocketResponse): Boolean

    enum class SubscriptionBufferType {
        LOGIN, LOGOUT, PRIVATE, PUBLIC
    }
}
