/*
 * Groups a member card screen's displayed data and its one event, Close, under one interface.
 */
package com.talsatro.perfectgym.profile.membercard

interface MemberCard {
    /**
     * Only businessNumber and homeClubName are non-null.
     */
    data class State(
            val firstName: String?,
            val lastName: String?,
            val photoUrl: String?,
            val businessNumber: String,
            val contractName: String?,
            val contractExpirationDate: String?,
            val homeClubName: String,
            val companyLogoUrl: String?
    )

    sealed class Event {
        object Close : Event()
    }
}
