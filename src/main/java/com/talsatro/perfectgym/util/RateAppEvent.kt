/*
 * A closed set of rate-app analytics events. Both trigger events share one name and differ only by
 * their rate_type parameter.
 */
package com.talsatro.perfectgym.util

sealed class RateAppEvent(
        val name: String,
        val params: Pair<String, String>? = null
) {
    object StoreOpened : RateAppEvent("rate_app_store_opened")
    object StoreFlowTrigger : RateAppEvent("rate_app_trigger", "rate_type" to "STORE")
    object InAppFlowTrigger : RateAppEvent("rate_app_trigger",  "rate_type" to "IN_APP")
}
