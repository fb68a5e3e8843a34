package com.talsatro.perfectgym.profile.edit

import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.data.DbAccount
import com.talsatro.perfectgym.util.Photo
import com.talsatro.perfectgym.util.PhotoSource
import org.threeten.bp.Instant

interface EditProfile {
    /** pickedPhoto: chosen but not yet saved; it shows instead of the account's photo. */
    data class State(
        val userAccount: DbAccount?,
        val pickedPhoto: Photo?,
        val now: Instant?,
        val isInProgress: Boolean,
        val isProfilePhotoChooserVisible: Boolean
    )

    sealed class Event {
        object ChangePhoto : Event()
        data class PickPhoto(val source: PhotoSource) : Event()
        data class SaveUserAccount(val data: UserAccountData) : Event()
        /** The form as typed when the photo chooser opened: a picked photo is shown with it. */
        data class KeepForm(val data: UserAccountData) : Event()
        /** The photo chooser was closed without a choice (Back or a tap outside). */
        object HidePhotoChooser : Event()
    }
}

/** The account's editable fields, also the JSON body of PUT account; birthDate is ISO ("1990-05-17"). */
data class UserAccountData(
    val firstName: String?,
    val lastName: String?,
    val birthDate: String?,
    val phoneNumber: String?,
    val gender: String?,
    val instagramUrl: String?,
    val nickName: String?
)

/** englishName is what the server keeps; the spinner shows the translated name (toString). */
class Gender(val englishName: String, private val textId: Int) {
    /**
     * Translates on every call, so nothing is cached here.
     */
    override fun toString() = DI.translate(textId)
}

/**
 * The spinner's order; englishName is the value sent and compared with the account's gender.
 */
val genders = listOf(
    Gender("Male", R.string.android_gender_male),
    Gender("Female", R.string.android_gender_female),
    Gender("Other", R.string.android_gender_other)
)
