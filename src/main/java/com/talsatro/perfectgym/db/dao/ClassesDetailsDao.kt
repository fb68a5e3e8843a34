/*
 * Reads what the class screens need from the synced tables as Room observables, which emit again
 * whenever a table they read changes. fullDetailsS pairs detailsS with bookingsS through
 * combineLatest, so it emits nothing until both have emitted once and then re-emits on a change to
 * either. detailsS yields an empty list when the class is deleted or its type or club row is
 * missing, and that becomes an empty Optional.
 */
package com.talsatro.perfectgym.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.talsatro.perfectgym.data.ClassBookingItem
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.data.DbClassesParticipant
import com.talsatro.perfectgym.data.FullClassesDetailsWithBookings
import com.talsatro.perfectgym.data.Session
import com.talsatro.perfectgym.util.Optional
import com.talsatro.perfectgym.util.optional
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

/** Class details read from the synced tables. */
@Dao interface ClassesDetailsDao {
    /**
     * The inner joins to DbClassesType and DbClub drop the class if either row is absent, while
     * the trainer and favourite joins are LEFT joins. isFavourite is 1 only when a non-deleted
     * favourite row has the class's type id. In SQLite, || with a NULL operand yields NULL, so
     * trainerName is null when either trainer name is missing.
     */
    @Query("SELECT c.id, t.name, c.startDate, c.endDate, c.trainerId, tr.firstName || ' ' || tr.lastName AS trainerName," +
            " tr.photoUrl AS trainerPhotoUrl, tr.description AS trainerDescription, cl.name AS clubName, c.isReservationRequired," +
            " f.id IS NOT NULL AS isFavourite, c.attendeesCount, c.attendeesLimit, c.attendeesStandbyLimit, c.classesTypeId," +
            " t.description, t.photoUrl, t.tag FROM DbClasses c JOIN DbClassesType t ON t.id = c.classesTypeId" +
            " JOIN DbClub cl ON cl.id = c.clubId LEFT JOIN DbTrainer tr ON tr.id = c.trainerId" +
            " LEFT JOIN DbFavouriteClassesType f ON f.id = c.classesTypeId AND f.isDeleted = 0" +
            " WHERE c.id = :classesId AND c.isDeleted = 0")
    /**
     * A list because the query may match no row; with id as primary key it holds at most one.
     */
    fun detailsS(classesId: Long): Observable<List<ClassesDetails>>

    /** The user's and family members' live bookings of the class. */
    @Query("SELECT b.id, b.classesId, b.accountRelationId AS relationId, f.firstName || ' ' || f.lastName AS name," +
            " b.isStandby, b.standbyPosition FROM DbClassBooking b LEFT JOIN DbFamilyMember f ON f.id = b.accountRelationId" +
            " WHERE b.classesId = :classesId AND b.isDeleted = 0 AND b.isCanceled = 0 ORDER BY b.id")
    /**
     * A user's own booking has accountRelationId NULL, so the LEFT JOIN finds no family member and
     * name is null; ordering by id keeps the list order stable across emissions.
     */
    fun bookingsS(classesId: Long): Observable<List<ClassBookingItem>>

    /** The classes the user has booked. */
    @Query("SELECT c.id, t.name, c.startDate, c.endDate FROM DbClasses c JOIN DbClassesType t ON t.id = c.classesTypeId" +
            " WHERE c.isDeleted = 0 AND c.id IN (SELECT classesId FROM DbClassBooking" +
            " WHERE accountRelationId IS NULL AND isDeleted = 0 AND isCanceled = 0) ORDER BY c.startDate")
    /**
     * accountRelationId IS NULL excludes family members' bookings, and a class with several live
     * user bookings still appears once because IN only tests membership.
     */
    fun userSessionsS(): Observable<List<Session>>

    @Query("SELECT * FROM DbClassesParticipant WHERE classesId = :classesId AND isDeleted = 0 ORDER BY id")
    fun participantsS(classesId: Long): Observable<List<DbClassesParticipant>>

    /**
     * Counts every non-deleted family member, whatever their dateFrom or dateUntil.
     */
    @Query("SELECT COUNT(*) FROM DbFamilyMember WHERE isDeleted = 0") fun familyMembersCountS(): Observable<Int>
}

/** The class with its bookings; empty while the database lacks it. */
fun ClassesDetailsDao.fullDetailsS(classesId: Long): Observable<Optional<FullClassesDetailsWithBookings>> =
        Observables.combineLatest(detailsS(classesId), bookingsS(classesId)) { d, b ->
            d.firstOrNull()?.let { FullClassesDetailsWithBookings(it, b) }.optional
        }
