/*
 * Drives the profile editor against a local GymServer seeded with one account. It checks that the
 * form loads the account, that typed edits survive a cancelled photo chooser, a refresh and a
 * picked image, and that saving writes both fields and photo to the server. It also checks that a
 * refused save leaves the form and the server apart while later syncs still land. Two smaller
 * tests check how ProfileEditTextInput reads XML attributes and how EditProfileScreen maps gender
 * and Instagram values on save.
 */
package com.talsatro.perfectgym.profile.edit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.text.InputType
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.test.core.app.ApplicationProvider
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.appmodel.AppEvent
import com.talsatro.perfectgym.classes.details.alert
import com.talsatro.perfectgym.data.DbAccount
import com.talsatro.perfectgym.profile.membercard.MemberCardActivity
import com.talsatro.perfectgym.server.GymServer
import com.talsatro.perfectgym.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditProfileTest {
    /**
     * DI.apiUrl is pointed at the server before any activity is built, so the app's requests reach
     * this seed; instagramUrl is stored as a full URL.
     */
    private val server = GymServer.start("""{"DbAccount": [{"id": 1, "firstName": "Anna", "lastName": "Nowak",
        "email": "anna@example.com", "phoneNumber": "500600700", "instagramUrl": "https://instagram.com/old_name",
        "nickName": "annie", "gender": "Female", "birthDate": "1990-05-17"}]}""").also { DI.apiUrl = it.url }

    @After fun tearDown() = server.stop()

    private fun Activity.input(id: Int) = findViewById<ProfileEditTextInput>(id)

    @Test fun editsTheProfileAndItsPhoto() {
        val activity = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        // Loading is asynchronous, so the test waits for the first field before reading the rest.
        waitUntil { activity.input(R.id.firstNameInput).value == "Anna" }
        // The Instagram field shows only the profile name taken from the stored URL.
        assertEquals(listOf("Nowak", "anna@example.com", "500600700", "annie", "old_name"),
            listOf(R.id.lastNameInput, R.id.emailInput, R.id.phoneInput, R.id.nickNameInput, R.id.instagramInput).map { activity.input(it).value })
        assertEquals("Female", activity.findViewById<Spinner>(R.id.editProfileGenderSpinner).selectedItem.toString())
        assertEquals(LocalDate.of(1990, 5, 17), activity.findViewById<EditProfileBirthdateLayout>(R.id.editProfileBirthdateLayout).birthDate)
        // Input types are the variation combined with TYPE_CLASS_TEXT: person-name for the first
        // name, email-address for the email.
        assertEquals(listOf(InputType.TYPE_TEXT_VARIATION_PERSON_NAME, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS).map { it or InputType.TYPE_CLASS_TEXT },
            listOf(R.id.firstNameInput, R.id.emailInput).map { activity.input(it).binding.editView.inputType })

        // Typed edits stay through the photo chooser, a later state and the picked photo.
        activity.input(R.id.firstNameInput).value = "Ewa"
        activity.input(R.id.instagramInput).value = "new_name"
        // Clicking the photo opens the chooser dialog.
        activity.findViewById<View>(R.id.editProfilePhotoView).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val chooser = ShadowDialog.getLatestDialog()
        chooser.cancel() // Back
        // Counting logged requests first lets the wait below tell that a new sync reached the
        // server.
        val syncs = server.log.size
        // A refresh re-renders the screen from a new state, which must not overwrite the typed
        // edits.
        DI.provideAppModel().events.accept(AppEvent.User.Refresh)
        val loader = activity.findViewById<View>(R.id.loader)
        // The loader hidden again marks the refresh as finished.
        waitUntil { server.log.size > syncs && !loader.isVisible }
        assertFalse(chooser.isShowing)
        assertEquals("Ewa", activity.input(R.id.firstNameInput).value)
        Thread.sleep(500) // clicks are throttled
        activity.findViewById<View>(R.id.editProfilePhotoView).performClick()
        // The test waits on the same dialog object it cancelled earlier, so the screen reuses one
        // chooser.
        waitUntil { chooser.isShowing }
        chooser.findViewById<View>(R.id.useExistingPhotoButton).performClick()
        // The existing-photo option starts an activity for result, checked below to be
        // ACTION_GET_CONTENT.
        waitUntil { !chooser.isShowing && shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // A 40x40 solid red PNG in the cache directory serves as the picked file.
        val image = File(activity.cacheDir, "red.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        val photoView = activity.findViewById<ImageView>(R.id.editProfilePhotoView)
        // A red centre pixel proves the picked image, not a placeholder, is on screen.
        waitUntil { (photoView.drawable as? BitmapDrawable)?.bitmap?.run { getPixel(width / 2, height / 2) } == Color.RED }

        activity.findViewById<View>(R.id.editProfileSaveButton).performClick()
        // photoUrl is set only once the upload has finished, so the saved row is complete after
        // this wait.
        waitUntil { server.rows("DbAccount").single()["photoUrl"] != null }
        val saved = server.rows("DbAccount").single()
        // The typed name "new_name" is saved as a full Instagram URL.
        assertEquals(listOf("Ewa", "Nowak", "https://instagram.com/new_name", "Female", "1990-05-17"),
            listOf("firstName", "lastName", "instagramUrl", "gender", "birthDate").map { saved[it] })

        // The server refuses an empty name; the form keeps it, the account stays and later syncs work.
        Thread.sleep(500) // clicks are throttled
        waitUntil { !loader.isVisible } // the save's sync is done
        // An empty first name should be refused.
        activity.input(R.id.firstNameInput).value = ""
        activity.findViewById<View>(R.id.editProfileSaveButton).performClick()
        waitUntil { activity.alert() == "First and last name are required" }
        // The form keeps the empty value while the server row still holds the previous save.
        assertEquals("" to "Ewa", activity.input(R.id.firstNameInput).value.orEmpty() to server.rows("DbAccount").single()["firstName"])
        // A change made only on the server, followed by a refresh, shows that syncing still
        // updates the form after the refusal.
        server.update("DbAccount", 1) { it["phoneNumber"] = "111" }
        DI.provideAppModel().events.accept(AppEvent.User.Refresh)
        waitUntil { activity.input(R.id.phoneInput).value == "111" }
        // The member card reads the same stored account, so it must show the saved name.
        val card = Robolectric.buildActivity(MemberCardActivity::class.java).setup().get()
        waitUntil { card.findViewById<TextView>(R.id.memberFirstName).text.toString() == "Ewa" }
    }

    @Test fun textInputReadsItsAttributes() {
        // "phone" should map to TYPE_CLASS_PHONE, 0.25 to the guide's percent, the string
        // reference to its text, and false to a disabled field with a hidden icon.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.pet_inputType, "phone")
            .addAttribute(R.attr.pet_titleColumnWidth, "0.25").addAttribute(R.attr.pet_title, "@string/android_edit_profile_phone")
            .addAttribute(R.attr.pet_enabled, "false").build()
        val input = ProfileEditTextInput(ApplicationProvider.getApplicationContext(), attrs)
        with(input.binding) {
            assertEquals(InputType.TYPE_CLASS_PHONE, editView.inputType)
            assertEquals(0.25f, (columnGuide.layoutParams as ConstraintLayout.LayoutParams).guidePercent)
            assertEquals("Phone", titleView.text.toString())
            assertFalse(editView.isEnabled || iconView.isVisible)
        }
        // Without attributes the input falls back to plain text.
        assertEquals(InputType.TYPE_CLASS_TEXT, ProfileEditTextInput(ApplicationProvider.getApplicationContext()).binding.editView.inputType)
    }

    @Test fun unknownGenderShowsTheFirstAndInstagramNamesBecomeUrls() {
        val screen = EditProfileScreen(ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme))
        val events = screen.events.test()
        // "Robot" matches no spinner entry, so the spinner stays at position 0.
        screen.render(EditProfile.State(DbAccount(1, 1, false, "Anna", "Nowak", "a@b.c", instagramUrl = "https://instagram.com/old_name",
            gender = "Robot"), null, null, false, false))
        val instagram = screen.findViewById<ProfileEditTextInput>(R.id.instagramInput)
        assertEquals("old_name", instagram.value)
        assertEquals(0, screen.findViewById<Spinner>(R.id.editProfileGenderSpinner).selectedItemPosition)
        instagram.value = "new_name"
        screen.findViewById<View>(R.id.editProfileSaveButton).performClick()
        // Save emits exactly one SaveUserAccount event. Its gender is "Male", the entry at
        // position 0, and the typed name comes back as a full URL.
        val data = (events.values().single() as EditProfile.Event.SaveUserAccount).data
        assertEquals("Male" to "https://instagram.com/new_name", data.gender to data.instagramUrl)
    }
}
