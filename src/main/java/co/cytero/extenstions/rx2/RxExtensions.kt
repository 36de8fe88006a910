package co.cytero.extenstions.rx2

import co.cytero.core.util.DPLog
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3

/** Subscribes to the values only; an error is logged instead of crashing. */
fun <T> Observable<T>.subscribeNoErrors(onNext: (T) -> Unit): Disposable =
    subscribe({ onNext(it) }, { DPLog.e(it) })

fun <T> Observable<T>.subscribeNoErrors(consumer: Consumer<in T>): Disposable =
    subscribe({ consumer.accept(it) }, { DPLog.e(it) })

/** Hands the values on to [observer] (a subject); the error and the end are not passed on. */
fun <T : Any> Observable<T>.subscribeNoErrors(observer: Observer<in T>): Disposable =
    subscribe({ observer.onNext(it) }, { DPLog.e(it) })

@JvmName("subscribeNoErrorsTo")
fun <T> subscribeNoErrors(observable: Observable<T>, onNext: (T) -> Unit): Disposable =
    observable.subscribeNoErrors(onNext)

fun <T> Observable<T>.takeFirst(): Observable<T> = take(1)

fun <T> Observable<T>.skipFirst(): Observable<T> = skip(1)

fun Observable<Boolean>.filterTrue(): Observable<Boolean> = filter { it }

fun <T> Observable<T>.filterTrue(predicate: (T) -> Boolean): Observable<T> = filter { predicate(it) }

fun Observable<Boolean>.filterFalse(): Observable<Boolean> = filter { !it }

fun <T> Observable<T>.filterEqualTo(value: T): Observable<T> = filter { it == value }

/** Each value paired with the latest of [other]; values before [other] has emitted are dropped. */
fun <T : Any, U : Any> Observable<T>.withLatestFrom(other: ObservableSource<U>): Observable<Pair<T, U>> =
    withLatestFrom(other, BiFunction { t: T, u: U -> t to u })

/** Each value replaced by the latest of [other]; values before [other] has emitted are dropped. */
fun <T : Any, U : Any> Observable<T>.mapToLatestFrom(other: ObservableSource<U>): Observable<U> =
    withLatestFrom(other, BiFunction { _: T, u: U -> u })

/** The values for which [predicate] holds on the latest of [other]. */
fun <T : Any, U : Any> Observable<T>.filterByLatestFrom(other: ObservableSource<U>, predicate: (U) -> Boolean): Observable<T> =
    withLatestFrom(other).filter { (_, u) -> predicate(u) }.map { it.first }

/** Pairs of (previous, current), from the second value on. */
fun <T : Any> Observable<T>.diff(): Observable<Pair<T, T>> =
    buffer(2, 1).filter { it.size == 2 }.map { it[0] to it[1] }

/** Each value as a bare event. */
fun <T> Observable<T>.events(): Observable<Unit> = map { }

object Observables {
    fun <T1 : Any, T2 : Any> combineLatest(source1: ObservableSource<T1>, source2: ObservableSource<T2>): Observable<Pair<T1, T2>> =
        Observable.combineLatest(source1, source2, BiFunction { t1: T1, t2: T2 -> t1 to t2 })

    fun <T1 : Any, T2 : Any, R : Any> combineLatest(
        source1: ObservableSource<T1>,
        source2: ObservableSource<T2>,
        combiner: (T1, T2) -> R
    ): Observable<R> = Observable.combineLatest(source1, source2, BiFunction { t1: T1, t2: T2 -> combiner(t1, t2) })

    fun <T1 : Any, T2 : Any, T3 : Any, R : Any> combineLatest(
        source1: ObservableSource<T1>,
        source2: ObservableSource<T2>,
        source3: ObservableSource<T3>,
        combiner: (T1, T2, T3) -> R
    ): Observable<R> =
        Observable.combineLatest(source1, source2, source3, Function3 { t1: T1, t2: T2, t3: T3 -> combiner(t1, t2, t3) })

    /** A disposable that runs [action] once, when it is disposed. */
    fun doOnDispose(action: () -> Unit): Disposable = io.reactivex.disposables.Disposables.fromAction { action() }
}

object Singles {
    fun <T1 : Any, T2 : Any, R : Any> zip(source1: SingleSource<T1>, source2: SingleSource<T2>, zipper: (T1, T2) -> R): Single<R> =
        Single.zip(source1, source2, BiFunction { t1: T1, t2: T2 -> zipper(t1, t2) })
}
