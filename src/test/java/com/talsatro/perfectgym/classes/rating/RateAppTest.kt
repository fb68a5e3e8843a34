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
import com.talsatro.perfectgym.classes.rating.RateAppDialog.State.*
import com.talsatro.perfectgym.config.RateAppPromptType
import com.talsatro.perfectgym.config.RemoteConfigProviderImpl
import com.talsatro.perfectgym.data.DbRateAppPromptSettings
import com.talsatro.perfectgym.server.GymServer
import com.talsatro.perfectgym.util.LifecycleCallbackType
import com.talsatro.perfectgym.util.Screen
import com.talsatro.perfectgym.waitUntil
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
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.threeten.bp.Clock
import org.threeten.bp.Duration
import org.threeten.bp.Instant

@RunWith(RobolectricTestRunner::class)
class RateAppTest {
    private val app get() = ApplicationProvider.getApplicationContext<PerfectGymApplication>()
    private val server = GymServer.start(TWO_PENDING).also { DI.apiUrl = it.url }
    private val store = "market://details?id=com.talsatro.perfectgym"
    private val web = "https://play.google.com/store/apps/details?id=com.talsatro.perfectgym"
    private val model get() = DI.provideAppModel()
    private val dao get() = DI.provideDatabase().rateAppPromptSettingsDao

    @After fun tearDown() {
        server.stop()
        DI.clock = Clock.systemUTC()
        FirebaseRemoteConfig.remoteValues.clear()
    }

    /** The settings row, read off the main thread (as Room wants). */
    private fun settings() = dao.load().subscribeOn(Schedulers.io()).blockingGet()
    private fun text(id: Int) = app.getString(id)
    private fun shownDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    private fun Dialog.description() = findViewById<TextView>(R.id.rateAppDialogDescription)!!.text.toString()
    private fun Dialog.click(id: Int) = findViewById<View>(id)!!.performClick()
    private fun later(days: Long) { DI.clock = Clock.offset(Clock.systemUTC(), Duration.ofDays(days)) }
    private fun send(event: AppEvent) { model.events.accept(event) }
    private fun resume() = send(AppEvent.System.Lifecycle(Screen.RATE_CLASS, LifecycleCallbackType.RESUME))
    private fun prompt() = model.rateAppDialogState

    /** Waits a while, checking that the condition holds throughout. */
    private fun holds(condition: () -> Boolean) = repeat(15) { waitUntil { true }; assertTrue(condition()); Thread.sleep(20) }

    private fun settle(days: Long = 0, bookings: Int = 10) = Completable.fromAction {
        dao.insert(DbRateAppPromptSettings(1, Instant.now().minus(Duration.ofDays(days)), Instant.now(), bookings, true))
    }.subscribeOn(Schedulers.io()).blockingAwait()

    /** Rates the Yoga class on a fresh install; the prompt comes up. */
    private fun promptByRating(): Dialog {
        val a = startRating().get()
        waitUntil { a.rows().size == 2 && settings() != null }
        a.row("Yoga").rate(4)
        waitUntil { shownDialog() != null }
        return shownDialog()!!
    }

