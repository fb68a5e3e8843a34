/*
 * Receives every AppEvent on one serialized relay and handles them on the main thread. User
 * actions become server calls, each followed by a full sync, so screens see the results through
 * AppModelOutput's database streams rather than from the call itself. A counter of running actions
 * drives the busy flag. The rate-app prompt settings are one database row, read and written on the
 * IO scheduler. The booking countdown, install time and postpone time in that row decide when the
 * prompt fires, and the remote prompt type chooses between the dialog state and the in-app review
 * flow.
 */
package com.talsatro.perfectgym.appmodel

import android.app.Application
import android.content.Intent
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.api.GymApi
import com.talsatro.perfectgym.api.book
import com.talsatro.perfectgym.api.rate
import com.talsatro.perfectgym.classes.rating.RateAppDialog
import com.talsatro.perfectgym.config.RateAppPromptType
import com.talsatro.perfectgym.data.DbRateAppPromptSettings
import com.talsatro.perfectgym.db.PGDatabase
import com.talsatro.perfectgym.sync.Sync
import com.talsatro.perfectgym.util.APP_RATING_BOOKINGS_NEEDED
import com.talsatro.perfectgym.util.APP_RATING_POSTPONE_TIME_PERIOD_DAYS
import com.talsatro.perfectgym.util.APP_RATING_TIME_PERIOD_DAYS
import com.talsatro.perfectgym.util.AlertPresenter
import com.talsatro.perfectgym.util.AppEvaluator
import com.talsatro.perfectgym.util.LifecycleCallbackType
import com.talsatro.perfectgym.util.Optional
import com.talsatro.perfectgym.util.AndroidPhotosManager
import com.talsatro.perfectgym.util.RateAppEvent
import com.talsatro.perfectgym.util.RateAppEventLogger
import com.talsatro.perfectgym.util.Screen
import com.talsatro.perfectgym.util.currentActivity
import com.talsatro.perfectgym.util.optional
import com.talsatro.perfectgym.util.uri
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.threeten.bp.Clock
import org.threeten.bp.Duration
import org.threeten.bp.Instant

/**
 * The app-wide model: navigation, server actions followed by a sync, the rate-app prompt, alerts.
 * Screens read its output, which comes from the database.
 */
