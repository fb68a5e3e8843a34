package com.talsatro.perfectgym.data

// Query results and values of the checked-in DAOs (db/dao/*_Impl.java).

/** id is the DbTrackingServiceActivity id. */
data class ActivityConfiguration(val id: Long, val trackingServiceId: Long, val type: DbGoalActivityType, val isTurnedOn: Boolean)

/** Stored as its ordinal (RoomConverters). */
enum class DbGoalActivityType { Other, Walking, Running, Cycling, Swimming, Workout }

/**
 * A tracking service; its id is what DbTrackingServiceActivity.trackingServiceId refers to.
 */
data class TrackingService(val id: Long, val name: String)

/** Stored as its name; an unknown name reads as Unknown. */
enum class ValidityTrigger { Purchase, FirstUse, Unknown }

/** type is "Active" or "Historic". */
data class BoughtProduct(
        val id: Long, val productId: Long, val name: String, val quantity: ProductQuantity?,
        val purchaseDateUtc: String?, val expireDateUtc: String?, val clubName: String,
        val validityInPeriodSeconds: Int?, val validityTrigger: ValidityTrigger, val type: String)
