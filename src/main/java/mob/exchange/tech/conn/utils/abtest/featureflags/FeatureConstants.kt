/*
 * Holds the delivered feature flags in memory. Updates merge, so flags absent from a later update
 * keep their older values, and a flag never set or not Boolean counts as on.
 */
package mob.exchange.tech.conn.utils.abtest.featureflags

/**
 * The flags the remote config last delivered.
 */
object FeatureConstants {

    private val flags = HashMap<Feature, Any?>()

    fun updateFeatureFlags(values: HashMap<Feature, Any?>) {
        flags.putAll(values)
    }

    /** On unless the config turned it off. */
    fun isAvailable(feature: Feature): Boolean = flags[feature] as? Boolean ?: true
}
