package com.talsatro.perfectgym.profile.edit

import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.appmodel.AppEvent
import com.talsatro.perfectgym.appmodel.AppModelOutput
import com.talsatro.perfectgym.data.DbAccount
import com.talsatro.perfectgym.profile.edit.EditProfile.Event
import com.talsatro.perfectgym.util.Photo
import com.talsatro.perfectgym.util.optional
import com.talsatro.perfectgym.util.shareEventsForever
import com.talsatro.perfectgym.util.shareStatesForever
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import org.threeten.bp.Instant

/**
 * The form shows the account; ChangePhoto shows the photo chooser, PickPhoto or HidePhotoChooser
 * hides it, PickPhoto asks the app model for a photo, whose result becomes the picked photo; save
 * sends the form and that photo.
 */
fun editProfileModelImpl(appModelOutput: AppModelOutput, eventS: Observable<Event>): Pair<Observable<EditProfile.State>, Observable<AppEvent>> {
    // Shared, so the chooser, the form and the outgoing events all read one subscription to the
    // view's events.
    val events = eventS.shareEventsForever()
    // Starts with an empty photo so combineLatest can emit before any photo is picked.
    val pickedPhoto = appModelOutput.pickedPhotoS.map { it.photo.optional }.startWith(null.optional).shareStatesForever()
    // Save and KeepForm leave the chooser as it was; ChangePhoto shows it and every other event
    // hides it.
    val isChooserVisible = events.filter { it !is Event.SaveUserAccount && it !is Event.KeepForm }.map { it is Event.ChangePhoto }.startWith(false)
    val form = events.ofType(Event.KeepForm::class.java).map { it.data.optional }.startWith(null.optional)
    // Account and photo of the previous state, to tell which input changed; one value for all
    // subscribers, since states is shared.
    var last: Pair<DbAccount?, Photo?>? = null
    // The account goes into a state only when it or the picked photo changed, so typed edits stay;
    // a new photo alone comes with the form as it was when the chooser opened.
    val states = Observables.combineLatest(appModelOutput.account.userAccountS, pickedPhoto, appModelOutput.isBusyS, isChooserVisible, form) {
        account, photo, busy, chooser, typed ->
        val shown = when {
            // A new account replaces whatever the user had typed.
            account.value != last?.first -> account.value
            photo.value != last?.second -> account.value?.withForm(typed.value)
            else -> null
        }
        last = account.value to photo.value
        EditProfile.State(shown, photo.value, Instant.now(DI.clock), busy, chooser)
    }.shareStatesForever()
    val appEvents = Observable.merge<AppEvent>(
        events.ofType(Event.PickPhoto::class.java).map { AppEvent.User.PickPhoto(it.source) },
        events.ofType(Event.SaveUserAccount::class.java).withLatestFrom(pickedPhoto) { save, photo -> AppEvent.User.SaveAccount(save.data, photo.value) }
    )
    return states to appEvents
}

/**
 * A null form leaves the account as it is; null names become empty strings.
 */
private fun DbAccount.withForm(form: UserAccountData?) = form?.let {
    copy(firstName = it.firstName.orEmpty(), lastName = it.lastName.orEmpty(), phoneNumber = it.phoneNumber,
        instagramUrl = it.instagramUrl, nickName = it.nickName, gender = it.gender, birthDate = it.birthDate)
} ?: this
