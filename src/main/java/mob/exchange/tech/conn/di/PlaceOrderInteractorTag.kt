package mob.exchange.tech.conn.di

enum class PlaceOrderInteractorTag(val tag: String) {
    SPOT("spotPlaceOrderInteractor"),
    FUTURES("futuresPlaceOrderInteractor")
}
