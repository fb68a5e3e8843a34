/*
 * Opens the member card against a seeded server. It checks the names, the membership taken from
 * the current non-additional contract, its end date, the home club, the secure window flag and a
 * QR code that decodes to the business number. A second test shows the fallbacks when no contract
 * is current and the business number is blank.
 */
package com.talsatro.perfectgym.profile.membercard

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.server.GymServer
import com.talsatro.perfectgym.util.getDisplayLocalizedDate
import com.talsatro.perfectgym.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MemberCardTest {
    /**
     * The seed has two current contracts: "Sauna" is additional and "Open Gold" is not, and only
     * the latter should be shown as the membership.
     */
    private val server = GymServer.start("""{
        "DbAccount": [{"id": 1, "firstName": "Anna", "lastName": "Nowak", "email": "a@b.c", "photoUrl": "http://127.0.0.1:1/a.jpg"}],
        "DbRemoteAccount": [{"id": 1, "companyId": 1, "homeClubId": 7, "businessNumber": "A-1234"}],
        "DbRemoteAccountContract": [{"id": 1, "remoteAccountId": 1, "name": "Sauna", "status": "Current", "isAdditional": true},
            {"id": 2, "remoteAccountId": 1, "name": "Open Gold", "status": "Current", "endDate": "2030-12-31", "isAdditional": false}],
        "DbClub": [{"id": 7, "companyId": 1, "name": "Fit Club Centre", "latitude": 0, "longitude": 0, "isHidden": false, "addQrCodeEndLine": false}]
    }""")

    @After
    fun stop() = server.stop()

    private fun open(): MemberCardActivity {
        // The URL is set here, not when the server starts, so tests can edit the seed with
        // server.update before the card first loads.
        DI.apiUrl = server.url
        val activity = Robolectric.buildActivity(MemberCardActivity::class.java).setup().get()
        // Names and home club load asynchronously; a non-empty club name marks the load as done.
        waitUntil { activity.text(R.id.memberFirstName) == "Anna" && activity.text(R.id.homeClub) != "" }
        return activity
    }

    private fun MemberCardActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheCardAndCloses() {
        val activity = open()
        assertEquals("Nowak", activity.text(R.id.memberLastName))
        assertEquals("Open Gold", activity.text(R.id.membership))
        // The expected date uses the app's own formatter, so the check holds in any locale.
        assertEquals(LocalDate.of(2030, 12, 31).getDisplayLocalizedDate(), activity.text(R.id.expiration))
        assertEquals("Fit Club Centre", activity.text(R.id.homeClub))
        // FLAG_SECURE keeps the card out of screenshots and recents previews.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        val qr = (activity.findViewById<ImageView>(R.id.qrCode).drawable as BitmapDrawable).bitmap
        // ZXing reads ARGB pixels through RGBLuminanceSource, then binarizes them, and
        // QRCodeReader decodes the result.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val decoded = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels))))
        assertEquals("A-1234", decoded.text)
        activity.findViewById<View>(R.id.closeButton).performClick()
        waitUntil { activity.isFinishing }
    }

    @Test
    fun noContractAndNoBusinessNumber() {
        // Ending the only non-additional contract leaves no active membership.
        server.update("DbRemoteAccountContract", 2) { it["status"] = "Ended" }
        // A business number of only whitespace counts as none.
        server.update("DbRemoteAccount", 1) { it["businessNumber"] = " " }
        val activity = open()
        waitUntil { activity.text(R.id.membership) == activity.getString(R.string.android_profile_membership_no_active_contract) }
        // The expiration label is GONE, while the QR layout is INVISIBLE and so still takes its
        // space.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.expirationTxt).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.qrCodeLayout).visibility)
    }
}
