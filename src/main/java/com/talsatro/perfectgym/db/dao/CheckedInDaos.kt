package com.talsatro.perfectgym.db.dao

import com.talsatro.perfectgym.data.ActivityConfiguration
import com.talsatro.perfectgym.data.BoughtProduct
import com.talsatro.perfectgym.data.DbAccountProduct
import com.talsatro.perfectgym.data.DbActivityConfiguration
import com.talsatro.perfectgym.data.DbBanner
import io.reactivex.Maybe
import io.reactivex.Observable
import org.threeten.bp.Instant

// Implemented by the checked-in *_Impl classes, which PGDatabase constructs itself; no @Dao here, so
// Room generates no second _Impl.

interface DbBannerDao {
    fun insertAll(banners: List<DbBanner>)
    /**
     * Removes every row, unlike clearDeleted.
     */
    fun clear()
    /** Removes disabled banners. */
    fun clearDeleted()
    /** Enabled banners of the company. */
    fun loadBanner(companyId: Long): Observable<List<DbBanner>>
    /**
     * Newest timestamp per company, unlike SyncDao.loadMaxTimestamp, which covers the whole table.
     */
    fun loadMaxTimestamp(companyId: Long): Maybe<Long>
}

interface DbActivityConfigurationDao : SyncDao<DbActivityConfiguration> {
    /**
     * Removes every row, deleted or not.
     */
    fun clear()
    fun activitiesConfigurationsForTrackingServiceIdS(trackingServiceId: Long): Observable<List<ActivityConfiguration>>
    fun activitiesConfigurationsS(): Observable<List<ActivityConfiguration>>
}

interface DbAccountProductDao : SyncDao<DbAccountProduct> {
    /**
     * Removes every row, deleted or not.
     */
    fun clear()
    /** Not deleted products with their club and product, Active before Historic as of now. */
    fun boughtProductsS(now: Instant): Observable<List<BoughtProduct>>
}
