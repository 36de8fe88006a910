// Stand-in for the com.gojuno.koptional rxjava2 extensions (no registry serves them): only what the app calls.
package com.gojuno.koptional.rxjava2

import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import io.reactivex.Observable

/** The values of the [Some] items; None items are dropped. */
fun <T : Any> Observable<out Optional<T>>.filterSome(): Observable<T> =
    ofType(Some::class.java).map { @Suppress("UNCHECKED_CAST") (it as Some<T>).value }
