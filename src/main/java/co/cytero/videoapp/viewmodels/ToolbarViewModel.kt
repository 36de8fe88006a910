/*
 * Relays toolbar interactions as RxJava streams. View clicks are pushed as view ids, watch-later
 * taps as Unit, and the watch-later active flag as Booleans.
 */
package co.cytero.videoapp.viewmodels

import android.view.View
import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ToolbarViewModel : ViewModel() {

    private val toolbarViewClickedSubject = PublishSubject.create<Int>()

    /**
     * PublishSubject keeps no last value, so a subscriber to watchLaterActive only sees states set
     * after it subscribes.
     */
    private val watchLaterActiveSubject: PublishSubject<Boolean> = PublishSubject.create()
    private val watchLaterClickedSubject = PublishSubject.create<Unit>()

    val watchLaterActive get(): Observable<Boolean> = watchLaterActiveSubject

    val watchLaterClicked: Observable<Unit> = watchLaterClickedSubject

    fun onViewClicked(view: View) {
        toolbarViewClickedSubject.onNext(view.id)
    }

    fun onToolbarViewClicked(): Observable<Int> = toolbarViewClickedSubject

    fun onWatchLaterClicked() {
        watchLaterClickedSubject.onNext(Unit)
    }

    fun setWatchLaterActive(active: Boolean) {
        watchLaterActiveSubject.onNext(active)
    }
}
