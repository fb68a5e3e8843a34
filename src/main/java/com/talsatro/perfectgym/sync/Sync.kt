package com.talsatro.perfectgym.sync

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import com.talsatro.perfectgym.api.GymApi
import com.talsatro.perfectgym.api.gymMoshi
import com.talsatro.perfectgym.db.PGDatabase
import com.talsatro.perfectgym.db.dao.SyncDao
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/** A table synced from the server's changes/{name} (the entity's name) through its DAO. */
class SyncTable<T>(val type: Class<T>, val dao: SyncDao<T>, val name: String = type.simpleName) {
    /**
     * Reads a JSON array of the table's rows into a List<T>.
     */
    private val adapter: JsonAdapter<List<T>> = gymMoshi.adapter(Types.newParameterizedType(List::class.java, type))

    /** Asks for the rows changed after the newest stored one; running the result stores them. */
    fun fetch(api: GymApi): Single<() -> Unit> = dao.loadMaxTimestamp().defaultIfEmpty(0).toSingle()
        .flatMap { api.changes(name, it) }
        .map { b -> b.use { adapter.fromJson(it.source())!! }.let { { dao.insertAll(it); dao.clearDeleted() } } }
}

/** Fetches every table's changes first, then stores them all, so a failed sync stores nothing. */
class Sync(private val api: GymApi, private val tables: List<SyncTable<*>>) {
    /**
     * concat runs the fetches one after another, not at once; the stores run only when every fetch
     * has succeeded.
     */
    fun sync(): Completable = Single.concat(tables.map { it.fetch(api) }).toList()
        .doOnSuccess { s -> s.forEach { it() } }.ignoreElement().subscribeOn(Schedulers.io())
}

/**
 * The sync name is the entity's simple class name, e.g. DbAccount, the same key as in the test
 * data.
 */
private inline fun <reified T> t(dao: SyncDao<T>) = SyncTable(T::class.java, dao)

fun syncTables(db: PGDatabase): List<SyncTable<*>> = db.run {
    // Fetched, then stored, in this order.
    listOf(t(accountDao), t(remoteAccountDao), t(remoteAccountContractDao), t(clubDao), t(classesDao), t(classesTypeDao),
        t(trainerDao), t(classesParticipantDao), t(classBookingDao), t(familyMemberDao), t(favouriteClassesTypeDao), t(classRatingDao))
}