    @Suppress("DEPRECATION")
    private fun rateNowResolving(vararg uris: String): Intent? {
        uris.forEach {
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(it)),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "app.for.$it"; name = "Main" } })
        }
        val dialog = promptByRating()
        dialog.click(R.id.rateAppDialogRateNowButton)
        waitUntil { !dialog.isShowing && settings()?.shouldShowRatingPrompt == false }
        return shadowOf(app).nextStartedActivity
    }

    @Test fun ratingPromptsOnceThenLaterPostpones() {
        val dialog = promptByRating()
        assertEquals(text(R.string.android_dialog_rate_app_description_class_rating), dialog.description())
        dialog.click(R.id.rateAppDialogRateLaterButton)
        waitUntil { !dialog.isShowing }
        val a = startRating().get()
        waitUntil { a.rows().size == 1 }
        a.row("Boxing").rate(5)
        waitUntil { a.rows().isEmpty() && !a.busy }
        holds { shownDialog() == null && prompt() == null }
    }

    @Test fun rateNowOpensTheStore() = assertEquals(store, rateNowResolving(store, web)!!.dataString)

    @Test fun rateNowFallsBackToTheWebPage() = assertEquals(web, rateNowResolving(web)!!.dataString)

    @Test fun rateNowShowsAToastWithoutStoreOrBrowser() {
        assertNull(rateNowResolving())
        assertEquals(text(R.string.android_cant_rate_app_message), ShadowToast.getTextOfLatestToast())
    }

    @Test fun aMonthOfUsePrompts() {
        val c = startRating()
        waitUntil { settings() != null }
        later(31)
        c.pause().resume()
        waitUntil { shownDialog() != null }
        assertEquals(text(R.string.android_dialog_rate_app_description_one_month_usage), shownDialog()!!.description())
    }

    @Test @LazyApplication(LazyApplication.LazyLoad.ON) // the application starts with the remote value there
    fun googleFlowAsksForTheInAppReview() {
        FirebaseRemoteConfig.remoteValues["rate_app_prompt"] = "GOOGLE_FLOW"
        val a = startRating().get()
        try { waitUntil(3000) { false } } catch (e: AssertionError) {}
        println("DBG " + a.rows().size + " " + settings() + " " + server.log + ShadowLog.getLogs().map { it.tag + ":" + it.msg + it.throwable }.takeLast(30))
        waitUntil { a.rows().size == 2 && settings() != null }
        a.row("Yoga").rate(4)
        waitUntil { ShadowLog.getLogsForTag("PlayCore").any { "requestInAppReview" in it.msg } }
        waitUntil { settings()?.shouldShowRatingPrompt == false }
        holds { shownDialog() == null }
    }

    @Test fun bookingsCountDownToThePrompt() {
        settle(bookings = 2)
        send(AppEvent.User.BookClasses(3, null))
        waitUntil { settings()?.classesBookingsToRating == 1 }
        holds { prompt() == null }
        send(AppEvent.User.BookClasses(3, 7))
        waitUntil { prompt() == CLASS_BOOKING }
        assertEquals(0, settings()!!.classesBookingsToRating)
    }

    @Test fun usagePeriodPromptsOnResumeAfterThirtyDays() {
        settle(days = 29)
        resume()
        holds { prompt() == null }
        later(2)
        resume()
        waitUntil { prompt() == USAGE_PERIOD }
    }

    @Test fun laterPostponesAWeek() {
        settle(days = 31)
        resume()
        waitUntil { prompt() == USAGE_PERIOD }
        send(AppEvent.User.RateAppLater)
        waitUntil { prompt() == null && settings()!!.nextDialogAppearance.isAfter(Instant.now().plus(Duration.ofDays(6))) }
        later(6)
        resume()
        holds { prompt() == null }
        later(8)
        resume()
        waitUntil { prompt() == USAGE_PERIOD }
    }

    @Test fun rateNowTurnsThePromptOff() {
        settle(days = 31)
        resume()
        waitUntil { prompt() == USAGE_PERIOD }
        send(AppEvent.User.RateAppNow)
        waitUntil { prompt() == null && settings()?.shouldShowRatingPrompt == false }
        later(100)
        resume()
        holds { prompt() == null }
    }

    @Test fun promptTypeComesFromTheDefaultsOrTheRemoteValue() {
        fun type(remote: String?): RateAppPromptType {
            remote?.let { FirebaseRemoteConfig.remoteValues["rate_app_prompt"] = it }
            FirebaseRemoteConfig.init(app)
            return RemoteConfigProviderImpl().appPromptTypeS.value!!
        }
        assertEquals(RateAppPromptType.POPUP, type(null))
        assertEquals("POPUP", FirebaseRemoteConfig.getInstance().getString("rate_app_prompt"))
        assertEquals(RateAppPromptType.GOOGLE_FLOW, type("GOOGLE_FLOW"))
        assertEquals(RateAppPromptType.POPUP, type("SOMETHING_NEW"))
    }
}
