/*
 * Its builder ignores the fetch interval.
 */
package com.google.firebase.remoteconfig

/**
 * Stand-in for Firebase Remote Config's settings (see FirebaseRemoteConfig): with no fetch, there
 * is nothing for them to change.
 */
class FirebaseRemoteConfigSettings private constructor() {

    class Builder {
        fun setMinimumFetchIntervalInSeconds(seconds: Long) = this

        fun build() = FirebaseRemoteConfigSettings()
    }
}
