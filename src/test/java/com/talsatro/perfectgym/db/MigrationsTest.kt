/*
 * Builds a file in the shape of version 39 by taking the current schema and undoing what
 * migrations 39 to 51 change. It then opens the file through PGDatabase, so the migrations run.
 * Finally it checks the resulting version, the columns the migrations must add or recreate, and
 * the tables they must drop.
 */
package com.talsatro.perfectgym.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MigrationsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** A version-39 file: version 51's tables, less what migrations 39..51 add, plus the tables they alter or drop. */
    private fun createVersion39(name: String) {
        // Reads every CREATE statement from a freshly built current database, leaving out tables
        // whose names start with room or android, and closes that database once the list is read.
        val schema = PGDatabase.build(context, null).run {
            openHelper.writableDatabase.query("SELECT sql FROM sqlite_master WHERE sql NOT NULL AND name NOT LIKE " +
                    "'room%' AND name NOT LIKE 'android%'").use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
                    .also { close() }
        }
        // The database directory may not exist yet in a fresh test sandbox, hence mkdirs before
        // creating the file.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name).apply { parentFile!!.mkdirs() }, null).apply {
            (schema + listOf("ALTER TABLE DbClassesParticipant DROP COLUMN instagramUrl",
                    "ALTER TABLE DbRemoteAccount DROP COLUMN businessNumber",
                    "ALTER TABLE DbRemoteAccountContract DROP COLUMN isAdditional",
                    "DROP TABLE DbFamilyMember", "DROP TABLE DbBanner", "DROP TABLE DbRateAppPromptSettings",
                    "DROP TABLE DbProduct", "CREATE TABLE DbProduct (id INTEGER PRIMARY KEY)",
                    "CREATE TABLE DbClassesReminder (id INTEGER PRIMARY KEY)",
                    "CREATE TABLE DbProductProductCategory (id INTEGER PRIMARY KEY)",
                    "CREATE TABLE DbRateAppDialogSettings (id INTEGER PRIMARY KEY)",
                    "CREATE TABLE DbChallenge (id INTEGER PRIMARY KEY)", "CREATE TABLE DbCompetition (id INTEGER PRIMARY KEY)"))
                    .forEach(::execSQL)
            // Stamping version 39 makes the open run every migration from 39 up to 51.
            version = 39
            close()
        }
    }

    @Test fun migrates39To51() {
        createVersion39("old.db")
        val db = PGDatabase.build(context, "old.db")
        val sqlite = db.openHelper.writableDatabase  // runs the migrations and Room's schema check
        assertEquals(51, sqlite.version)
        fun columns(table: String) = sqlite.query("PRAGMA table_info(`$table`)").use { c ->
            generateSequence { if (c.moveToNext()) c.getString(1) else null }.toSet() }
        // Each pair names a column that exists only if the matching migration ran, including
        // columns on tables recreated from stubs.
        mapOf("DbClassesParticipant" to "instagramUrl", "DbProductPaymentPlan" to "paymentPlanId", "DbClasses" to "clubZone",
                "DbFamilyMember" to "relationType", "DbClassesReminder" to "names", "DbProduct" to "availableFor",
                "DbClassBooking" to "standbyPosition", "DbClub" to "line1", "DbRateAppPromptSettings" to "shouldShowRatingPrompt",
                "DbAccountPrivacySettings" to "showUserClassBookings", "DbProductProductCategory" to "order",
                "DbBanner" to "targetUrl", "DbRemoteAccount" to "businessNumber", "DbRemoteAccountContract" to "isAdditional")
                .forEach { (table, column) -> assertTrue("$table.$column", column in columns(table)) }
        // An empty column set means the table is gone after migrating.
        listOf("DbRateAppDialogSettings", "DbFamilyBookingIntroductionSettings", "DbChallenge", "DbCompetition")
                .forEach { assertEquals(it, emptySet<String>(), columns(it)) }
        db.close()
    }
}
