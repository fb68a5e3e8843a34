/*
 * Steps a Room SQLite schema from version 39 up to 51, one object per single-version step, each
 * running raw SQL against the open database. When registered with Room, the steps chain by their
 * start and end versions, so a database at 42 runs 42_43 through 50_51 in order. The changes take
 * three forms: adding a column and then deleting all rows, dropping and recreating a table with
 * its indexes, or creating and dropping whole tables. Every table that is rebuilt or cleared here
 * starts empty after the upgrade.
 */
package com.talsatro.perfectgym.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adds a nullable instagramUrl column, so existing rows get NULL, then empties the participant
 * table.
 */
val MIGRATION_39_40 = object : Migration(39, 40) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE DbClassesParticipant ADD COLUMN instagramUrl TEXT")
        database.execSQL("DELETE FROM DbClassesParticipant")
    }
}

val MIGRATION_40_41 = object : Migration(40, 41) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite only accepts ADD COLUMN with NOT NULL when a non-null default is given, hence
        // DEFAULT ''. The rows holding that placeholder are deleted on the next line.
        database.execSQL("ALTER TABLE DbProduct ADD COLUMN availableFor TEXT NOT NULL DEFAULT ''")
        database.execSQL("DELETE FROM DbProduct")
        // The new table has no foreign key to DbProduct, so the product and plan link is held only
        // by the two id columns.
        database.execSQL("CREATE TABLE `DbProductPaymentPlan` (`id` INTEGER NOT NULL, " +
                "`paymentPlanId` INTEGER NOT NULL, `productId` INTEGER NOT NULL," +
                " `isDeleted` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL," +
                " PRIMARY KEY(`id`))")
        // The name follows Room's default index_<table>_<column> pattern.
        database.execSQL("CREATE INDEX index_DbProductPaymentPlan_timestamp on" +
                " DbProductPaymentPlan(timestamp)")
    }
}

val MIGRATION_41_42 = object : Migration(41, 42) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.apply {
            // Requires DbClasses to exist at version 41. The table is dropped and rebuilt, losing
            // all its rows, because SQLite ALTER TABLE cannot change existing column definitions.
            execSQL("DROP TABLE DbClasses")
            // attendeesLimit and trainerId are the only nullable INTEGER columns here, and the
            // other counts must be non-null.
            execSQL("CREATE TABLE `DbClasses` (`id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL," +
                    " `isDeleted` INTEGER NOT NULL, `isReservationRequired` INTEGER NOT NULL," +
                    " `startDate` TEXT NOT NULL, `endDate` TEXT NOT NULL," +
                    " `attendeesCount` INTEGER NOT NULL, `attendeesLimit` INTEGER," +
                    " `attendeesStandbyLimit` INTEGER NOT NULL, `classesTypeId` INTEGER NOT NULL," +
                    " `trainerId` INTEGER, `clubId` INTEGER NOT NULL, `companyId` INTEGER NOT NULL," +
                    " `clubZone` TEXT, PRIMARY KEY(`id`))"
            )
            // Indexes are lost with the dropped table, so all five are recreated.
            execSQL("CREATE INDEX index_DbClasses_timestamp on DbClasses(timestamp)")
            execSQL("CREATE INDEX index_DbClasses_classesTypeId on DbClasses(classesTypeId)")
            execSQL("CREATE INDEX index_DbClasses_trainerId on DbClasses(trainerId)")
            execSQL("CREATE INDEX index_DbClasses_clubId on DbClasses(clubId)")
            execSQL("CREATE INDEX index_DbClasses_startDate on DbClasses(startDate)")
        }
    }
}

val MIGRATION_42_43 = object : Migration(42, 43) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.apply {
            // Adds a new table without touching any existing data.
            execSQL("CREATE TABLE `DbFamilyMember` (`id` INTEGER NOT NULL, `birthDate` TEXT," +
                    " `companyId` INTEGER NOT NULL, `dateFrom` TEXT NOT NULL," +
                    " `dateUntil` TEXT, `firstName` TEXT NOT NULL," +
                    " `lastName` TEXT NOT NULL, `photoUrl` TEXT," +
                    " `relationType` TEXT NOT NULL, `remoteAccountId` INTEGER NOT NULL," +
                    " `isDeleted` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL," +
                    " PRIMARY KEY(`id`))")
            execSQL("CREATE INDEX index_DbFamilyMember_timestamp on DbFamilyMember(timestamp)")
            execSQL("CREATE INDEX index_DbFamilyMember_companyId on DbFamilyMember(companyId)")
        }
    }
}

