package com.google.firebase.remoteconfig

/**
 * Stand-in for Firebase Remote Config's value (see FirebaseRemoteConfig): a string read as the
 * type asked for.
 */
class FirebaseRemoteConfigValue(private val value: String) {

    /** "true", "1", "yes", "y" and "on" are true, as in Remote Config. */
    fun asBoolean(): Boolean = value.lowercase() in setOf("true", "1", "yes", "y", "on")
}
