package mob.exchange.tech.conn.di

enum class BuySellInteractorTag(val value: String) {
    SPOT("spotBuySellInteractor"),
    FUTURES("futuresBuySellInteractor")
}
