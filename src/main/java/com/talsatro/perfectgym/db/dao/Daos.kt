/*
 * Gives each synced table the three operations SyncDao names, so the sync can treat every table
 * alike: read the newest stored timestamp, write a batch with REPLACE, and delete rows whose
 * isDeleted is 1. Each max-timestamp query wraps MAX in IFNULL, so an empty table yields the value
 * 0 rather than NULL. Some DAOs add allS, a live list of non-deleted rows.
 * DbRateAppPromptSettingsDao stands apart and only loads and saves the prompt-settings row.
 */
package com.talsatro.perfectgym.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talsatro.perfectgym.data.*
import io.reactivex.Maybe
import io.reactivex.Observable

/** What the sync needs of a table: newest stored timestamp (0 if none), insert-or-replace, drop deleted rows. */
interface SyncDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE) fun insertAll(items: List<@JvmSuppressWildcards T>)
    fun loadMaxTimestamp(): Maybe<Long>
    /**
     * Rows flagged deleted stay in the table after insertAll until this runs, so every read query
     * here filters isDeleted = 0 itself.
     */
    fun clearDeleted()
}

@Dao interface DbAccountDao : SyncDao<DbAccount> {
    /**
     * MAX covers rows flagged deleted as well as live ones.
     */
    @Query("SELECT IFNULL(MAX(timestamp), 0) FROM DbAccount") override fun loadMaxTimestamp(): Maybe<Long>
    @Query("DELETE FROM DbAccount WHERE isDeleted = 1") override fun clearDeleted()
    /**
     * Room runs this again and emits a new list whenever DbAccount changes.
     */
    @Query("SELECT * FROM DbAccount WHERE isDeleted = 0") fun allS(): Observable<List<DbAccount>>
}

@Dao interface DbRemoteAccountDao : SyncDao<DbRemoteAccount> {
    @Query("SELECT IFNULL(MAX(timestamp), 0) FROM DbRemoteAccount") override fun loadMaxTimestamp(): Maybe<Long>
    @Query("DELETE FROM DbRemoteAccount WHERE isDeleted = 1") override fun clearDeleted()
    @Query("SELECT * FROM DbRemoteAccount WHERE isDeleted = 0") fun allS(): Observable<List<DbRemoteAccount>>
}

@Dao interface DbRemoteAccountContractDao : SyncDao<DbRemoteAccountContract> {
    @Query("SELECT IFNULL(MAX(timestamp), 0) FROM DbRemoteAccountContract") override fun loadMaxTimestamp(): Maybe<Long>
    @Query("DELETE FROM DbRemoteAccountContract WHERE isDeleted = 1") override fun clearDeleted()
    @Query("SELECT * FROM DbRemoteAccountContract WHERE isDeleted = 0") fun allS(): Observable<List<DbRemoteAccountContract>>
}

@Dao interface DbClubDao : SyncDao<DbClub> {
    @Query("SELECT IFNULL(MAX(timestamp), 0) FROM DbClub") override fun loadMaxTimestamp(): Maybe<Long>
    @Query("DELETE FROM DbClub WHERE isDeleted = 1") override fun clearDeleted()
    @Query("SELECT * FROM DbClub WHERE isDeleted = 0") fun allS(): Observable<List<DbClub>>
}

/**
 * No read query here; class rows are read through the joins in ClassesDetailsDao and RatingDao.
 */
@Dao interface DbClassesDao : SyncDao<DbClasses> {
    @Query("SELECT IFNULL(MAX(timestamp), 0) FROM DbClasses") override fun loadMaxTimestamp(): Maybe<Long>
    @Query("DELETE FROM DbClasses WHERE isDeleted = 1") override fun clearDeleted()
}

@Dao interface DbClassesTypeDao : SyncDao<DbClassesType> {
    @Query("SELECT IFNULL(MAX(timestamp), 0) FROM DbClassesType") override fun loadMaxTimestamp(): Maybe<Long>
    @Query("DELETE FROM DbClassesType WHERE isDeleted = 1") override fun clearDeleted()
}

