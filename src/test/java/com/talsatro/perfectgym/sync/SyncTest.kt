/*
 * Runs Sync over the real API client between a seeded GymServer and a fresh database. Building the
 * test performs a full first sync, so each test starts with rows stored. The tests check that
 * later syncs request only newer rows per table, that rows flagged deleted are removed, and that
 * failed syncs leave stored data untouched.
 */
package com.talsatro.perfectgym.sync

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.talsatro.perfectgym.api.ApiException
import com.talsatro.perfectgym.api.createGymApi
import com.talsatro.perfectgym.db.PGDatabase
import com.talsatro.perfectgym.server.GymServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncTest {
    private val server = GymServer.startSeeded()
    private val db = PGDatabase.build(ApplicationProvider.getApplicationContext(), null)
    private val tables = syncTables(db)
    /**
     * Constructing the field blocks until the first sync completes.
     */
    private val sync = Sync(createGymApi(server.url), tables).also { it.sync().blockingAwait() }
    /**
     * single() expects exactly one stored account.
     */
    private fun firstName() = db.accountDao.allS().blockingFirst().single().firstName

    @After fun tearDown() { server.stop(); db.close() }

    @Test fun asksOnlyForNewerRows() {
        // These are the per-table maximum timestamps stored before the server change.
        val max = tables.associate { it.name to it.dao.loadMaxTimestamp().blockingGet() }
        server.update("DbAccount", 1) { it["firstName"] = "Ola" }
        // Clearing the log leaves only the next sync's requests to compare.
        server.log.clear()
        sync.sync().blockingAwait()
        // The sync asks every table, changed or not, in the order syncTables lists them, each with
        // the maximum timestamp it had stored.
        assertEquals(max.map { (t, ts) -> "GET /changes/$t?since=$ts" }, server.log.toList())
        assertEquals("Ola", firstName())
    }

    @Test fun clearsDeletedRows() {
        assertEquals(1, db.classRatingDao.allS().blockingFirst().size)
        server.update("DbClassRating", 1) { it["isDeleted"] = true }
        sync.sync().blockingAwait()
        // The deleted row is fetched and then cleared, so the table is empty and the maximum reads
        // 0.
        assertEquals(0L, db.classRatingDao.loadMaxTimestamp().blockingGet()) // no row left at all
    }

    @Test fun failedSyncKeepsStoredRows() {
        server.update("DbAccount", 1) { it["firstName"] = "Ola" }
        server.failing = true
        // blockingGet on the Completable returns the error instead of throwing; a failing server
        // surfaces as ApiException("Server error").
        assertEquals("Server error", (sync.sync().blockingGet() as ApiException).message)
        server.stop()
        // With the server stopped the sync still ends in an error, not a completion.
        assertNotNull(sync.sync().blockingGet())
        // Neither failure changed or removed the stored rows.
        assertEquals("Anna", firstName())
        assertTrue(db.classRatingDao.allS().blockingFirst().isNotEmpty())
    }
}
