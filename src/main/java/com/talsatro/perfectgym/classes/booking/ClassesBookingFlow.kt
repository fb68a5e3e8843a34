package com.talsatro.perfectgym.classes.booking

import com.talsatro.perfectgym.appmodel.AppEvent
import com.talsatro.perfectgym.util.shareStatesForever
import io.reactivex.Observable

/**
 * Booking or cancelling a class (class details and class sign-up): a request asks for confirmation;
 * a yes sends it to the app model and waits while the app is busy with it (server, then sync); its
 * failure shows as an alert.
 */
object ClassesBookingFlow {
    sealed class State {
        /**
         * A new request is taken only in this state.
         */
        object Idle : State()
        data class Confirm(val request: Request) : State()
        /** Sent; seenBusy once the app model has started on it. */
        data class Sending(val request: Request, val seenBusy: Boolean = false) : State()
    }

    /** name: whose booking (a family member's), null for the user. */
    sealed class Request {
        abstract val name: String?
        data class Book(val classesId: Long, val relationId: Long?, override val name: String? = null) : Request()
        data class Cancel(val bookingId: Long, override val name: String? = null) : Request()
    }

    sealed class Event {
        data class Answer(val confirm: Boolean) : Event()
        /** Cancel the user's booking (class details). */
        data class StartCancelling(val bookingId: Long) : Event()
    }

    /**
     * A family member's booking keeps its relation id; a null relation id books for the user.
     */
    private fun Request.appEvent(): AppEvent = when (this) {
        is Request.Book -> AppEvent.User.BookClasses(classesId, relationId)
        is Request.Cancel -> AppEvent.User.CancelBooking(bookingId)
    }

    /** The flow's states and the AppEvents it sends (skip(1): a step replayed to a late subscriber is no news). */
    fun flow(requestS: Observable<Request>, answerS: Observable<Boolean>, busyS: Observable<Boolean>): Pair<Observable<State>, Observable<AppEvent>> {
        // Requests, answers and busy changes form one input stream. Busy wraps the busy Booleans
        // so they are not taken as answers.
        val steps = Observable.merge<Any>(requestS, answerS, busyS.map { Busy(it) })
                .scan<Pair<State, AppEvent?>>(State.Idle to null) { (s, _), input -> step(s, input) }
                .shareStatesForever()
        // distinctUntilChanged drops steps that leave the state as it was. skip(1) drops the seed.
        return steps.map { it.first }.distinctUntilChanged() to steps.skip(1).filter { it.second != null }.map { it.second!! }
    }

    /**
     * Without this wrapper, a busy true would read as a yes.
     */
    private class Busy(val busy: Boolean)

    /**
     * Inputs that do not fit the state are dropped, e.g. a request while confirming or sending.
     */
    private fun step(s: State, input: Any): Pair<State, AppEvent?> = when {
        input is Request && s == State.Idle -> State.Confirm(input) to null
        input is Boolean && s is State.Confirm -> if (input) State.Sending(s.request) to s.request.appEvent() else State.Idle to null
        /**
         * Sending ends only after busy has risen and then fallen. A stale false first keeps it
         * Sending; true marks it; the next false returns to Idle, on success or failure alike.
         */
        input is Busy && s is State.Sending -> (if (input.busy) s.copy(seenBusy = true) else if (s.seenBusy) State.Idle else s) to null
        else -> s to null
    }
}
