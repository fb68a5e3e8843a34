package com.talsatro.perfectgym.appresult

/** A database load's outcome (db/DbUtils). */
sealed class DbLoadResult<out T> {
    data class Success<T>(val value: T) : DbLoadResult<T>()
    /**
     * Nothing lets a Failure stand for a DbLoadResult of any type.
     */
    data class Failure(val error: Throwable) : DbLoadResult<Nothing>()
}
