/*
 * Declares the row of each table that PGDatabase lists: each data class is one Room table keyed by
 * id, so an insert-or-replace of a synced batch overwrites the stored copy of a row with the same
 * id. The sync reads the highest timestamp per table and later deletes rows flagged isDeleted,
 * which is why several tables index timestamp. Rows refer to each other only through plain id
 * fields such as clubId, classesTypeId, trainerId and classesId, with no foreign keys. As a
 * result, the inner joins in ClassesDetailsDao and RatingDao drop a class whose type or club row
 * is absent.
 */
package com.talsatro.perfectgym.data

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate

// Room entities. Tables that Migrations.kt creates match it column for column and index for index.
// Synced tables carry id, timestamp and isDeleted; field names are also the server's JSON names.

@Entity data class DbAccount(
        @PrimaryKey val id: Long, val timestamp: Long, val isDeleted: Boolean,
        val firstName: String, val lastName: String, val email: String, val phoneNumber: String? = null,
        val photoUrl: String? = null, val instagramUrl: String? = null, val nickName: String? = null,
        val gender: String? = null, val birthDate: String? = null)

/**
 * companyId is the same kind of key that DbClub, DbClasses, DbFamilyMember, DbProduct and DbBanner
 * carry in fields of that name; homeClubId may be null, and then the account has no club set as
 * its home.
 */
@Entity data class DbRemoteAccount(
        @PrimaryKey val id: Long, val timestamp: Long, val isDeleted: Boolean, val companyId: Long,
        val companyName: String? = null, val companyPhotoUrl: String? = null, val homeClubId: Long? = null,
        val businessNumber: String? = null)

/**
 * remoteAccountId holds the id of a DbRemoteAccount; status and endDate stay raw strings that
 * RoomConverters never parses, and endDate may be null.
 */
@Entity data class DbRemoteAccountContract(
        @PrimaryKey val id: Long, val timestamp: Long, val isDeleted: Boolean, val remoteAccountId: Long,
        val name: String, val status: String, val endDate: String? = null, val isAdditional: Boolean = false)

// MIGRATION_44_45
@Entity(indices = [Index("timestamp"), Index("companyId")])
data class DbClub(
        @PrimaryKey val id: Long, val timestamp: Long, val companyId: Long, val name: String,
        val latitude: Double, val longitude: Double, val isHidden: Boolean, val isDeleted: Boolean,
        val description: String? = null, val addQrCodeEndLine: Boolean = false, val country: String? = null,
        val city: String? = null, val postalCode: String? = null, val line1: String? = null, val line2: String? = null)

// MIGRATION_41_42
@Entity(indices = [Index("timestamp"), Index("classesTypeId"), Index("trainerId"), Index("clubId"), Index("startDate")])
data class DbClasses(
        @PrimaryKey val id: Long, val timestamp: Long, val isDeleted: Boolean, val isReservationRequired: Boolean,
        val startDate: Instant, val endDate: Instant, val attendeesCount: Int, val attendeesLimit: Int?,
        val attendeesStandbyLimit: Int, val classesTypeId: Long, val trainerId: Long?, val clubId: Long,
        val companyId: Long, val clubZone: String? = null)

/**
 * DbClasses rows point here by classesTypeId, and DbFavouriteClassesType reuses this id as its
 * own, so a favourite marks a whole type, not a single class; the name, description, photoUrl and
 * tag shown for a class come from this row.
 */
@Entity data class DbClassesType(
        @PrimaryKey val id: Long, val timestamp: Long, val isDeleted: Boolean, val name: String,
        val description: String? = null, val photoUrl: String? = null, val tag: String? = null)

/**
 * ClassesDetailsDao builds trainerName as firstName, a space and lastName; its LEFT JOIN leaves
 * all trainer fields null when a class has no trainerId or the trainer row is missing.
 */
@Entity data class DbTrainer(
        @PrimaryKey val id: Long, val timestamp: Long, val isDeleted: Boolean, val firstName: String,
        val lastName: String, val photoUrl: String? = null, val description: String? = null)

