/*
 * Exposes database tables as observables for the screens, next to the app model's own state
 * streams passed in. The account streams take the first row of their tables, and the home club
 * combines the selected remote account with the club list.
 */
package com.talsatro.perfectgym.appmodel

import com.talsatro.perfectgym.classes.rating.RateAppDialog
import com.talsatro.perfectgym.data.DbAccount
import com.talsatro.perfectgym.data.HomeClubInfo
import com.talsatro.perfectgym.data.RemoteAccountContract
import com.talsatro.perfectgym.data.RemoteAccountDetails
import com.talsatro.perfectgym.db.PGDatabase
import com.talsatro.perfectgym.util.Optional
import com.talsatro.perfectgym.util.PhotoResult
import com.talsatro.perfectgym.util.optional
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

/**
 * What the screens read: the database's rows and the app model's own state.
 */
class AppModelOutput(
    db: PGDatabase,
    val selectedClassesIdS: Observable<Long>,
    val isBusyS: Observable<Boolean>,
    val rateAppPromptS: Observable<Optional<RateAppDialog.State>>,
    val pickedPhotoS: Observable<PhotoResult>
) {
    val account = Account(db)
    val homeClub = HomeClub(db, account)

    class Account(db: PGDatabase) {
        // replay(1).refCount shares one database subscription while any subscriber is active and
        // gives a late subscriber the latest value; an empty table yields an empty Optional.
        val userAccountS: Observable<Optional<DbAccount>> =
            db.accountDao.allS().map { it.firstOrNull().optional }.replay(1).refCount()
        // Single-company build: the selected remote account is the account's only one.
        val selectedRemoteAccountS: Observable<Optional<RemoteAccountDetails>> =
            db.remoteAccountDao.allS().map { it.firstOrNull().optional }.replay(1).refCount()
        val contractsS: Observable<List<RemoteAccountContract>> = db.remoteAccountContractDao.allS()
    }

    class HomeClub(db: PGDatabase, account: Account) {
        /**
         * Emits once both sources have emitted, then on every change of either; no remote account,
         * or no club with its homeClubId, gives an empty Optional.
         */
        val homeClubInfoS: Observable<Optional<HomeClubInfo>> = Observables.combineLatest(
            account.selectedRemoteAccountS, db.clubDao.allS()
        ) { remoteAccount, clubs -> clubs.find { it.id == remoteAccount.value?.homeClubId }.optional }
    }
}
