/*
 * Contract for recording a RateAppEvent wherever an implementation chooses.
 */
package com.talsatro.perfectgym.util

interface RateAppEventLogger {
    fun logEvent(event: RateAppEvent)
}
