package com.talsatro.perfectgym.views.dialog.pt

import org.threeten.bp.Instant

/** A personal training overlapping a class: PT lies outside this program, so no screen shows one. */
interface PtOverlappingBox {
    /**
     * startDate is an Instant and carries no zone of its own.
     */
    data class State(val trainerName: String, val startDate: Instant)
}
