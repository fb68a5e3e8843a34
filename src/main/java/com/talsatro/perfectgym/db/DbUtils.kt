/*
 * Turns each load parameter into one database query and emits its outcome as a DbLoadResult
 * Success or Failure.
 */
package com.talsatro.perfectgym.db

import com.talsatro.perfectgym.appresult.DbLoadResult
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

/**
 * switchMapSingle drops a pending query once a newer parameter arrives, and onErrorReturn keeps
 * the outer stream alive.
 */
fun <Parameter : Any, Value : Any> loadFromDbSingle(loadEventS: Observable<Parameter>, dbLoad: (Parameter) -> Single<Value>): Observable<DbLoadResult<Value>> =
        loadEventS.switchMapSingle { loadParameter ->
            dbLoad(loadParameter).map<DbLoadResult<Value>> { DbLoadResult.Success(it) }
                    .onErrorReturn { DbLoadResult.Failure(it) }
        }

/**
 * An empty Maybe completes without emitting, so that parameter gets no result.
 */
fun <Parameter : Any, Value : Any> loadFromDb(loadEventS: Observable<Parameter>, dbLoad: (Parameter) -> Maybe<Value>): Observable<DbLoadResult<Value>> =
        loadEventS.switchMap { loadParameter ->
            dbLoad(loadParameter)
                    .toObservable()
                    .map<DbLoadResult<Value>> { DbLoadResult.Success(it) }
                    .onErrorReturn { DbLoadResult.Failure(it) }
        }
