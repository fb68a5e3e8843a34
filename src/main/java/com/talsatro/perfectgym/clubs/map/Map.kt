/*
 * The map screen's contract: an immutable State snapshot for the view to draw and the Events the
 * view sends back for user actions and camera moves.
 */
package com.talsatro.perfectgym.clubs.map

import com.talsatro.perfectgym.data.Location
import com.talsatro.perfectgym.data.LocationArea
import com.talsatro.perfectgym.data.MapClubItem

interface Map {

    /**
     * Defaults describe a map with no filter, no clubs, no known user location, no selection and
     * scale 1.0.
     */
    data class State(
        val isFilterEnabled: Boolean = false,
        val mapClubItems: List<MapClubItem> = emptyList(),
        val userLocation: Location? = null,
        val selectedClubId: Long? = null,
        val scale: Double? = 1.0
    )

    sealed class Event {
        object ChooseList : Event()
        object ChooseFilter : Event()
        data class SelectClub(val clubId: Long) : Event()
        data class ChooseClubDetails(val clubId: Long) : Event()
        /**
         * The area is nullable, so a camera change can be reported without a known visible region.
         */
        data class CameraChange(val area: LocationArea?) : Event()
    }
}
