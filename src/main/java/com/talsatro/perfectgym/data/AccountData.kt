package com.talsatro.perfectgym.data

/** The selected remote account's details the screens read: the remote account row itself. */
typealias RemoteAccountDetails = DbRemoteAccount

/**
 * The remote account's contract rows, under the name the screens use.
 */
typealias RemoteAccountContract = DbRemoteAccountContract

/** The home club's details: the club row itself. */
typealias HomeClubInfo = DbClub