@Dao interface DbTrainerDao : SyncDao<DbTrainer> {
    @Query("SELECT IFNULL(MAX(timestamp), 0) FROM DbTrainer") override fun loadMaxTimestamp(): Maybe<Long>
    @Query("DELETE FROM DbTrainer WHERE isDeleted = 1") override fun clearDeleted()
}

@Dao interface DbClassesParticipantDao : SyncDao<DbClassesParticipant> {
    @Query("SELECT IFNULL(MAX(timestamp), 0) FROM DbClassesParticipant") override fun loadMaxTimestamp(): Maybe<Long>
    @Query("DELETE FROM DbClassesParticipant WHERE isDeleted = 1") override fun clearDeleted()
}

@Dao interface DbClassBookingDao : SyncDao<DbClassBooking> {
    @Query("SELECT IFNULL(MAX(timestamp), 0) FROM DbClassBooking") override fun loadMaxTimestamp(): Maybe<Long>
    @Query("DELETE FROM DbClassBooking WHERE isDeleted = 1") override fun clearDeleted()
}

@Dao interface DbFamilyMemberDao : SyncDao<DbFamilyMember> {
    @Query("SELECT IFNULL(MAX(timestamp), 0) FROM DbFamilyMember") override fun loadMaxTimestamp(): Maybe<Long>
    @Query("DELETE FROM DbFamilyMember WHERE isDeleted = 1") override fun clearDeleted()
    /**
     * dateFrom and dateUntil are not checked, so every non-deleted member is listed.
     */
    @Query("SELECT * FROM DbFamilyMember WHERE isDeleted = 0") fun allS(): Observable<List<DbFamilyMember>>
}

@Dao interface DbFavouriteClassesTypeDao : SyncDao<DbFavouriteClassesType> {
    @Query("SELECT IFNULL(MAX(timestamp), 0) FROM DbFavouriteClassesType") override fun loadMaxTimestamp(): Maybe<Long>
    @Query("DELETE FROM DbFavouriteClassesType WHERE isDeleted = 1") override fun clearDeleted()
}

@Dao interface DbClassRatingDao : SyncDao<DbClassRating> {
    @Query("SELECT IFNULL(MAX(timestamp), 0) FROM DbClassRating") override fun loadMaxTimestamp(): Maybe<Long>
    @Query("DELETE FROM DbClassRating WHERE isDeleted = 1") override fun clearDeleted()
    /**
     * Returns rated and pending rows alike; RatingDao.pendingRatingsS narrows them to rating IS
     * NULL.
     */
    @Query("SELECT * FROM DbClassRating WHERE isDeleted = 0") fun allS(): Observable<List<DbClassRating>>
}

@Dao interface DbProductDao : SyncDao<DbProduct> {
    @Query("SELECT IFNULL(MAX(timestamp), 0) FROM DbProduct") override fun loadMaxTimestamp(): Maybe<Long>
    @Query("DELETE FROM DbProduct WHERE isDeleted = 1") override fun clearDeleted()
}

@Dao interface DbTrackingServiceActivityDao : SyncDao<DbTrackingServiceActivity> {
    @Query("SELECT IFNULL(MAX(timestamp), 0) FROM DbTrackingServiceActivity") override fun loadMaxTimestamp(): Maybe<Long>
    @Query("DELETE FROM DbTrackingServiceActivity WHERE isDeleted = 1") override fun clearDeleted()
}

/**
 * Not a SyncDao, since its row has neither timestamp nor isDeleted.
 */
@Dao interface DbRateAppPromptSettingsDao {
    /**
     * The Maybe completes empty before the first insert; the table keeps a single row as long as
     * inserts keep the default id 1.
     */
    @Query("SELECT * FROM DbRateAppPromptSettings LIMIT 1") fun load(): Maybe<DbRateAppPromptSettings>
    /**
     * REPLACE overwrites the row with the same id, so saving settings with the default id updates
     * that row in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) fun insert(settings: DbRateAppPromptSettings)
}
