/*
 * Resets DI for this application, then sends the lifecycle app events into the app model, which
 * needs init first.
 */
package com.talsatro.perfectgym

import android.app.Application
import com.talsatro.perfectgym.util.getLifecycleAppEvents

class PerfectGymApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        DI.init(this)
        getLifecycleAppEvents().subscribe(DI.provideAppModel().events)
    }
}
