/*
 * Loads feature flags from Firebase Remote Config and pushes them into FeatureConstants. Fetches
 * are throttled to once per hour. When fetchAndActivate succeeds, every Feature is read from the
 * activated values and the activity is told through its listener callback. A failed fetch changes
 * nothing.
 */
package mob.exchange.tech.conn.utils.abtest

import android.app.Activity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import mob.exchange.tech.conn.utils.abtest.featureflags.Feature
import mob.exchange.tech.conn.utils.abtest.featureflags.FeatureConstants
import mob.exchange.tech.conn.utils.abtest.featureflags.FeatureFlagsListener

object RemoteConfig {

    private val remoteConfig = FirebaseRemoteConfig.getInstance()
    private val configSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build()

    init {
        remoteConfig.setConfigSettingsAsync(configSettings)
    }

    fun <T> init(activity: T) where T : Activity, T: FeatureFlagsListener {
        // The listener is scoped to the activity, so it is dropped if the activity stops before
        // the fetch completes.
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity, OnCompleteListener { task ->
            if (task.isSuccessful) {
                FeatureConstants.updateFeatureFlags(retrieveValues(remoteConfig.all))
                activity.onFeatureFlagsIsUpdated()
            }
        })
    }

    /**
     * A key missing from Remote Config maps to null. Because the when is exhaustive, each new
     * Feature entry needs a branch here.
     */
    private fun retrieveValues(rcValues: Map<String, FirebaseRemoteConfigValue>): HashMap<Feature, Any?> {
        val values = hashMapOf<Feature, Any?>()
        Feature.values().forEach { feature ->
            val value = when (feature) {
                Feature.SYMBOL_DETAIL_BUY_SELL_IS_AVAILABLE -> rcValues[feature.value]?.asBoolean()
                Feature.SYMBOL_DETAIL_GO_TO_TRADING_IS_AVAILABLE -> rcValues[feature.value]?.asBoolean()
            }
            values[feature] = value
        }
        return values
    }

}
