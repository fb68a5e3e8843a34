/*
 * Runs the rate-app prompt end to end against a local GymServer seeded with TWO_PENDING and the
 * app's own database. It covers prompts triggered by rating a class, by a month of use and by
 * counting down bookings, the Later and Now answers, the store and web fallbacks, and the prompt
 * type taken from remote config. The helpers read the stored prompt settings, find the dialog that
 * is showing, move DI.clock ahead by days and send events to the shared app model. Checks poll
 * with waitUntil, and holds requires a condition to stay true across repeated short pauses.
 */
package com.talsatro.perfectgym.classes.rating

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PerfectGymApplication
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.appmodel.AppEvent
import com.talsatro.perfectgym.appmodel.AppReview
import com.talsatro.perfectgym.classes.rating.RateAppDialog.State.*
import com.talsatro.perfectgym.config.RateAppPromptType
import com.talsatro.perfectgym.config.RemoteConfigProviderImpl
import com.talsatro.perfectgym.data.DbRateAppPromptSettings
import com.talsatro.perfectgym.server.GymServer
import com.talsatro.perfectgym.util.AppEvaluatorImpl
import com.talsatro.perfectgym.util.LifecycleCallbackType
import com.talsatro.perfectgym.util.Screen
import com.talsatro.perfectgym.waitUntil
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.Clock
import org.threeten.bp.Duration
import org.threeten.bp.Instant

@RunWith(RobolectricTestRunner::class)
class RateAppTest {
    /**
     * A getter, so the application is fetched at each use; in the lazy-application test, the first
     * access is what starts it.
     */
    private val app get() = ApplicationProvider.getApplicationContext<PerfectGymApplication>()
    /**
     * Started while the test object is built, pointed to by DI.apiUrl and stopped in tearDown.
     */
    private val server = GymServer.start(TWO_PENDING).also { DI.apiUrl = it.url }
    private val store = "market://details?id=com.talsatro.perfectgym"
    private val web = "https://play.google.com/store/apps/details?id=com.talsatro.perfectgym"
    private val model get() = DI.provideAppModel()
    private val dao get() = DI.provideDatabase().rateAppPromptSettingsDao

    @After fun tearDown() {
        server.stop()
        // Clears remote values so one set by a test does not reach the next.
        FirebaseRemoteConfig.remoteValues.clear()
    }

    /** Room wants its queries off the main thread. */
    private fun settings() = dao.load().subscribeOn(Schedulers.io()).blockingGet()
    /**
     * A dismissed dialog counts as none.
     */
    private fun shownDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    private fun Dialog.description() = findViewById<TextView>(R.id.rateAppDialogDescription)!!.text.toString()
    private fun Dialog.click(id: Int) = findViewById<View>(id)!!.performClick()
    /**
     * Each call replaces the offset rather than adding to it, so later(8) after later(2) means 8
     * days from now, not 10.
     */
    private fun later(days: Long) { DI.clock = Clock.offset(Clock.systemUTC(), Duration.ofDays(days)) }
    private fun send(event: AppEvent) = model.events.accept(event)
    private fun resume() = send(AppEvent.System.Lifecycle(Screen.RATE_CLASS, LifecycleCallbackType.RESUME))
    private fun prompt() = model.rateAppDialogState
    /**
     * Checks the condition 15 times, 20 ms apart, failing on the first false.
     */
    private fun holds(condition: () -> Boolean) = repeat(15) { waitUntil { true }; assertTrue(condition()); Thread.sleep(20) }
    /**
     * Seeds the settings row with an install time daysAgo in the past and a booking countdown,
     * then blocks until it is written.
     */
    private fun installed(daysAgo: Long, bookings: Int = 10) = Completable.fromAction {
        dao.insert(DbRateAppPromptSettings(1, Instant.now().minus(Duration.ofDays(daysAgo)), Instant.now(), bookings, true))
    }.subscribeOn(Schedulers.io()).blockingAwait()

