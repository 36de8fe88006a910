/*
 * Holds the latest screen orientation in a BehaviorSubject seeded at construction; setOrientation
 * pushes a value, and onOrientationChanged gives each new subscriber the current value first, then
 * drops repeats.
 */
package co.cytero.videoapp.repositories

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** The screen orientation (Configuration.ORIENTATION_*), as the activities report it. */
interface IOrientationRepository {
    fun onOrientationChanged(): Observable<Int>
    fun setOrientation(orientation: Int)

    class Impl(orientation: Int) : IOrientationRepository {
        private val subject = BehaviorSubject.createDefault(orientation)

        override fun onOrientationChanged(): Observable<Int> = subject.distinctUntilChanged()

        override fun setOrientation(orientation: Int) = subject.onNext(orientation)
    }
}