class AppModel(
    private val application: Application,
    private val db: PGDatabase,
    private val api: () -> GymApi,
    private val sync: () -> Sync,
    private val alert: AlertPresenter,
    private val appEvaluator: () -> AppEvaluator,
    private val rateAppLogger: () -> RateAppEventLogger,
    promptTypeS: Observable<RateAppPromptType>,
    private val photos: Lazy<AndroidPhotosManager>,
    private val clock: () -> Clock
) {
    /**
     * Serialized so events can arrive from any thread (lifecycle, screen models, bottom bar)
     * without overlapping deliveries.
     */
    val events: Relay<AppEvent> = PublishRelay.create<AppEvent>().toSerialized()
    /**
     * Number of server actions in flight; both the increment and the decrement run on the main
     * thread, so the read-modify-write needs no lock.
     */
    private val busy = BehaviorRelay.createDefault(0)
    /**
     * Has no initial value, so streams built on it wait until the first ChooseClasses event.
     */
    private val selectedClassesId = BehaviorRelay.create<Long>()
    /**
     * Wrapped in Optional because relays cannot carry null; an empty value means no dialog.
     */
    private val rateAppPrompt = BehaviorRelay.createDefault(Optional<RateAppDialog.State>(null))
    /**
     * Stays POPUP until the remote prompt type emits.
     */
    private val promptType = BehaviorRelay.createDefault(RateAppPromptType.POPUP)
    /**
     * Makes only the first CREATE event create the settings row and run the initial sync.
     */
    private var started = false

    /**
     * Busy counts become a flag that emits only on change, so going from 1 to 2 actions emits
     * nothing; defer builds the photos manager only when someone subscribes.
     */
    val output = AppModelOutput(db, selectedClassesId, busy.map { it > 0 }.distinctUntilChanged(), rateAppPrompt,
        Observable.defer { photos.value.pickedPhotoS })

    /** The text of the rate-app dialog the screens show while their state asks for it. */
    val rateAppDialogState: RateAppDialog.State? get() = rateAppPrompt.value?.value

    init {
        promptTypeS.subscribe(promptType)
        // Handled on the main thread because navigate starts activities and the busy counter is
        // kept on that thread.
        events.observeOn(AndroidSchedulers.mainThread()).subscribe(::handle)
    }

    private fun now() = Instant.now(clock())

    private fun handle(event: AppEvent) {
        when (event) {
            is AppEvent.System.Lifecycle -> if (event.type == LifecycleCallbackType.CREATE && !started) {
                // The empty action makes the first sync run alone under the busy flag.
                started = true
                background { if (settings() == null) saveSettings(newSettings()) }
                serverAction(Completable.complete())
            } else if (event.type == LifecycleCallbackType.RESUME) {
                // On each resume after APP_RATING_TIME_PERIOD_DAYS from install, asks for the
                // usage-period prompt; trigger still applies the postpone time and the opt-out.
                background {
                    val settings = settings()
                    if (settings != null && !now().isBefore(settings.appInstallTime.plus(Duration.ofDays(APP_RATING_TIME_PERIOD_DAYS))))
                        trigger(RateAppDialog.State.USAGE_PERIOD)
                }
            }
            is AppEvent.System.FineLocationPermissionGranted -> Unit
            is AppEvent.User.ChooseScreen -> navigate(event.screen)
            is AppEvent.User.ChooseClasses -> selectedClassesId.accept(event.classesId)
            is AppEvent.User.Refresh -> serverAction(Completable.complete())
            is AppEvent.User.BookClasses -> serverAction(api().book(event.classesId, event.accountRelationId).ignoreElement()) {
                // Counts down after each successful booking with a floor of 0; e.g. 3, 2, 1, then
                // 0 triggers, and later bookings stay at 0 and trigger again, subject to trigger's
                // checks.
                val settings = settings() ?: return@serverAction
                val left = maxOf(0, settings.classesBookingsToRating - 1)
                saveSettings(settings.copy(classesBookingsToRating = left))
                if (left == 0) trigger(RateAppDialog.State.CLASS_BOOKING)
            }
            is AppEvent.User.CancelBooking -> serverAction(api().cancelBooking(event.bookingId))
            is AppEvent.User.ChangeFavourite -> serverAction(api().toggleFavourite(event.classesTypeId))
            is AppEvent.User.RateClass -> serverAction(api().rate(event.ratingId, event.rating)) {
                trigger(RateAppDialog.State.CLASS_RATING)
            }
            is AppEvent.User.DismissRating -> serverAction(api().dismissRating(event.ratingId))
            is AppEvent.User.PickPhoto -> photos.value(event.source)
            is AppEvent.User.SaveAccount -> serverAction(api().saveAccount(event.data).andThen(Completable.defer {
                // The upload is deferred so it runs only after saveAccount succeeds, on the IO
                // thread; with no photo the action ends after saving the account.
                val photo = event.photo ?: return@defer Completable.complete()
                // Reads the whole picked image into memory and sends it as a body with no media
                // type.
                val bytes = application.contentResolver.openInputStream(photo.uri)!!.use { it.readBytes() }
                api().uploadPhoto(okhttp3.RequestBody.create(null, bytes))
            }))
            is AppEvent.User.RateAppNow -> rateNow(AppReview.InStore)
            is AppEvent.User.RateAppLater -> {
                // Hides the dialog at once, then moves its next appearance to
                // APP_RATING_POSTPONE_TIME_PERIOD_DAYS from now.
                rateAppPrompt.accept(null.optional)
                background {
                    settings()?.let {
                        saveSettings(it.copy(nextDialogAppearance = now().plus(Duration.ofDays(APP_RATING_POSTPONE_TIME_PERIOD_DAYS))))
                    }
                }
            }
        }
    }

    /**
     * BACK finishes the current activity and screens without an activity are ignored; with no
     * current activity the application context starts it, which needs FLAG_ACTIVITY_NEW_TASK.
     */
    private fun navigate(screen: Screen) {
        val activity = currentActivity
        when {
            screen == Screen.BACK -> activity?.finish()
            screen.activity == null -> Unit
            activity != null -> activity.startActivity(Intent(activity, screen.activity))
            else -> application.startActivity(Intent(application, screen.activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * Runs a server action, then syncs; busy meanwhile; a failure shows the server's message.
     * [then] runs in the background after success.
     */
    private fun serverAction(action: Completable, then: () -> Unit = {}) {
        // Incremented before subscribing so busy shows at once; the sync and then run only after
        // the action succeeds, and any failure skips them and reaches showError on the main
        // thread, while doFinally always decrements; e.g. two bookings make the count 1, then 2,
        // and busy clears only when both end.
        busy.accept(busy.value!! + 1)
        action.andThen(Completable.defer { sync().sync() })
            .andThen(Completable.fromAction(then))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { busy.accept(busy.value!! - 1) }
            .subscribe({}, ::showError)
    }

    /**
     * Falls back to the generic error text when the throwable has no message.
     */
    private fun showError(error: Throwable) = alert(ShowAlert(
        text = error.message ?: application.getString(R.string.android_general_error),
        textAppearance = R.style.AlertText,
        background = R.color.colorAlertError
    ))

    /**
     * Runs the action once on the IO scheduler; a thrown error is shown as an alert.
     */
    private fun background(action: () -> Unit) {
        Completable.fromAction(action).subscribeOn(Schedulers.io()).subscribe({}, ::showError)
    }

    /**
     * Fixed id 1 keeps the settings to one row; a next appearance equal to now means no
     * postponement at first.
     */
    private fun newSettings() = DbRateAppPromptSettings(
        id = 1, appInstallTime = now(), nextDialogAppearance = now(),
        classesBookingsToRating = APP_RATING_BOOKINGS_NEEDED, shouldShowRatingPrompt = true
    )

    /**
     * A blocking read, so it must stay off the main thread; every caller here runs on the IO
     * scheduler.
     */
    private fun settings(): DbRateAppPromptSettings? = db.rateAppPromptSettingsDao.load().blockingGet()

    private fun saveSettings(settings: DbRateAppPromptSettings) = db.rateAppPromptSettingsDao.insert(settings)

    /** Called in the background: prompts while the prompt is on and its next appearance has come. */
    private fun trigger(state: RateAppDialog.State) {
        // Returns without prompting while the opt-out is set or before the postponed time; e.g.
        // after RateAppLater, a booking within the postpone period shows nothing.
        val settings = settings() ?: return
        if (!settings.shouldShowRatingPrompt || now().isBefore(settings.nextDialogAppearance)) return
        when (promptType.value!!) {
            RateAppPromptType.POPUP -> rateAppPrompt.accept(state.optional)
            // rateNow is moved to the main thread, where handle also calls it.
            RateAppPromptType.GOOGLE_FLOW -> AndroidSchedulers.mainThread().scheduleDirect { rateNow(AppReview.InApp) }
        }
    }

    /**
     * Whichever review is chosen, the dialog is hidden and shouldShowRatingPrompt is saved as
     * false, so trigger will not prompt again.
     */
    private fun rateNow(review: AppReview) {
        rateAppPrompt.accept(null.optional)
        background { settings()?.let { saveSettings(it.copy(shouldShowRatingPrompt = false)) } }
        rateAppLogger().logEvent(if (review == AppReview.InApp) RateAppEvent.InAppFlowTrigger else RateAppEvent.StoreFlowTrigger)
        appEvaluator().evaluate(review)
    }
}
