package com.talsatro.perfectgym.data

import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.classes.canBook
import com.talsatro.perfectgym.data.FamilyReservationStatus.*
import org.threeten.bp.Instant

/**
 * A class as the screens show it: DbClasses joined with its type, trainer, club and favourite
 * (ClassesDetailsDao). attendeesCount counts the regular list only.
 */
data class ClassesDetails(
        val id: Long, val name: String, val startDate: Instant, val endDate: Instant, val trainerId: Long?,
        val trainerName: String?, val trainerPhotoUrl: String?, val trainerDescription: String?, val clubName: String,
        val isReservationRequired: Boolean, val isFavourite: Boolean, val attendeesCount: Int, val attendeesLimit: Int?,
        val attendeesStandbyLimit: Int, val classesTypeId: Long, val description: String?, val photoUrl: String?,
        val tag: String?)

/** A booking of the user (relationId null) or of a family member (relationId: DbFamilyMember.id; name: theirs). */
data class ClassBookingItem(
        val id: Long, val classesId: Long, val relationId: Long?, val name: String?, val isStandby: Boolean,
        val standbyPosition: Int?)

/** A class with the user's and family members' bookings. */
interface WithBookings {
    val details: ClassesDetails
    val bookings: List<ClassBookingItem>
    /**
     * The user's own booking is the one without relationId; with several such, the first in list
     * order wins.
     */
    val userBooking: ClassBookingItem? get() = bookings.find { it.relationId == null }
    fun hasUserBooking() = userBooking != null
    fun hasBookings() = bookings.isNotEmpty()
    /**
     * Only standby bookings count, so regular bookings never change the result.
     */
    fun familyReservationsStatus(): FamilyReservationStatus {
        val user = userBooking?.takeIf { it.isStandby }
        val family = bookings.any { it.relationId != null && it.isStandby }
        return when {
            user != null && family -> UserAndFamilyMemberStandby
            // A standby booking with no known position shows as position 1.
            user != null -> UserStandby(user.standbyPosition ?: 1)
            family -> FamilyMemberStandby
            else -> AllOnRegularList
        }
    }
}

/**
 * The same class and bookings as FullClassesDetailsWithBookings, without the trainer accessor.
 */
data class ClassesDetailsWithBookings(override val details: ClassesDetails, override val bookings: List<ClassBookingItem>) : WithBookings

/** What class details and sign-up show: the class, its bookings and its trainer. */
data class FullClassesDetailsWithBookings(override val details: ClassesDetails, override val bookings: List<ClassBookingItem>) : WithBookings {
    /**
     * Null when the class has no trainerId; a missing trainer name becomes an empty string.
     */
    val trainer get() = details.trainerId?.let { TrainerItem(it, details.trainerName.orEmpty(), details.trainerPhotoUrl, details.trainerDescription) }
}

/**
 * Waiting-list state of a class: the user and a family member on standby together outranks either
 * alone.
 */
sealed class FamilyReservationStatus {
    object AllOnRegularList : FamilyReservationStatus()
    object FamilyMemberStandby : FamilyReservationStatus()
    object UserAndFamilyMemberStandby : FamilyReservationStatus()
    data class UserStandby(val position: Int) : FamilyReservationStatus()
}

/** The waiting-list text: empty when everyone is on the regular list. */
val FamilyReservationStatus.label: String get() = when (this) {
    AllOnRegularList -> ""
    is UserStandby -> DI.translate(R.string.android_classes_user_on_waiting_list, null, position)
    else -> DI.translate(R.string.android_classes_family_member_on_waiting_list)
}

/** A person's booking of a class: NOT_BOOKED can book, UNAVAILABLE cannot (no place or no reservation). */
enum class BookingState { NOT_BOOKED, BOOKED, STANDBY, UNAVAILABLE }

/**
 * Order matters: standby is checked before any booking, and only an unbooked person reaches
 * canBook.
 */
fun bookingState(details: ClassesDetails, booking: ClassBookingItem?) = when {
    booking?.isStandby == true -> BookingState.STANDBY
    booking != null -> BookingState.BOOKED
    details.canBook() -> BookingState.NOT_BOOKED
    else -> BookingState.UNAVAILABLE
}

/** A row of class sign-up: the user (relationId null) or a family member. */
data class FamilyMemberBookingState(
        val relationId: Long?, val name: String, val booking: ClassBookingItem?, val state: BookingState,
        val photoUrl: String? = null)

/** A booked class (the user's), e.g. one overlapping another class. */
data class Session(val id: Long, val name: String, val startDate: Instant, val endDate: Instant)

/**
 * Built from the trainer columns of ClassesDetails, not from a DbTrainer row.
 */
data class TrainerItem(val id: Long, val name: String, val photoUrl: String?, val description: String?)

/**
 * Anything tied to one class by that class's id.
 */
interface WithClassesId {
    val classesId: Long
}

data class DbClassesTag(val id: Long, val name: String)

/** A booked personal training (no screen here shows one). */
data class BookedPersonalTraining(val id: Long, val trainerName: String, val startDate: Instant, val endDate: Instant)
