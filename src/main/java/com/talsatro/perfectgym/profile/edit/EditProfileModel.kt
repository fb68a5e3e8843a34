package com.talsatro.perfectgym.profile.edit

import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.appmodel.AppEvent
import com.talsatro.perfectgym.appmodel.AppModelOutput
import com.talsatro.perfectgym.profile.edit.EditProfile.Event
import com.talsatro.perfectgym.util.optional
import com.talsatro.perfectgym.util.shareEventsForever
import com.talsatro.perfectgym.util.shareStatesForever
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import org.threeten.bp.Instant

/**
 * The form shows the account; ChangePhoto shows the photo chooser, PickPhoto hides it and asks the
 * app model for a photo, whose result becomes the picked photo; save sends the form and that photo.
 */
fun editProfileModelImpl(appModelOutput: AppModelOutput, eventS: Observable<Event>): Pair<Observable<EditProfile.State>, Observable<AppEvent>> {
    val events = eventS.shareEventsForever()
    val pickedPhoto = appModelOutput.pickedPhotoS.map { it.photo.optional }.startWith(null.optional).shareStatesForever()
    val isChooserVisible = events.filter { it !is Event.SaveUserAccount }.map { it is Event.ChangePhoto }.startWith(false)
    val states = Observables.combineLatest(appModelOutput.account.userAccountS, pickedPhoto, appModelOutput.isBusyS, isChooserVisible) {
        account, photo, busy, chooser -> EditProfile.State(account.value, photo.value, Instant.now(DI.clock), busy, chooser)
    }.shareStatesForever()
    val appEvents = Observable.merge<AppEvent>(
        events.ofType(Event.PickPhoto::class.java).map { AppEvent.User.PickPhoto(it.source) },
        events.ofType(Event.SaveUserAccount::class.java).withLatestFrom(pickedPhoto) { save, photo -> AppEvent.User.SaveAccount(save.data, photo.value) }
    )
    return states to appEvents
}
