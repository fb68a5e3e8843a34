/*
 * Folds the pending-ratings screen's data into one Rows value using scan over reducer functions.
 * The reducers come from three sources: the live database list, a one-time reread when the app
 * model stops being busy, and user events. The folded rows are combined with busy and rate-prompt
 * flags into RateClass.State. User events are also mapped to app events, and those with no app
 * counterpart stay local.
 */
package com.talsatro.perfectgym.classes.rating

import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.appmodel.AppEvent
import com.talsatro.perfectgym.appmodel.AppModelOutput
import com.talsatro.perfectgym.classes.rating.RateClass.Event
import com.talsatro.perfectgym.db.dao.PendingRating
import com.talsatro.perfectgym.util.ClassesTag
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

/**
 * pending is null until the first database read. ratings maps class id to chosen stars; sent holds
 * the ids whose rating was sent.
 */
private data class Rows(val pending: List<PendingRating>? = null, val ratings: Map<Long, Int> = mapOf(), val sent: Set<Long> = setOf())

/**
 * A sent rating shows its thank-you until the sync removes the row. Once the app model is no longer
 * busy the list is read afresh and the thank-yous end, so a refused rating's row comes back.
 */
fun rateClassModelImpl(appModelOutput: AppModelOutput, eventS: Observable<Event>): Pair<Observable<RateClass.State>, Observable<AppEvent>> {
    /**
     * A function, so each call builds a fresh query; settledS uses it to read the current list
     * once.
     */
    val pendingS = { DI.provideDatabase().ratingDao.pendingRatingsS() }
    /**
     * buffer(2, 1) pairs each busy value with the one before it. For example, [true, false] means
     * a busy period just ended, so the list is read once.
     */
    val settledS = appModelOutput.isBusyS.buffer(2, 1).filter { it[0] && !it[1] }.switchMapSingle { pendingS().firstOrError() }
    /**
     * Each source emits a function that updates Rows, so the sources change separate fields
     * without racing over one shared value.
     */
    val rowsS = Observable.merge<(Rows) -> Rows>(
        pendingS().map { list -> { r: Rows -> r.copy(pending = list) } },
        settledS.map { list -> { r: Rows -> r.copy(pending = list, sent = setOf()) } },
        eventS.map { e ->
            { r: Rows ->
                when (e) {
                    is Event.ClassRatingChanged -> r.copy(ratings = r.ratings + (e.id to e.rating))
                    is Event.RateClass -> r.copy(ratings = r.ratings + (e.id to e.rating), sent = r.sent + e.id)
                    else -> r
                }
            }
        }
    ).scan(Rows()) { r, f -> f(r) }.filter { it.pending != null }
    val stateS = Observables.combineLatest(rowsS, appModelOutput.isBusyS, appModelOutput.rateAppPromptS) { r, busy, prompt ->
        RateClass.State(r.pending!!.map {
            // An unrated class shows 0 stars; thank-you is shown for ids in sent.
            RateClass.ClassRating(it.id, ClassesTag.of(it.tag), it.title, it.startDate, it.clubName, r.ratings[it.id] ?: 0, it.id in r.sent)
        }, busy, prompt.value != null)
    }.distinctUntilChanged()
    /**
     * listOfNotNull drops events with no app event, such as ClassRatingChanged, which only updates
     * the local stars.
     */
    return stateS to eventS.flatMapIterable<AppEvent> { e ->
        listOfNotNull(when (e) {
            Event.Refresh -> AppEvent.User.Refresh
            is Event.RateClass -> AppEvent.User.RateClass(e.id, e.rating)
            is Event.DismissClassRating -> AppEvent.User.DismissRating(e.id)
            Event.RateAppNow -> AppEvent.User.RateAppNow
            Event.RateAppLater -> AppEvent.User.RateAppLater
            else -> null
        })
    }
}
