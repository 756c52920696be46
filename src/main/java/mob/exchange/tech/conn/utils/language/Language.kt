package mob.exchange.tech.conn.utils.language

/**
 * The languages the app can be shown in, by their locale code.
 */
enum class Language(val shortName: String) {
    ENGLISH("en")
}