val MIGRATION_43_44 = object : Migration(43, 44) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.apply {
            // Existing reminders get names = '' and are then deleted, so no row keeps the
            // placeholder.
            execSQL("ALTER TABLE DbClassesReminder ADD COLUMN names TEXT NOT NULL DEFAULT ''")
            execSQL("DELETE FROM DbClassesReminder")
            // DbClassBooking is rebuilt with a nullable accountRelationId, and all old bookings
            // are discarded.
            execSQL("DROP TABLE DbClassBooking")
            execSQL("CREATE TABLE `DbClassBooking` (`id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL," +
                    " `classesId` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL," +
                    " `isStandby` INTEGER NOT NULL, `isCanceled` INTEGER NOT NULL, `accountRelationId`" +
                    " INTEGER, PRIMARY KEY(`id`))")
            execSQL("CREATE INDEX index_DbClassBooking_timestamp on DbClassBooking(timestamp)")
            execSQL("CREATE INDEX index_DbClassBooking_classesId on DbClassBooking(classesId)")
            // DbProduct, altered in 40_41, is rebuilt again here. It keeps availableFor and now
            // holds value and currencyIso as NOT NULL TEXT.
            execSQL("DROP TABLE DbProduct")
            execSQL("CREATE TABLE `DbProduct` (`id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL," +
                    " `isDeleted` INTEGER NOT NULL, `name` TEXT NOT NULL," +
                    " `description` TEXT, `type` TEXT NOT NULL," +
                    " `validityInPeriodSeconds` INTEGER," +
                    " `validityTrigger` TEXT NOT NULL, `companyId` INTEGER NOT NULL," +
                    " `isAvailable` INTEGER NOT NULL, `availableFor` TEXT NOT NULL," +
                    " `value` TEXT NOT NULL, `currencyIso` TEXT NOT NULL," +
                    " PRIMARY KEY(`id`))")
            execSQL("CREATE INDEX index_DbProduct_timestamp on DbProduct(timestamp)")
            execSQL("CREATE INDEX index_DbProduct_companyId on DbProduct(companyId)")
            // This single-flag settings table is dropped again by 46_47.
            execSQL("CREATE TABLE `DbFamilyBookingIntroductionSettings` (" +
                    "`showIntroduction` INTEGER NOT NULL, `id` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`id`))")
        }
    }
}

val MIGRATION_44_45 = object : Migration(44, 45) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.apply {
            // DbClub is rebuilt with its address fields, country through line2, all nullable,
            // while latitude and longitude are non-null REAL.
            execSQL("DROP TABLE DbClub")
            execSQL("CREATE TABLE `DbClub` (`id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, " +
                    "`companyId` INTEGER NOT NULL, `name` TEXT NOT NULL, " +
                    "`latitude` REAL NOT NULL, `longitude` REAL NOT NULL, " +
                    "`isHidden` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, " +
                    "`description` TEXT, `addQrCodeEndLine` INTEGER NOT NULL, " +
                    "`country` TEXT, `city` TEXT, `postalCode` TEXT, " +
                    "`line1` TEXT, `line2` TEXT, PRIMARY KEY(`id`))")
            execSQL("CREATE INDEX index_DbClub_timestamp on DbClub(timestamp)")
            execSQL("CREATE INDEX index_DbClub_companyId on DbClub(companyId)")
        }
    }
}

val MIGRATION_45_46 = object : Migration(45, 46) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.apply {
            // IF EXISTS lets this step run whether or not the old dialog settings table is
            // present.
            execSQL("DROP TABLE IF EXISTS `DbRateAppDialogSettings`")
            // Created with shouldShowRatingDialog. 47_48 drops and recreates it with
            // shouldShowRatingPrompt, discarding its row.
            execSQL("CREATE TABLE `DbRateAppPromptSettings` (`id` INTEGER NOT NULL, " +
                    "`appInstallTime` TEXT NOT NULL, `nextDialogAppearance` TEXT NOT NULL," +
                    " `classesBookingsToRating` INTEGER NOT NULL, `shouldShowRatingDialog`" +
                    " INTEGER NOT NULL, PRIMARY KEY(`id`))")
        }
    }
}

val MIGRATION_46_47 = object : Migration(46, 47) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.apply {
            // Removes the table created in 43_44 together with its stored flag.
            execSQL("DROP TABLE IF EXISTS `DbFamilyBookingIntroductionSettings`")
            execSQL("CREATE TABLE `DbAccountPrivacySettings` (`id` INTEGER NOT NULL," +
                    " `showUserClassBookings` INTEGER NOT NULL," +
                    " `showUserOnPerfectScoreLeaderboard` INTEGER NOT NULL," +
                    " `showUserOnClubGamesLeaderboards` INTEGER NOT NULL," +
                    " `timestamp` INTEGER NOT NULL," +
                    " `isDeleted` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`id`))")
        }
    }
}

