/*
 * Builds the member card screen's reactive model and returns it as a pair of a State stream and a
 * navigation stream. Account, selected remote account, contract and home club streams are each
 * reduced to single fields and seeded with empty values. These fields are then combined into one
 * shared State stream. Close events become back navigation. The first overload only pulls these
 * streams from AppModelOutput and delegates to the second.
 */
package com.talsatro.perfectgym.profile.membercard

import com.talsatro.perfectgym.appmodel.AppEvent
import com.talsatro.perfectgym.appmodel.AppModelOutput
import com.talsatro.perfectgym.data.DbAccount
import com.talsatro.perfectgym.data.HomeClubInfo
import com.talsatro.perfectgym.data.RemoteAccountContract
import com.talsatro.perfectgym.data.RemoteAccountDetails
import com.talsatro.perfectgym.util.BACK
import com.talsatro.perfectgym.util.Optional
import com.talsatro.perfectgym.util.combineLatest
import com.talsatro.perfectgym.util.optional
import com.talsatro.perfectgym.util.shareEventsForever
import com.talsatro.perfectgym.util.shareStatesForever

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

fun memberCardModelImpl(
    appModelOutput: AppModelOutput,
    eventS: Observable<MemberCard.Event>
): Pair<Observable<MemberCard.State>, Observable<AppEvent>> =
        memberCardModelImpl(
                eventS = eventS,
                userAccountS = appModelOutput.account.userAccountS,
                selectedRemoteAccountS = appModelOutput.account.selectedRemoteAccountS,
                contractsS = appModelOutput.account.contractsS,
                homeClubInfoS = appModelOutput.homeClub.homeClubInfoS
        )

fun memberCardModelImpl(
    eventS: Observable<MemberCard.Event>,
    userAccountS: Observable<Optional<DbAccount>>,
    selectedRemoteAccountS: Observable<Optional<RemoteAccountDetails>>,
    contractsS: Observable<List<RemoteAccountContract>>,
    homeClubInfoS: Observable<Optional<HomeClubInfo>>
): Pair<Observable<MemberCard.State>, Observable<AppEvent>> {

    // Only Close events are kept, so any other MemberCard event type is dropped here.
    val events = eventS
            .ofType(MemberCard.Event.Close::class.java)
            .shareEventsForever()

    // Each field is seeded with an empty value so that combineLatest can emit a first State before
    // every source has emitted.
    val firstName = userAccountS.map { it.value?.firstName.optional }
            .startWith(null.optional)

    val lastName = userAccountS.map { it.value?.lastName.optional }
            .startWith(null.optional)

    val photoUrl = userAccountS.map { it.value?.photoUrl.optional }
            .startWith(null.optional)

    // A missing account gives an empty string rather than null, so State gets a non-null business
    // number.
    val businessNumber = selectedRemoteAccountS.map { it.value?.businessNumber.orEmpty() }
            .startWith("")

    val gymName = homeClubInfoS.map { it.value?.name.orEmpty() }
            .startWith("")

    val companyPhotoUrl = selectedRemoteAccountS.map { it.value?.companyPhotoUrl.optional }
            .startWith(null.optional)

    // Picks the first contract whose status is exactly "Current" and is not additional. For
    // example, [additional Current, main Current] yields the main one, and no match yields an
    // empty Optional.
    val currentContract = contractsS
            .map { contracts -> contracts.find { it.status == "Current" && !it.isAdditional }.optional }
            .shareStatesForever()

    val contractName = currentContract
            .map { it.value?.name.optional }
            .startWith(null.optional)

    val contractEndDate = currentContract
            .map { it.value?.endDate.optional }
            .startWith(null.optional)

    // The State constructor takes these values by position, so the tuple order here must match its
    // parameter order.
    val data = Observables.combineLatest(
            combineLatest(firstName, lastName, photoUrl),
            combineLatest(businessNumber, contractName, contractEndDate),
            Observables.combineLatest(gymName, companyPhotoUrl)
    ) { (firstName, lastName, photoUrl),
        (businessNumber, contractName, contractEndDate),
        (gymName, companyPhotoUrl) ->
        MemberCard.State(firstName.value, lastName.value, photoUrl.value, businessNumber, contractName.value, contractEndDate.value, gymName, companyPhotoUrl.value)
    }.shareStatesForever()

    // Each Close event becomes one ChooseScreen(BACK) event.
    val navigate = events
            .map<AppEvent> { AppEvent.User.ChooseScreen(BACK) }

    return data to navigate
}
