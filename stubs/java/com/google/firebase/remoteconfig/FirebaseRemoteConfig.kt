/*
 * One shared instance whose defaults setDefaultsAsync replaces whole and all returns as strings;
 * every task completes at once.
 */
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Stand-in for Firebase Remote Config (a Google service, not served from Maven Central): there is
 * no server, so a fetch finds nothing new and the config is its defaults, which the app (or a test)
 * sets with [setDefaultsAsync].
 */
class FirebaseRemoteConfig private constructor() {

    private var defaults: Map<String, Any> = mapOf()

    /** With no fetch there is nothing the settings change. */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult<Void?>(null)

    /** Replaces the defaults. */
    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        this.defaults = HashMap(defaults)
        return Tasks.forResult<Void?>(null)
    }

    /** Succeeds; true as the defaults are what is active. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(true)

    val all: Map<String, FirebaseRemoteConfigValue>
        get() = defaults.mapValues { FirebaseRemoteConfigValue(it.value.toString()) }

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
