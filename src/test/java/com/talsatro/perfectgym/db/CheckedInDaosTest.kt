/*
 * Checks three DAOs against a fresh database built with no file name. Each test inserts rows and
 * checks the filtered queries. It then calls clearDeleted, after which the max timestamp drops
 * back to the newest surviving row, and then clear, after which the max timestamp reads 0 rather
 * than null.
 */
package com.talsatro.perfectgym.db

import androidx.test.core.app.ApplicationProvider
import com.talsatro.perfectgym.data.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.Instant

@RunWith(RobolectricTestRunner::class)
class CheckedInDaosTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own empty database.
     */
    private val db = PGDatabase.build(ApplicationProvider.getApplicationContext(), null)

    @After fun close() = db.close()

    @Test fun banners() = with(db.bannerDao) {
        // The last argument marks a banner enabled; banner 2 in company 1 is disabled, which both
        // loadBanner and clearDeleted treat as gone.
        fun banner(id: Long, companyId: Long, ts: Long, enabled: Boolean) = DbBanner(id, companyId, "p$id", "t$id", ts, enabled)
        insertAll(listOf(banner(1, 1, 5, true), banner(2, 1, 7, false), banner(3, 2, 9, true)))
        assertEquals(listOf(1L), loadBanner(1).blockingFirst().map { it.id })
        // Company 1 has timestamps 5 and 7, and the maximum still counts disabled banner 2, giving
        // 7; after clearDeleted only banner 1 is left, giving 5.
        assertEquals(7L, loadMaxTimestamp(1).blockingGet())
        clearDeleted()
        assertEquals(5L, loadMaxTimestamp(1).blockingGet())
        assertEquals(listOf("p3"), loadBanner(2).blockingFirst().map { it.photoUrl })
        clear()
        // With the table empty, the maximum for company 2 comes back as 0.
        assertEquals(0L, loadMaxTimestamp(2).blockingGet())
    }

    @Test fun activityConfigurations() = with(db.activityConfigurationDao) {
        assertEquals(0L, loadMaxTimestamp().blockingGet())
        // The configurations refer to activities 10 and 11, so these activity rows go in first;
        // only activity 10 belongs to tracking service 100.
        db.trackingServiceActivityDao.insertAll(listOf(DbTrackingServiceActivity(10, 1, false, 100, DbGoalActivityType.Running),
                DbTrackingServiceActivity(11, 1, false, 200, DbGoalActivityType.Cycling)))
        insertAll(listOf(DbActivityConfiguration(1, 3, false, 10, true), DbActivityConfiguration(2, 4, false, 11, false),
                DbActivityConfiguration(3, 6, true, 11, true)))
        assertEquals(listOf(ActivityConfiguration(10, 100, DbGoalActivityType.Running, true)),
                activitiesConfigurationsForTrackingServiceIdS(100).blockingFirst())
        // The ids are those of the activities, not of the configurations; they are sorted because
        // the query's order is not part of the check.
        assertEquals(listOf(10L, 11L), activitiesConfigurationsS().blockingFirst().map { it.id }.sorted())
        // The row with timestamp 6 is the one flagged deleted, so the maximum is 6 before
        // clearDeleted and 4 after it.
        assertEquals(6L, loadMaxTimestamp().blockingGet())
        clearDeleted()
        assertEquals(4L, loadMaxTimestamp().blockingGet())
        clear()
        assertEquals(emptyList<ActivityConfiguration>(), activitiesConfigurationsS().blockingFirst())
    }

    @Test fun accountProducts() = with(db.accountProductDao) {
        // Account products join club 5 and product 7 for the club and product names, so both must
        // exist.
        db.clubDao.insertAll(listOf(DbClub(5, 1, 1, "Club", 0.0, 0.0, false, false)))
        db.productDao.insertAll(listOf(DbProduct(7, 1, false, "Pass", null, "Pass", 3600, ValidityTrigger.Purchase, 1, true, "All", "10", "EUR")))
        fun product(id: Long, ts: Long, deleted: Boolean, bought: String, expires: String?, left: Int) =
                DbAccountProduct(id, ts, deleted, bought, expires, 7, 5, ProductQuantity(5, left))
        insertAll(listOf(product(1, 2, false, "2024-01-01T00:00:00Z", "2024-02-01T00:00:00Z", 3),
                product(2, 3, false, "2024-03-01T00:00:00Z", "2025-02-01T00:00:00Z", 0),
                product(3, 4, false, "2024-01-02T00:00:00Z", null, 1), product(4, 9, true, "2024-01-03T00:00:00Z", null, 1)))
        // At June 2024, product 1 has expired and product 2 has none left, so both are Historic.
        // Product 3 has 1 left and no expiry, so it is Active. Deleted product 4 is absent. Active
        // rows come first, and among Historic rows the March purchase precedes the January one.
        val bought = boughtProductsS(Instant.parse("2024-06-01T00:00:00Z")).blockingFirst()
        assertEquals(listOf(3L to "Active", 2L to "Historic", 1L to "Historic"), bought.map { it.id to it.type })
        assertEquals(BoughtProduct(3, 7, "Pass", ProductQuantity(5, 1), "2024-01-02T00:00:00Z", null, "Club", 3600,
                ValidityTrigger.Purchase, "Active"), bought[0])
        // Deleted product 4 (timestamp 9) counts until clearDeleted, after which product 3's
        // timestamp 4 is the highest.
        assertEquals(9L, loadMaxTimestamp().blockingGet())
        clearDeleted()
        assertEquals(4L, loadMaxTimestamp().blockingGet())
        clear()
        assertEquals(0L, loadMaxTimestamp().blockingGet())
    }
}
