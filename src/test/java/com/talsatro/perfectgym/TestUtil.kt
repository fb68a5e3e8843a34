package com.talsatro.perfectgym

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Idles the main looper until the condition holds: background work (RxJava io, Room) runs on
 * other threads, and its results reach the views through the main looper.
 */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Runs the main-thread work posted so far, so the condition sees its results.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Checked after one more try, so a condition that is already true passes even with a zero
        // timeout.
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in ${timeoutMs}ms")
        // Gives the background threads time before the next try.
        Thread.sleep(20)
    }
}
