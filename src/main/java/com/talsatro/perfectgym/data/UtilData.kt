package com.talsatro.perfectgym.data

import com.talsatro.perfectgym.util.DAY_IN_MINUTES

/** qrCode: the code's text; validitySeconds: how long it stays valid (0: no limit). */
data class GenerateQrCodeResponse(val qrCode: String, val validitySeconds: Int)

data class Location(val latitude: Double, val longitude: Double)

/**
 * A rectangle given by two opposite corners, as VisibleRegion.getArea builds it.
 */
data class LocationArea(val southwest: Location, val northeast: Location)

data class MapClubItem(val id: Long, val name: String, val location: Location)

/**
 * Minutes before a class that its reminder comes. Ascending order matters to findBest; NONE (no
 * reminder) is last and below every period so that findBest never picks it.
 */
enum class ClassReminderPeriod(val minutes: Int) {
    /**
     * Keep the periods ascending by minutes: DAY_IN_MINUTES must stay between 120 and 2880.
     */
    AT_TIME_OF_EVENT(0), FIVE_MINUTES(5), TEN_MINUTES(10), QUARTER(15), ONE_HOUR(60), TWO_HOURS(120),
    ONE_DAY(DAY_IN_MINUTES), TWO_DAYS(2880), NONE(-1)
}
