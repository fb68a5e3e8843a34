/*
 * Forwards rate-app events to Firebase Analytics under the event's name. Any params are turned
 * into a Bundle with bundleOf, and null params are logged with a null bundle.
 */
package com.talsatro.perfectgym.util

import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseRateAppLogger(private val firebaseAnalytics: FirebaseAnalytics) : RateAppEventLogger {
    override fun logEvent(event: RateAppEvent) {
        val bundle = event.params?.let { bundleOf(it) }
        firebaseAnalytics.logEvent(event.name, bundle)
    }
}
