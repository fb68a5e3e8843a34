package com.talsatro.perfectgym.util

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables

fun <T> Consumer<T>.put(value: T) = accept(value)

/**
 * Without the rename, both puts would compile to the same static put(Consumer, Object) and clash.
 */
@JvmName("putInto")
fun <T> put(consumer: Consumer<T>, value: T) = consumer.accept(value)

/** Subscribes for the life of the process: the subscription is never disposed. */
fun <T> Observable<T>.subscribeForever(consumer: Consumer<in T>) {
    subscribe(consumer)
}

/** Shared, replaying the latest state to later subscribers; connected at the first one, never disconnected. */
fun <T> Observable<T>.shareStatesForever(): Observable<T> = replay(1).autoConnect()

/** Shared without replay; connected at the first subscriber, never disconnected. */
fun <T> Observable<T>.shareEventsForever(): Observable<T> = publish().autoConnect()

/**
 * Emits a Triple of the three latest values.
 */
fun <A : Any, B : Any, C : Any> combineLatest(a: Observable<A>, b: Observable<B>, c: Observable<C>) = Observables.combineLatest(a, b, c)

/** A nullable value as a non-null stream item. */
data class Optional<out T>(val value: T?)

/**
 * Wraps null as well, since RxJava streams cannot carry null items.
 */
val <T> T?.optional get() = Optional(this)

fun Boolean?.orFalse() = this ?: false
