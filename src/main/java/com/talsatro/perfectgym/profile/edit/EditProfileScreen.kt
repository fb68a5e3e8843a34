/*
 * Binds the edit-profile form to `State` and turns user input into `Event`s published on `events`.
 * Clicks are throttled and mapped to events. Save and the photo dialog's show listener both read
 * the current field values through `getUserAccountData`, so those events carry whatever the user
 * has typed. `render` fills the fields from the account, toggles the loader, and shows or
 * dismisses the bottom-sheet photo chooser from a state flag. The dialog's show and cancel
 * listeners send events back, so the chooser's visibility is driven through state.
 */
package com.talsatro.perfectgym.profile.edit

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.data.DbAccount
import com.talsatro.perfectgym.databinding.EditProfilePhotoDialogBinding
import com.talsatro.perfectgym.databinding.EditProfileScreenBinding
import com.talsatro.perfectgym.profile.edit.EditProfile.Event
import com.talsatro.perfectgym.profile.edit.EditProfile.State
import com.talsatro.perfectgym.util.Photo
import com.talsatro.perfectgym.util.PhotoSource
import com.talsatro.perfectgym.util.inflate
import com.talsatro.perfectgym.util.loadImage
import com.talsatro.perfectgym.util.orFalse
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks
import com.talsatro.perfectgym.util.toInstagramProfileName
import com.talsatro.perfectgym.util.toInstagramProfileUrl
import com.talsatro.perfectgym.util.toPx
import com.talsatro.perfectgym.util.uri
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate

class EditProfileScreen @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), PGView<State, Event> {

    /**
     * Every UI event is pushed here; a `PublishRelay` delivers only to subscribers already
     * attached when an event is accepted.
     */
    override val events: Relay<Event> = PublishRelay.create()

    private val binding: EditProfileScreenBinding
    /**
     * Inflated once at construction and reused by the single dialog instance for every show.
     */
    private val photoChooserDialogBinding = EditProfilePhotoDialogBinding.inflate(LayoutInflater.from(context))
    private val photoChooserDialog: BottomSheetDialog = BottomSheetDialog(context).apply {
        setContentView(photoChooserDialogBinding.root)
        // Takes a snapshot of the typed values at the moment the chooser opens and sends it along
        // with `KeepForm`.
        setOnShowListener { events.accept(Event.KeepForm(getUserAccountData())) }
        // Fires only when the user cancels, by back press or an outside tap; a `dismiss()` from
        // `renderPhotoChooser` does not trigger it.
        setOnCancelListener { events.accept(Event.HidePhotoChooser) }
    }

    init {
        // Must run before `bind`, which looks up the inflated child views inside this layout.
        inflate(R.layout.edit_profile_screen, true)
        binding = EditProfileScreenBinding.bind(this)
        with(binding) {
            // Spinner positions are indexes into `genders`; `getUserAccountData` and
            // `renderUserGender` convert between position and gender through that same list.
            editProfileGenderSpinner.adapter = ArrayAdapter(
                context,
                R.layout.simple_spinner_item,
                R.id.simpleSpinnerItemText,
                genders
            )
            // Delegates to the hosting Activity's back handling, and does nothing if the context
            // is not an Activity.
            editProfileBackButton.throttledClicks().subscribeForever { (context as? Activity)?.onBackPressed() }
            // Tapping either the photo or its label produces the same `ChangePhoto` event.
            val mergedClicks = Observable.merge(editProfilePhotoView.throttledClicks(), editProfilePhotoLabel.throttledClicks())
            mergedClicks.map { Event.ChangePhoto }.subscribeForever(consumer = events)
            // The form is read when the click arrives, not when the screen was last rendered.
            editProfileSaveButton.throttledClicks()
                .map { Event.SaveUserAccount(getUserAccountData()) }
                .subscribeForever(consumer = events)
        }
        with(photoChooserDialogBinding) {
            // Each button maps to its `PhotoSource` before being wrapped, so subscribers only see
            // `PickPhoto(CAMERA)` or `PickPhoto(GALLERY)`.
            Observable.merge(
                takePhotoButton.throttledClicks().map { PhotoSource.CAMERA },
                useExistingPhotoButton.throttledClicks().map { PhotoSource.GALLERY }
            )
                .map { Event.PickPhoto(it) }
                .subscribeForever(consumer = events)
        }
    }

    override fun render(state: State?) {
        // With a null state every argument is null, so `renderUserAccount` leaves the fields
        // untouched and both flags go through `orFalse`.
        renderUserAccount(userAccount = state?.userAccount, pickedPhoto = state?.pickedPhoto, now = state?.now)
        renderLoader(isVisible = state?.isInProgress.orFalse())
        renderPhotoChooser(isVisible = state?.isProfilePhotoChooserVisible.orFalse())
    }

    private fun renderLoader(isVisible: Boolean) {
        binding.loader.roundLoader.isVisible = isVisible
    }

    private fun renderPhotoChooser(isVisible: Boolean) {
        if (isVisible) photoChooserDialog.show() else photoChooserDialog.dismiss()
    }

    override fun onDetachedFromWindow() {
        // Dismissed before detaching so the dialog window does not outlive the view.
        photoChooserDialog.dismiss()
        super.onDetachedFromWindow()
    }

    /**
     * Email is not collected here. A spinner position of -1, meaning nothing is selected, is read
     * as index 0. A birth date of 1990-05-01 becomes "1990-05-01", the ISO form that
     * `LocalDate.parse` reads back in `renderUserAccount`.
     */
    private fun getUserAccountData() = UserAccountData(
        firstName = binding.firstNameInput.value,
        lastName = binding.lastNameInput.value,
        birthDate = binding.editProfileBirthdateLayout.birthDate?.toString(),
        phoneNumber = binding.phoneInput.value,
        gender = genders[binding.editProfileGenderSpinner.selectedItemPosition.let { if (it == -1) 0 else it }].englishName,
        instagramUrl = binding.instagramInput.value.toInstagramProfileUrl(),
        nickName = binding.nickNameInput.value
    )

    /**
     * Each render with a non-null account overwrites every field, so any typed text is replaced by
     * the account values.
     */
    private fun renderUserAccount(userAccount: DbAccount?, pickedPhoto: Photo?, now: Instant?) {
        userAccount?.let {
            binding.firstNameInput.value = it.firstName
            binding.lastNameInput.value = it.lastName
            binding.emailInput.value = it.email
            binding.phoneInput.value = it.phoneNumber.orEmpty()
            binding.instagramInput.value = it.instagramUrl.toInstagramProfileName()
            binding.nickNameInput.value = it.nickName
            renderUserGender(it.gender)
            // A null birth date leaves whatever date the layout already holds.
            it.birthDate?.let {
                binding.editProfileBirthdateLayout.birthDate = LocalDate.parse(it)
            }
            now?.let { binding.editProfileBirthdateLayout.now = it }
            // A freshly picked photo's URI takes precedence over the stored `photoUrl`; the
            // placeholder drawable is passed for when no image is loaded.
            binding.editProfilePhotoView.loadImage(
                pickedPhoto?.uri?.toString() ?: it.photoUrl,
                R.drawable.ic_classes_participant_placeholder,
                roundedCorners = true,
                maxPhotoSizePx = 60.toPx(context)
            )
        }
    }

    // Unknown genders fall back to the first entry of the list
    private fun renderUserGender(userGender: String?) {
        // A null gender also matches nothing, so `indexOfFirst` returns -1 and the selection
        // becomes 0.
        binding.editProfileGenderSpinner.setSelection(genders.indexOfFirst { it.englishName == userGender }.let { if (it < 0) 0 else it })
    }
}
