/*
 * Checks that loadFromDbSingle and loadFromDb run a query for each incoming event and switch to
 * the latest one, dropping a query that has not finished. Results are wrapped as
 * DbLoadResult.Success or Failure, and a failure does not end the stream.
 */
package com.talsatro.perfectgym.db

import com.talsatro.perfectgym.appresult.DbLoadResult
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.subjects.MaybeSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.SingleSubject
import org.junit.Assert.assertEquals
import org.junit.Test

class DbUtilsTest {
    private val error = IllegalStateException()

    @Test fun loadFromDbSingle() {
        val events = PublishSubject.create<Int>()
        val first = SingleSubject.create<String>()
        // Event 1 yields a query still pending, event 2 an immediate value, and any other event an
        // error.
        val results = loadFromDbSingle(events) { if (it == 1) first else if (it == 2) Single.just("two") else Single.error(error) }.test()
        // "one" arrives after event 2 has replaced its query, so it is never emitted; event 3's
        // error becomes a Failure value instead of terminating.
        events.onNext(1); events.onNext(2); first.onSuccess("one"); events.onNext(3)
        results.assertValues(DbLoadResult.Success("two"), DbLoadResult.Failure(error)).assertNotComplete()
        // Switching to event 2 unsubscribed from the pending first query.
        assertEquals(false, first.hasObservers())
    }

    @Test fun loadFromDb() {
        val events = PublishSubject.create<Int>()
        val first = MaybeSubject.create<String>()
        val results = loadFromDb(events) {
            when (it) { 1 -> first; 2 -> Maybe.empty(); 3 -> Maybe.just("three"); else -> Maybe.error(error) }
        }.test()
        // An empty Maybe (event 2) emits nothing, and the stale "one" is dropped, leaving only
        // "three" and the failure of event 4.
        events.onNext(1); events.onNext(2); first.onSuccess("one"); events.onNext(3); events.onNext(4)
        results.assertValues(DbLoadResult.Success("three"), DbLoadResult.Failure(error)).assertNotComplete()
    }
}
