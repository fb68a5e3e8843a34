/*
 * Holds the process-wide currentActivity reference that the other helpers read, and turns activity
 * lifecycle callbacks into an Observable of Lifecycle events. Subscribing registers the callbacks
 * and disposing unregisters them, so the reference is updated only while a subscription is active.
 * Create, start and resume set the reference. Pause and stop leave it unchanged. Destroy clears it
 * only for the tracked activity.
 */
package com.talsatro.perfectgym.util

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PerfectGymApplication
import com.talsatro.perfectgym.appmodel.AppEvent
import com.talsatro.perfectgym.isUsingLocation
import io.reactivex.Observable

/**
 * The reference is null before the first tracked activity and after the tracked one is destroyed,
 * so readers use it through ?.let and skip their work when it is null.
 */
var currentActivity: Activity? = null

/**
 * Each subscription registers its own callback object, so two subscribers would emit every event
 * twice between them.
 */
fun PerfectGymApplication.getLifecycleAppEvents(): Observable<AppEvent.System.Lifecycle> =
    Observable.create<AppEvent.System.Lifecycle> { emitter ->
        val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                currentActivity = activity
                emitter.onNext(AppEvent.System.Lifecycle(activity.getScreen(), LifecycleCallbackType.CREATE))
            }

            override fun onActivityStarted(activity: Activity) {
                currentActivity = activity
                emitter.onNext(AppEvent.System.Lifecycle(activity.getScreen(), LifecycleCallbackType.START))
            }

            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
                emitter.onNext(AppEvent.System.Lifecycle(activity.getScreen(), LifecycleCallbackType.RESUME))
                // On every resume of a screen that uses location, the fine-location grant is
                // re-checked and posted as an event, so a change made in system settings while the
                // screen was away is picked up.
                if (activity.getScreen().isUsingLocation) {
                    val fineLocationPermissionGranted = activity.checkSelfPermission(Permission.LOCATION_FINE.key) == PackageManager.PERMISSION_GRANTED
                    DI.provideAppModel().events.put(AppEvent.System.FineLocationPermissionGranted(fineLocationPermissionGranted))
                }
            }

            override fun onActivityPaused(activity: Activity) {
                emitter.onNext(AppEvent.System.Lifecycle(activity.getScreen(), LifecycleCallbackType.PAUSE))
            }

            override fun onActivityStopped(activity: Activity) {
                emitter.onNext(AppEvent.System.Lifecycle(activity.getScreen(), LifecycleCallbackType.STOP))
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

            // The activity is cleared only when the destroyed one is the tracked one, so destroying
            // an older activity, of this class or another, keeps the current reference.
            override fun onActivityDestroyed(activity: Activity) {
                emitter.onNext(AppEvent.System.Lifecycle(activity.getScreen(), LifecycleCallbackType.DESTROY))
                if (currentActivity === activity) currentActivity = null
            }
        }
        registerActivityLifecycleCallbacks(lifecycleCallbacks)
        // Unregistering on cancel stops the callbacks from holding the emitter after disposal.
        emitter.setCancellable { unregisterActivityLifecycleCallbacks(lifecycleCallbacks) }
    }
