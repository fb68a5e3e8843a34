/*
 * Ties the entities and DAOs into one Room database at version 51 and opens it through build.
 * Room's processor supplies the abstract DAO getters, while three DAOs are built lazily from
 * hand-written implementations on first access. build registers the migrations as one chain from
 * 39 to 51. No destructive fallback is set, so Room refuses to open a file whose version has no
 * complete migration path rather than recreating it.
 */
package com.talsatro.perfectgym.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.talsatro.perfectgym.data.*
import com.talsatro.perfectgym.db.dao.*

@Database(version = 51, exportSchema = false, entities = [DbAccount::class, DbRemoteAccount::class,
    DbRemoteAccountContract::class, DbClub::class, DbClasses::class, DbClassesType::class, DbTrainer::class,
    DbClassesParticipant::class, DbClassBooking::class, DbFamilyMember::class, DbFavouriteClassesType::class,
    DbClassRating::class, DbRateAppPromptSettings::class, DbBanner::class, DbTrackingServiceActivity::class,
    DbActivityConfiguration::class, DbProduct::class, DbAccountProduct::class])
/**
 * RoomConverters turns Instant, LocalDate and the two enums into column values for every entity
 * and query of this database.
 */
@TypeConverters(RoomConverters::class)
abstract class PGDatabase : RoomDatabase() {
    abstract val accountDao: DbAccountDao
    abstract val remoteAccountDao: DbRemoteAccountDao
    abstract val remoteAccountContractDao: DbRemoteAccountContractDao
    abstract val clubDao: DbClubDao
    abstract val classesDao: DbClassesDao
    abstract val classesTypeDao: DbClassesTypeDao
    abstract val trainerDao: DbTrainerDao
    abstract val classesParticipantDao: DbClassesParticipantDao
    abstract val classBookingDao: DbClassBookingDao
    abstract val familyMemberDao: DbFamilyMemberDao
    abstract val favouriteClassesTypeDao: DbFavouriteClassesTypeDao
    abstract val classRatingDao: DbClassRatingDao
    abstract val productDao: DbProductDao
    abstract val trackingServiceActivityDao: DbTrackingServiceActivityDao
    abstract val rateAppPromptSettingsDao: DbRateAppPromptSettingsDao
    // These two read joins across several tables rather than one table's rows, and neither is a
    // SyncDao.
    abstract val classesDetailsDao: ClassesDetailsDao
    abstract val ratingDao: RatingDao

    // The checked-in _Impls are built here rather than by Room's processor.
    val bannerDao: DbBannerDao by lazy { DbBannerDao_Impl(this) }
    // Like bannerDao, each is created once, on first access, under lazy's default synchronized
    // mode and then reused for the life of this database object.
    val activityConfigurationDao: DbActivityConfigurationDao by lazy { DbActivityConfigurationDao_Impl(this) }
    val accountProductDao: DbAccountProductDao by lazy { DbAccountProductDao_Impl(this) }

    // The file name defaults to pg.db, and every call to build returns a new PGDatabase instance.
    companion object {
        /** A null name gives an in-memory database that also allows main-thread queries (tests). */
        fun build(context: Context, name: String? = "pg.db"): PGDatabase =
                (if (name == null) Room.inMemoryDatabaseBuilder(context, PGDatabase::class.java).allowMainThreadQueries()
                else Room.databaseBuilder(context, PGDatabase::class.java, name))
                        .addMigrations(MIGRATION_39_40, MIGRATION_40_41, MIGRATION_41_42, MIGRATION_42_43,
                                MIGRATION_43_44, MIGRATION_44_45, MIGRATION_45_46, MIGRATION_46_47, MIGRATION_47_48,
                                MIGRATION_48_49, MIGRATION_49_50, MIGRATION_50_51)
                        .build()
    }
}
