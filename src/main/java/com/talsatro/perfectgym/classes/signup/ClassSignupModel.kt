/*
 * Builds the sign-up screen's state and app events for the selected class, covering the user and
 * each family member. Details, the user's name and family members are combined into a list of
 * booking states. The user comes first with a null relation id, then the family in database order.
 * Book and cancel clicks become requests to ClassesBookingFlow, with the member's name attached
 * only for family members. The flow's state and its app events join the screen state and the
 * mapped user events. Overlapping sessions are checked only when the user books for themselves.
 */
package com.talsatro.perfectgym.classes.signup

import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.appmodel.AppEvent
import com.talsatro.perfectgym.appmodel.AppModelOutput
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow.Request
import com.talsatro.perfectgym.classes.overlapping
import com.talsatro.perfectgym.classes.signup.ClassSignup.Event.*
import com.talsatro.perfectgym.data.BookingState
import com.talsatro.perfectgym.data.FamilyMemberBookingState
import com.talsatro.perfectgym.data.FullClassesDetailsWithBookings
import com.talsatro.perfectgym.data.Session
import com.talsatro.perfectgym.data.bookingState
import com.talsatro.perfectgym.db.dao.fullDetailsS
import com.talsatro.perfectgym.util.shareEventsForever
import com.talsatro.perfectgym.util.shareStatesForever
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

/** The booking state of the user and of each family member for the chosen class. */
fun bookingStates(details: FullClassesDetailsWithBookings?, userName: String, family: List<Pair<Long, String>>): List<FamilyMemberBookingState> =
    (listOf<Pair<Long?, String>>(null to userName) + family).map { (relationId, name) ->
        val booking = details?.bookings?.find { it.relationId == relationId }
        // Each person is matched to the booking with their relation id. Without details, every
        // person is UNAVAILABLE with no booking.
        FamilyMemberBookingState(relationId, name, booking, details?.let { bookingState(it.details, booking) } ?: BookingState.UNAVAILABLE)
    }

/** Class sign-up for the class chosen by AppEvent.User.ChooseClasses: the user and each family member. */
fun classSignupModelImpl(out: AppModelOutput, eventS: Observable<ClassSignup.Event>): Pair<Observable<ClassSignup.State>, Observable<AppEvent>> {
    val db = DI.provideDatabase()
    // The events are shared because several streams below each subscribe to them.
    val events = eventS.shareEventsForever()
    val detailsS = out.selectedClassesIdS.switchMap { db.classesDetailsDao.fullDetailsS(it) }.shareStatesForever()
    // Without an account the user's name is an empty string, not null.
    val userNameS = out.account.userAccountS.map { a -> a.value?.let { "${it.firstName} ${it.lastName}" }.orEmpty() }
    val familyS = db.familyMemberDao.allS().map { members -> members.map { it.id to "${it.firstName} ${it.lastName}" } }
    // Always starts with the user, so state building below can take the first entry as the user.
    val peopleS = Observables.combineLatest(detailsS, userNameS, familyS) { d, user, family -> bookingStates(d.value, user, family) }.shareStatesForever()
    // A book click with no loaded details makes no request, because of listOfNotNull. A name is
    // attached only when the relation id is non-null, so the user's own requests carry null.
    val (flowS, flowAppEventS) = ClassesBookingFlow.flow(
        Observable.merge(
            events.ofType(BookClassClicked::class.java).withLatestFrom(detailsS, peopleS) { e, d, people ->
                listOfNotNull(d.value?.let { Request.Book(it.details.id, e.accountRelationId, people.find { p -> p.relationId == e.accountRelationId }?.name?.takeIf { e.accountRelationId != null }) })
            }.flatMapIterable { it },
            events.ofType(CancelBookingClicked::class.java).withLatestFrom(peopleS) { e, people ->
                Request.Cancel(e.bookingId, people.find { it.relationId == e.accountRelationId }?.name?.takeIf { e.accountRelationId != null })
            }),
        events.ofType(ClassesBooking::class.java).map { it.event }.ofType(ClassesBookingFlow.Event.Answer::class.java).map { it.confirm },
        out.isBusyS)
    // The user's other booked classes at this class's time, listed when the user books.
    val overlapS = events.filter { it is BookClassClicked && it.accountRelationId == null || it == HideOverlappingClassDialog }
        .withLatestFrom(detailsS, db.classesDetailsDao.userSessionsS()) { e, d, sessions ->
            if (e is BookClassClicked) d.value?.details?.overlapping(sessions).orEmpty() else emptyList()
        }.startWith(emptyList<Session>())
    // The first person is the user and the rest are family, which follows from bookingStates'
    // order.
    val stateS = Observables.combineLatest(detailsS, peopleS, out.isBusyS, flowS, overlapS, out.rateAppPromptS.map { it.value != null }) { d, people, busy, flow, overlap, rateApp ->
        ClassSignup.State(d.value, people.first(), people.drop(1), busy, flow, false, overlap, rateApp)
    }
    // Only refresh and the rate-app answers become app events; book and cancel go through the
    // flow.
    val appEventS = events.flatMapIterable {
        listOfNotNull<AppEvent>(when (it) {
            Refresh -> AppEvent.User.Refresh
            RateAppNow -> AppEvent.User.RateAppNow
            RateAppLater -> AppEvent.User.RateAppLater
            else -> null
        })
    }
    // The flow's app events and the mapped user events go out as one stream.
    return stateS to Observable.merge(flowAppEventS, appEventS)
}
