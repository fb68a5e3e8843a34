/*
 * Builds the class-details screen's state stream and the app events it sends, from the screen's
 * events and the app model's output. Details, participants and bookings are read from the database
 * for the selected class id. A book click or the start of a cancel becomes a request to
 * ClassesBookingFlow. That flow's state goes into the screen state, and its app events are merged
 * with the app events mapped from the screen's own clicks. The events and the details stream are
 * each used several times below, so both are shared.
 */
package com.talsatro.perfectgym.classes.details

import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.appmodel.AppEvent
import com.talsatro.perfectgym.appmodel.AppModelOutput
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow.Request
import com.talsatro.perfectgym.classes.details.ClassesDetails.Event.*
import com.talsatro.perfectgym.classes.overlapping
import com.talsatro.perfectgym.data.DbClassesParticipant
import com.talsatro.perfectgym.data.Session
import com.talsatro.perfectgym.db.dao.fullDetailsS
import com.talsatro.perfectgym.util.Screen
import com.talsatro.perfectgym.util.optional
import com.talsatro.perfectgym.util.shareEventsForever
import com.talsatro.perfectgym.util.shareStatesForever
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

/** Class details of the class chosen by AppEvent.User.ChooseClasses (read from the database). */
fun classesDetailsModelImpl(out: AppModelOutput, eventS: Observable<ClassesDetails.Event>): Pair<Observable<ClassesDetails.State>, Observable<AppEvent>> {
    val dao = DI.provideDatabase().classesDetailsDao
    val events = eventS.shareEventsForever()
    // switchMap drops the previous class's query as soon as another class id is selected, so stale
    // details never follow newer ones.
    val detailsS = out.selectedClassesIdS.switchMap { dao.fullDetailsS(it) }.shareStatesForever()
    val bookingEvents = events.ofType(ClassesBooking::class.java).map { it.event }
    // A book request is made only once details have loaded, and it carries a null relation id. The
    // same value stands for the user in ClassSignup's bookingStates. A cancel request takes its
    // booking id from the screen's event.
    val (flowS, flowAppEventS) = ClassesBookingFlow.flow(
            Observable.merge<Request>(
                    events.filter { it == BookClassesClicked }.withLatestFrom(detailsS) { _, d -> d }
                            .filter { it.value != null }.map { Request.Book(it.value!!.details.id, null) },
                    bookingEvents.ofType(ClassesBookingFlow.Event.StartCancelling::class.java).map { Request.Cancel(it.bookingId) }),
            bookingEvents.ofType(ClassesBookingFlow.Event.Answer::class.java).map { it.confirm },
            out.isBusyS)
    // The user's other booked classes at this class's time, shown when the user books.
    val overlapS = events.filter { it == BookClassesClicked || it == HideOverlappingClassDialog }
            .withLatestFrom(detailsS, dao.userSessionsS()) { e, d, s -> if (e == BookClassesClicked) d.value?.details?.overlapping(s).orEmpty() else emptyList() }
            .startWith(emptyList<Session>())
    // The stream starts with false because combineLatest below emits nothing until every source
    // has emitted once.
    val showTrainerS = events.filter { it == ShowTrainerDetails || it == HideTrainerDetails }.map { it == ShowTrainerDetails }.startWith(false)
    // Participants, trainer visibility and overlap all start with a value, so the state is not
    // held back while they load. The family sign-up button needs at least one family member and a
    // class that requires reservation. Family booking needs only the members.
    val stateS = Observables.combineLatest(out.isBusyS, detailsS,
            out.selectedClassesIdS.switchMap { dao.participantsS(it) }.startWith(emptyList<DbClassesParticipant>()),
            showTrainerS, flowS, dao.familyMembersCountS(), overlapS, out.rateAppPromptS.map { it.value != null }
    ) { busy, d, participants, trainer, flow, family, overlap, rateApp ->
        ClassesDetails.State(isAppBusy = busy, classesDetails = d.value, participants = participants,
                trainer = d.value?.trainer?.takeIf { trainer }, classesBookingFlowState = flow,
                showSignUpFamilyButton = family > 0 && d.value?.details?.isReservationRequired == true,
                isFamilyBookingEnabled = family > 0, classOverlappingInfo = overlap, showRateAppPrompt = rateApp)
    }
    // withLatestFrom drops any event that arrives before the details have emitted once.
    val appEventS = events.withLatestFrom(detailsS) { e, d ->
        when (e) {
            RefreshDetails -> AppEvent.User.Refresh
            // With no loaded details this gives null, and the filter below discards it.
            ChangeIsFavourite -> d.value?.let { AppEvent.User.ChangeFavourite(it.details.classesTypeId) }
            SignUpFamily -> AppEvent.User.ChooseScreen(Screen.CLASS_SIGNUP)
            RateAppNow -> AppEvent.User.RateAppNow
            RateAppLater -> AppEvent.User.RateAppLater
            else -> null
        }.optional
    }.filter { it.value != null }.map { it.value!! }
    // Booking-flow app events and mapped user events go out as one stream.
    return stateS to Observable.merge(flowAppEventS, appEventS)
}
