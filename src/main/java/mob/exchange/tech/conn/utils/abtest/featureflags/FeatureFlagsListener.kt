/*
 * Lets a screen react once new feature flags have been stored.
 */
package mob.exchange.tech.conn.utils.abtest.featureflags

interface FeatureFlagsListener {

    /** The remote config delivered new flags (FeatureConstants). */
    fun onFeatureFlagsIsUpdated()
}
