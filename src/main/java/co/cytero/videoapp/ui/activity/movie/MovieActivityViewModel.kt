/*
 * Starts its single request when constructed: the series or the movie call, run on the io
 * scheduler and observed on the main thread. Results go into BehaviorSubjects, so a view that
 * subscribes late, for example after a rotation, still gets the item and the loading flag. Loading
 * starts true and turns false after success, failure or dispose.
 */
package co.cytero.videoapp.ui.activity.movie

import androidx.lifecycle.ViewModel
import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * Loads the full details of [movie] (a series when [contentType] is "series"). It emits the
 * loaded item, or None when the request fails.
 */
class MovieActivityViewModel(
    val channel: Channel,
    val contentType: String,
    val movie: VideoItem,
    dataRepository: IDataRepository
) : ViewModel() {

    private val movieSubject = BehaviorSubject.create<Optional<VideoItem>>()
    private val loading = BehaviorSubject.createDefault(true)

    /**
     * The content type must be exactly "series"; any other string requests a movie.
     */
    private val request: Disposable =
        (if (contentType == "series") dataRepository.getSeries(movie.uid) else dataRepository.getMovie(movie.uid))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { loading.onNext(false) }
            .subscribe({ movieSubject.onNext(it.toOptional()) }, { movieSubject.onNext(None) })

    fun onMovieSubject(): Observable<Optional<VideoItem>> = movieSubject.hide()

    fun isLoading(): Observable<Boolean> = loading.hide()

    override fun onCleared() = request.dispose()
}
