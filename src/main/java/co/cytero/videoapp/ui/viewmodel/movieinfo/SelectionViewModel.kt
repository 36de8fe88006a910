package co.cytero.videoapp.ui.viewmodel.movieinfo

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** Hands the item chosen on a content screen to the activity that plays it. Activity-scoped. */
class SelectionViewModel : ViewModel() {

    private val selected = PublishSubject.create<SelectedItem>()

    fun selectItem(item: SelectedItem) = selected.onNext(item)

    fun onPublishItemSelected(): Observable<SelectedItem> = selected.hide()
}
