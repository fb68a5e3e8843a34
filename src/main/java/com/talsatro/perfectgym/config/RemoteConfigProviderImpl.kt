/*
 * Reads the rate-app prompt type from Firebase Remote Config and publishes it on a BehaviorRelay,
 * so late subscribers still receive the latest value. Setup sets the fetch interval, loads the XML
 * defaults, starts a fetch-and-activate, then publishes at once. Both async steps publish again
 * when they succeed. Subscribers may therefore see the type up to three times, possibly repeating
 * the same value.
 */
package com.talsatro.perfectgym.config

import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.util.DAY_IN_SECONDS
import com.talsatro.perfectgym.util.put
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.jakewharton.rxrelay2.BehaviorRelay

class RemoteConfigProviderImpl : RemoteConfigProvider {

    override val appPromptTypeS = BehaviorRelay.create<RateAppPromptType>()

    private val remoteConfig = Firebase.remoteConfig

    init {
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
            // Remote values are refetched at most once a day.
            minimumFetchIntervalInSeconds = DAY_IN_SECONDS
        })
        remoteConfig.setDefaultsAsync(R.xml.rate_app_defaults)
            .addOnSuccessListener {
                sendPromptType()
            }

        remoteConfig.fetchAndActivate()
            .addOnSuccessListener { isNewDataFetched ->
                if (isNewDataFetched) {
                    // Republishes only when the activation changed the active values.
                    sendPromptType()
                }
            }

        // Runs synchronously before either task finishes, so it reads whatever values are active
        // at construction time.
        sendPromptType()
    }

    private fun sendPromptType() {
        appPromptTypeS.put(RateAppPromptType.fromString(remoteConfig.getString("rate_app_prompt")))

    }
}
