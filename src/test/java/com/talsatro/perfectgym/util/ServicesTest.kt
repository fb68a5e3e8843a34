/*
 * Checks app-wide services that act through whichever activity is current, using
 * MemberCardActivity as the host against an empty GymServer. It covers lifecycle tracking,
 * location updates, permission results, alert banners and the email-app opener, and it also checks
 * string translation, which needs no activity.
 */
package com.talsatro.perfectgym.util

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.appmodel.AppEvent
import com.talsatro.perfectgym.appmodel.ShowAlert
import com.talsatro.perfectgym.profile.membercard.MemberCardActivity
import com.talsatro.perfectgym.server.GymServer
import io.reactivex.disposables.CompositeDisposable
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Services that act on the current activity. */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private val server = GymServer.start()

    @After
    fun stop() = server.stop()

    /**
     * buildActivity does not create the activity until setup, so setting DI.apiUrl in also still
     * comes before any load.
     */
    private fun start() = Robolectric.buildActivity(MemberCardActivity::class.java).also { DI.apiUrl = server.url }.setup()
    /**
     * Runs the tasks posted to the main looper, which alerts and location cancellation rely on.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Lists a view and all its descendants depth-first, each parent before its children.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: listOf())

    @Test
    fun lifecycleReachesAppModelAndTracksCurrentActivity() {
        // Subscribing before the activity starts catches every lifecycle event from creation on.
        val seen = DI.provideAppModel().events.ofType(AppEvent.System.Lifecycle::class.java).test()
        val controller = start()
        assertSame(controller.get(), currentActivity)
        controller.pause().stop().destroy()
        assertNull(currentActivity)
        // One event per LifecycleCallbackType value, in declaration order, each tagged
        // MEMBER_CARD.
        seen.assertValueSequence(LifecycleCallbackType.values().map { AppEvent.System.Lifecycle(Screen.MEMBER_CARD, it) })
    }

    @Test
    fun locationUpdatesNeedAnActivity() {
        // The private locationCallback field is read through reflection, since it shows whether
        // updates are running.
        val callback = LocationManager.javaClass.getDeclaredField("locationCallback").apply { isAccessible = true }
        // With no current activity, a request for updates leaves the callback unset.
        currentActivity = null
        LocationManager.requestLocationUpdates()
        assertNull(callback.get(LocationManager))
        start()
        LocationManager.requestLocationUpdates()
        assertNotNull(callback.get(LocationManager))
        // Play services itself answers (the manifest names its version): not usable here.
        assertNotEquals(ConnectionResult.SUCCESS, GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(DI.provideApplication()))
        LocationManager.cancelLocationUpdates()
        // Cancelling completes only after the main looper runs, after which the callback is
        // cleared.
        idle()
        assertNull(callback.get(LocationManager))
    }

    @Test
    fun permissionResultsArriveOnChangeS() {
        val activity = start().get()
        // CAMERA is granted beforehand and LOCATION_FINE is not.
        shadowOf(activity.application).grantPermissions(Permission.CAMERA.key)
        val changes = AndroidPermissionsManager.changeS.test()
        // Constructing the manager triggers the permission request recorded on the activity.
        AndroidPermissionsManager(listOf(Permission.CAMERA, Permission.LOCATION_FINE))
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        // CAMERA comes through as granted from the earlier grant, and LOCATION_FINE as denied from
        // the delivered result.
        changes.assertValues(PermissionChange(Permission.CAMERA, true), PermissionChange(Permission.LOCATION_FINE, false))
    }

    @Test
    fun alertShowsBannerWhoseButtonRuns() {
        val activity = start().get()
        var clicked = false
        val notifier = AlerterNotifier()
        notifier(ShowAlert("Failed", R.style.AlertText, R.color.colorAlertError, title = ShowAlert.Title("Oops", R.style.AlertText),
            button = ShowAlert.Button("Retry", 0) { clicked = true }))
        idle()
        // The banner carries the tag "alerter", and the depth-first walk gives title, message and
        // then button text.
        val texts = activity.window.decorView.findViewWithTag<View>("alerter").all().filterIsInstance<TextView>()
        assertEquals(listOf("Oops", "Failed", "Retry"), texts.map { it.text.toString() })
        // A delivered alert's subscription is not kept.
        assertEquals(0, (AlerterNotifier::class.java.getDeclaredField("disposables").apply { isAccessible = true }.get(notifier) as CompositeDisposable).size())
        // The last TextView is the button, whose action sets clicked.
        texts.last().performClick()
        assertTrue(clicked)
    }

    /**
     * Registers a fake app answering the email category; without the launcher category it has no
     * launch intent.
     */
    private fun addMailApp(pkg: String, label: String, launcher: Boolean = true) {
        val component = ComponentName(pkg, "$pkg.Main")
        val pm = shadowOf(DI.provideApplication().packageManager)
        pm.addActivityIfNotPresent(component).nonLocalizedLabel = label
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_APP_EMAIL); if (launcher) addCategory(Intent.CATEGORY_LAUNCHER)
        })
    }

    @Test
    fun emailOpenerToastsStartsOrOffersAPicker() {
        val activity = start().get()
        // With no mail app installed the opener only shows a toast.
        EmailClientOpener()
        assertEquals(activity.getString(R.string.android_open_email_app_error), ShadowToast.getTextOfLatestToast())
        addMailApp("a.mail", "A Mail")
        // A single launchable mail app is started directly.
        EmailClientOpener()
        assertEquals("a.mail", shadowOf(activity).nextStartedActivity.component?.packageName)
        addMailApp("b.mail", "B Mail", launcher = false)
        // Two mail apps give a picker listing both labels.
        EmailClientOpener()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(listOf("A Mail", "B Mail"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        // A mail app with no launch intent opens nothing, picked or found alone.
        list.performItemClick(null, 1, 1)
        shadowOf(DI.provideApplication().packageManager).removeActivity(ComponentName("a.mail", "a.mail.Main"))
        EmailClientOpener()
        // The start at the earlier step was already consumed, so null here means neither the pick
        // nor the lone B app started anything.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun translatorResolvesPlainFormattedAndPlural() {
        // Translations include a plain string, a formatted one with the count passed as an
        // argument, and a plural chosen by quantity.
        assertEquals("No email app found", DI.translate(R.string.android_open_email_app_error))
        assertEquals("Participants (12)", DI.translate(R.string.android_classes_details_participants, null, 12))
        // No plurals of the app's own: material's serves.
        assertEquals("1 new notification", DI.translate(R.plurals.mtrl_badge_content_description, 1, 1))
    }
}
