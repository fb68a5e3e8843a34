package com.talsatro.perfectgym.db.dao

import androidx.room.Dao
import androidx.room.Query
import io.reactivex.Observable
import org.threeten.bp.Instant

/** A class the user attended and has not rated yet; tag: a ClassesTag name. */
data class PendingRating(val id: Long, val title: String, val tag: String?, val startDate: Instant, val clubName: String)

/**
 * Inner joins skip a rating whose class, class type or club row is missing.
 */
@Dao interface RatingDao {
    @Query("""SELECT r.id, t.name AS title, t.tag, c.startDate, club.name AS clubName FROM DbClassRating r
        JOIN DbClasses c ON c.id = r.classesId JOIN DbClassesType t ON t.id = c.classesTypeId JOIN DbClub club ON club.id = c.clubId
        WHERE r.isDeleted = 0 AND r.rating IS NULL ORDER BY c.startDate DESC, r.id""")
    /**
     * Newest class first; r.id orders ratings of classes with the same start.
     */
    fun pendingRatingsS(): Observable<List<PendingRating>>
}