    /**
     * Registers an activity for VIEW intents on that URI; until then, nothing on the device
     * resolves it.
     */
    @Suppress("DEPRECATION")
    private fun resolves(uri: String) = shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri)),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "viewer"; name = "Main" } })

    /** Rates Yoga on a fresh install: the prompt comes up. */
    private fun promptByRating(): Dialog {
        val a = startRating().get()
        // Waits for both pending rows and for the settings row before rating.
        waitUntil { a.rows().size == 2 && settings() != null }
        a.row("Yoga").rate(4)
        waitUntil { shownDialog() != null }
        return shownDialog()!!
    }

    @Test fun ratingPromptsThenLaterPostpones() {
        val dialog = promptByRating()
        // The class-rating wording shows that rating started this dialog.
        assertEquals(app.getString(R.string.android_dialog_rate_app_description_class_rating), dialog.description())
        dialog.click(R.id.rateAppDialogRateLaterButton)
        waitUntil { !dialog.isShowing }
        val a = startRating().get()
        waitUntil { a.rows().size == 1 }
        a.row("Boxing").rate(5)
        // Waits until the rating has gone through, so holds then proves that Later keeps the
        // prompt away after another rating.
        waitUntil { a.rows().isEmpty() && !a.busy }
        holds { shownDialog() == null && prompt() == null }
    }

    @Test fun rateNowOpensTheStore() {
        resolves(store)
        val dialog = promptByRating()
        dialog.click(R.id.rateAppDialogRateNowButton)
        // Rate now both opens the store URI and switches the prompt off for good.
        waitUntil { !dialog.isShowing && settings()?.shouldShowRatingPrompt == false }
        assertEquals(store, shadowOf(app).nextStartedActivity.dataString)
    }

    @Test fun storeFallsBackToAToastThenTheWebPage() {
        // With no activity for the store or the web page, a toast is all the user gets.
        AppEvaluatorImpl(app).evaluate(AppReview.InStore)
        assertEquals(app.getString(R.string.android_cant_rate_app_message), ShadowToast.getTextOfLatestToast())
        resolves(web)
        // The store URI still resolves to nothing, so the web page opens instead.
        AppEvaluatorImpl(app).evaluate(AppReview.InStore)
        assertEquals(web, shadowOf(app).nextStartedActivity.dataString)
    }

    @Test fun aMonthOfUsePrompts() {
        val c = startRating()
        waitUntil { settings() != null }
        // Moving 31 days ahead, then pausing and resuming the activity, brings up the usage
        // prompt.
        later(31)
        c.pause().resume()
        waitUntil { shownDialog() != null }
        assertEquals(app.getString(R.string.android_dialog_rate_app_description_one_month_usage), shownDialog()!!.description())
    }

    /**
     * The application is built lazily, so the remote value is in place before it starts.
     */
    @Test @LazyApplication(LazyApplication.LazyLoad.ON)
    fun googleFlowAsksForTheInAppReview() {
        FirebaseRemoteConfig.remoteValues["rate_app_prompt"] = "GOOGLE_FLOW"
        assertNotNull(app) // the application starts now, with the remote value there
        DI.apiUrl = server.url
        val a = startRating().get()
        waitUntil { a.rows().size == 2 && settings() != null }
        a.row("Yoga").rate(4)
        // The Google flow leaves a PlayCore log entry and switches the prompt off, without showing
        // the popup.
        waitUntil { ShadowLog.getLogsForTag("PlayCore").any { "requestInAppReview" in it.msg } && settings()?.shouldShowRatingPrompt == false }
        holds { shownDialog() == null }
    }

    @Test fun bookingsCountDownToThePrompt() {
        // The countdown starts at 2, and a booking for the user and one for a relative each count
        // once.
        installed(0, bookings = 2)
        send(AppEvent.User.BookClasses(3, null))
        waitUntil { settings()?.classesBookingsToRating == 1 }
        holds { prompt() == null }
        send(AppEvent.User.BookClasses(3, 7))
        // The second booking reaches 0 and the booking prompt appears.
        waitUntil { prompt() == CLASS_BOOKING && settings()?.classesBookingsToRating == 0 }
    }

    @Test fun usagePromptIsPostponedByLaterAndEndsWithRateNow() {
        installed(29)
        // At day 29 the usage prompt stays away; from day 31 it shows.
        resume()
        holds { prompt() == null }
        later(2)
        resume()
        waitUntil { prompt() == USAGE_PERIOD }
        send(AppEvent.User.RateAppLater) // until day 9
        // Later pushes the next appearance at least 8 days past the current time.
        waitUntil { prompt() == null && settings()!!.nextDialogAppearance.isAfter(Instant.now().plus(Duration.ofDays(8))) }
        later(8)
        resume()
        // 8 days ahead is still before that appearance.
        holds { prompt() == null }
        later(10)
        resume()
        waitUntil { prompt() == USAGE_PERIOD }
        send(AppEvent.User.RateAppNow)
        // Rate now ends the usage prompt, and even 100 days later it does not come back.
        waitUntil { prompt() == null && settings()?.shouldShowRatingPrompt == false }
        later(100)
        resume()
        holds { prompt() == null }
    }

    @Test fun promptTypeComesFromTheDefaultsOrTheRemoteValue() {
        // Sets the remote value only when one is given, re-initialises remote config and reads the
        // provider's current type. Values set earlier stay in place and are only overwritten.
        fun type(remote: String?): RateAppPromptType {
            remote?.let { FirebaseRemoteConfig.remoteValues["rate_app_prompt"] = it }
            FirebaseRemoteConfig.init(app)
            return RemoteConfigProviderImpl().appPromptTypeS.value!!
        }
        assertEquals(RateAppPromptType.POPUP, type(null))
        assertEquals("POPUP", FirebaseRemoteConfig.getInstance().getString("rate_app_prompt"))
        assertEquals(RateAppPromptType.GOOGLE_FLOW, type("GOOGLE_FLOW"))
        // An unknown remote value falls back to POPUP.
        assertEquals(RateAppPromptType.POPUP, type("SOMETHING_NEW"))
    }
}
