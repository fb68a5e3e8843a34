/*
 * Tests helpers that need no Android runtime: the emergency QR code's encryption and layout,
 * converting Instagram names to and from URLs, mapping reminder minutes to periods, the API's
 * Moshi adapters, and the map coordinate conversions.
 */
package com.talsatro.perfectgym.util

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import com.squareup.moshi.JsonDataException
import com.talsatro.perfectgym.api.gymMoshi
import com.talsatro.perfectgym.appmodel.ClubsFilterType
import com.talsatro.perfectgym.clubs.map.getArea
import com.talsatro.perfectgym.clubs.map.getLatLng
import com.talsatro.perfectgym.data.ClassReminderPeriod.*
import com.talsatro.perfectgym.data.Location
import com.talsatro.perfectgym.data.LocationArea
import com.talsatro.perfectgym.profile.settings.reminders.ClassReminderSettings
import org.junit.Assert.*
import org.junit.Test
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeParseException
import java.nio.ByteBuffer
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** Plain helpers. */
class UtilsTest {
    @Test
    fun emergencyQrCodeDecryptsToIdAndTime() {
        // Passing true appends CRLF to the code; passing false gives the same code without it.
        val code = PGQrCodeUtils.generateEmergencyQrCode(42, Instant.ofEpochSecond(1_700_000_000), true).blockingGet().qrCode
        assertTrue(code.startsWith("qrs_") && code.endsWith("\r\n"))
        assertEquals(code.trimEnd(), PGQrCodeUtils.generateEmergencyQrCode(42, Instant.ofEpochSecond(1_700_000_000), false).blockingGet().qrCode)
        // The code is "qrs_" plus Base64 of AES/ECB ciphertext; decrypted with key, it holds two
        // big-endian longs, the id followed by the epoch seconds.
        val cipher = Cipher.getInstance("AES/ECB/NoPadding").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES")) }
        val plain = ByteBuffer.wrap(cipher.doFinal(Base64.getDecoder().decode(code.trim().removePrefix("qrs_"))))
        assertEquals(42L, plain.long)
        assertEquals(1_700_000_000L, plain.long)
    }

    @Test
    fun instagramNamesAndUrls() {
        // Leading space and slashes are trimmed before the name is prefixed; a full URL passes
        // unchanged, and a trailing slash is dropped when taking the name.
        assertEquals("https://instagram.com/anna", " //anna".toInstagramProfileUrl())
        assertEquals("https://instagram.com/anna", "https://instagram.com/anna".toInstagramProfileUrl())
        assertEquals("anna", "https://instagram.com/anna/".toInstagramProfileName())
        // A null input, a blank name, an http (not https) URL and a URL with no name all give
        // null.
        assertEquals(listOf(null, null, null, null, null), listOf(null.toInstagramProfileUrl(), " / ".toInstagramProfileUrl(),
            null.toInstagramProfileName(), "http://instagram.com/anna".toInstagramProfileName(), "https://instagram.com/".toInstagramProfileName()))
    }

    @Test
    fun reminderPeriods() {
        fun period(minutes: Int, active: Boolean = true) = ClassReminderSettings(active, minutes).toPeriod()
        // Minutes that match no period exactly still map: 30 gives ONE_HOUR and 3000 gives
        // TWO_DAYS, while an inactive setting gives NONE whatever its minutes.
        assertEquals(listOf(FIVE_MINUTES, TWO_HOURS, ONE_HOUR, TWO_DAYS, NONE), listOf(period(5), period(120), period(30), period(3000), period(60, false)))
    }

    @Test
    fun moshiAdaptersOfTheApi() {
        // LocalDate is read and written as ISO text; a wrong format fails as JsonDataException
        // wrapping DateTimeParseException.
        val dates = gymMoshi.adapter(LocalDate::class.java)
        assertEquals(LocalDate.of(2021, 3, 5), dates.fromJson("\"2021-03-05\""))
        assertEquals("\"2021-03-05\"", dates.toJson(LocalDate.of(2021, 3, 5)))
        assertTrue(assertThrows(JsonDataException::class.java) { dates.fromJson("\"5.3.2021\"") }.cause is DateTimeParseException)
        val filters = gymMoshi.adapter(ClubsFilterType::class.java)
        // The JSON name "nearBy" maps to NEARBY; an unknown name fails as JsonDataException
        // wrapping IllegalArgumentException.
        assertEquals(ClubsFilterType.NEARBY, filters.fromJson("\"nearBy\""))
        assertTrue(assertThrows(JsonDataException::class.java) { filters.fromJson("\"far\"") }.cause is IllegalArgumentException)
    }

    @Test
    fun mapHelpers() {
        val (sw, ne) = LatLng(50.0, 19.0) to LatLng(51.0, 20.0)
        // VisibleRegion takes near-left, near-right, far-left, far-right and bounds; getArea takes
        // the bounds' south-west and north-east corners as the area's two locations.
        val region = VisibleRegion(sw, LatLng(50.0, 20.0), LatLng(51.0, 19.0), ne, LatLngBounds(sw, ne))
        assertEquals(LocationArea(Location(50.0, 19.0), Location(51.0, 20.0)), region.getArea())
        assertEquals(LatLng(50.5, 19.5), Location(50.5, 19.5).getLatLng())
    }
}