val MIGRATION_47_48 = object : Migration(47, 48) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.apply {
            // Both drops use IF EXISTS, so the step works whichever of the two tables is present.
            execSQL("DROP TABLE IF EXISTS `DbRateAppDialogSettings`")
            execSQL("DROP TABLE IF EXISTS `DbRateAppPromptSettings`")
            // Same layout as in 45_46, except that the last flag column is named
            // shouldShowRatingPrompt.
            execSQL("CREATE TABLE `DbRateAppPromptSettings` (`id` INTEGER NOT NULL, " +
                    "`appInstallTime` TEXT NOT NULL, `nextDialogAppearance` TEXT NOT NULL," +
                    " `classesBookingsToRating` INTEGER NOT NULL, `shouldShowRatingPrompt`" +
                    " INTEGER NOT NULL, PRIMARY KEY(`id`))")
        }
    }
}

val MIGRATION_48_49 = object : Migration(48, 49) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.apply {
            // This is the third rebuild of DbClassBooking. It now carries a nullable
            // standbyPosition, and all existing bookings are dropped.
            execSQL("DROP TABLE IF EXISTS `DbClassBooking`")
            execSQL("CREATE TABLE `DbClassBooking` (`id` INTEGER NOT NULL, " +
                    "`timestamp` INTEGER NOT NULL, " +
                    "`classesId` INTEGER NOT NULL, " +
                    "`isDeleted` INTEGER NOT NULL, " +
                    "`isStandby` INTEGER NOT NULL, " +
                    "`isCanceled` INTEGER NOT NULL, " +
                    "`accountRelationId` INTEGER, `standbyPosition` INTEGER, PRIMARY KEY(`id`))")
            execSQL("CREATE INDEX index_DbClassBooking_timestamp on DbClassBooking(timestamp)")
            execSQL("CREATE INDEX index_DbClassBooking_companyId on DbClassBooking(classesId)")
        }
    }
}

val MIGRATION_49_50 = object : Migration(49, 50) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.apply {
            // Removes all twelve challenge and competition tables and creates nothing in their
            // place. IF EXISTS keeps each drop from failing when a table is absent.
            execSQL("DROP TABLE IF EXISTS `DbChallenge`")
            execSQL("DROP TABLE IF EXISTS `DbChallengeTrackingService`")
            execSQL("DROP TABLE IF EXISTS `DbChallengeJoin`")
            execSQL("DROP TABLE IF EXISTS `DbChallengeProgress`")
            execSQL("DROP TABLE IF EXISTS `DbChallengeParticipant`")
            execSQL("DROP TABLE IF EXISTS `DbChallengeAttendance`")
            execSQL("DROP TABLE IF EXISTS `DbCompetition`")
            execSQL("DROP TABLE IF EXISTS `DbCompetitionTrackingService`")
            execSQL("DROP TABLE IF EXISTS `DbCompetitionJoin`")
            execSQL("DROP TABLE IF EXISTS `DbCompetitionProgress`")
            execSQL("DROP TABLE IF EXISTS `DbCompetitionParticipant`")
            execSQL("DROP TABLE IF EXISTS `DbCompetitionAttendance`")
        }
    }
}

val MIGRATION_50_51 = object : Migration(50, 51) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.apply {
            // order is backquoted because ORDER is an SQL keyword. Existing rows would get 0, but
            // they are deleted on the next line.
            execSQL("ALTER TABLE DbProductProductCategory ADD COLUMN `order` INTEGER NOT NULL DEFAULT 0")
            execSQL("DELETE FROM DbProductProductCategory")

            // DbBanner is a new table in which both URLs are required and isEnabled is a non-null
            // INTEGER flag.
            execSQL("CREATE TABLE `DbBanner` (" +
                    "`id` INTEGER NOT NULL, " +
                    "`companyId` INTEGER NOT NULL, " +
                    "`photoUrl` TEXT NOT NULL, " +
                    "`targetUrl` TEXT NOT NULL, " +
                    "`timestamp` INTEGER NOT NULL, " +
                    "`isEnabled` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`id`))")
            execSQL("CREATE INDEX `index_DbBanner_companyId` ON `DbBanner` (`companyId`)")
            execSQL("CREATE INDEX `index_DbBanner_timestamp` ON `DbBanner` (`timestamp`)")

            // The column is nullable, so the explicit DEFAULT NULL gives the same result as no
            // default.
            execSQL("ALTER TABLE DbRemoteAccount ADD COLUMN `businessNumber` TEXT DEFAULT NULL")
            execSQL("DELETE FROM DbRemoteAccount")

            // The NOT NULL column needs DEFAULT 0 for the ALTER to succeed on existing rows, which
            // the next line then removes.
            execSQL("ALTER TABLE DbRemoteAccountContract ADD COLUMN `isAdditional` INTEGER NOT NULL DEFAULT 0 ")
            execSQL("DELETE FROM DbRemoteAccountContract")
        }
    }
}