/**
 * participantsS reads these rows by classesId in id order, skipping deleted ones; lastName may be
 * null.
 */
@Entity data class DbClassesParticipant(
        @PrimaryKey val id: Long, val timestamp: Long, val isDeleted: Boolean, val classesId: Long,
        val firstName: String, val lastName: String? = null, val photoUrl: String? = null,
        val instagramUrl: String? = null)

// MIGRATION_48_49; the second index's name says companyId but it indexes classesId.
@Entity(indices = [Index("timestamp"), Index(value = ["classesId"], name = "index_DbClassBooking_companyId")])
data class DbClassBooking(
        @PrimaryKey val id: Long, val timestamp: Long, val classesId: Long, val isDeleted: Boolean,
        val isStandby: Boolean, val isCanceled: Boolean, val accountRelationId: Long? = null,
        val standbyPosition: Int? = null)

// MIGRATION_42_43
@Entity(indices = [Index("timestamp"), Index("companyId")])
data class DbFamilyMember(
        @PrimaryKey val id: Long, val birthDate: LocalDate?, val companyId: Long, val dateFrom: LocalDate,
        val dateUntil: LocalDate?, val firstName: String, val lastName: String, val photoUrl: String?,
        val relationType: String, val remoteAccountId: Long, val isDeleted: Boolean, val timestamp: Long)

/** A favourite class type: id is the DbClassesType id. */
@Entity data class DbFavouriteClassesType(@PrimaryKey val id: Long, val timestamp: Long, val isDeleted: Boolean)

/** A rating of a class, pending while not deleted and rating is null. */
@Entity data class DbClassRating(
        @PrimaryKey val id: Long, val timestamp: Long, val isDeleted: Boolean, val classesId: Long,
        val rating: Int? = null)

// MIGRATION_47_48: one row (id 1).
@Entity data class DbRateAppPromptSettings(
        @PrimaryKey val id: Long = 1, val appInstallTime: Instant, val nextDialogAppearance: Instant,
        val classesBookingsToRating: Int, val shouldShowRatingPrompt: Boolean)

// MIGRATION_50_51; disabled banners count as deleted.
@Entity(indices = [Index("companyId"), Index("timestamp")])
data class DbBanner(
        @PrimaryKey val id: Long, val companyId: Long, val photoUrl: String, val targetUrl: String,
        val timestamp: Long, val isEnabled: Boolean)

/**
 * activityType is stored as the enum's ordinal, so reordering DbGoalActivityType changes what
 * existing rows read back as, and an ordinal outside the enum reads as Other.
 */
@Entity data class DbTrackingServiceActivity(
        @PrimaryKey val id: Long, val timestamp: Long, val isDeleted: Boolean, val trackingServiceId: Long,
        val activityType: DbGoalActivityType)

/**
 * trackingServiceActivityId holds the id of a DbTrackingServiceActivity, and isTurnedOn is the
 * switch that ActivityConfiguration reports for it.
 */
@Entity data class DbActivityConfiguration(
        @PrimaryKey val id: Long, val timestamp: Long, val isDeleted: Boolean,
        val trackingServiceActivityId: Long, val isTurnedOn: Boolean)

// MIGRATION_43_44
@Entity(indices = [Index("timestamp"), Index("companyId")])
data class DbProduct(
        @PrimaryKey val id: Long, val timestamp: Long, val isDeleted: Boolean, val name: String,
        val description: String?, val type: String, val validityInPeriodSeconds: Int?,
        val validityTrigger: ValidityTrigger, val companyId: Long, val isAvailable: Boolean,
        val availableFor: String, val value: String, val currencyIso: String)

@Entity data class DbAccountProduct(
        @PrimaryKey val id: Long, val timestamp: Long, val isDeleted: Boolean, val purchaseDateUtc: String?,
        val expireDateUtc: String?, val productId: Long, val clubId: Long, @Embedded val quantity: ProductQuantity?)

/**
 * Not an entity: it is stored only as columns embedded in DbAccountProduct and is read back in
 * BoughtProduct.
 */
data class ProductQuantity(val initialQuantity: Int, val currentQuantity: Int)
