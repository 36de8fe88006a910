/*
 * Shows the movie details info block as a Leanback row that has no header and no select effect.
 * Each item is bound with the playback progress state that the history repository returns for its
 * video. Binds with non-empty payloads take a partial path that only touches the watch-later
 * button. Binds with empty payloads go through RowPresenter's full bind, which ends in
 * onBindRowViewHolder. Watch-later clicks from every view holder are merged into one stream,
 * watchLaterClicked.
 */
package co.cytero.tvapp.ui.details

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

class MovieDetailsInfoBlockPresenter : RowPresenter() {

    companion object {
        // Payloads for partial rebinding of the watch later button
        const val WATCH_LATER_VISIBLE = "watch_later_visible"
        const val WATCH_LATER_INVISIBLE = "watch_later_invisible"
        const val WATCH_LATER_ACTIVE = "watch_later_active"
        const val WATCH_LATER_NOT_ACTIVE = "watch_later_not_active"
    }

    @Inject
    lateinit var mCacheRepository: ICacheRepository
    @Inject
    lateinit var mHistoryProgressRepository: IHistoryProgressRepository
    /**
     * The subject is exposed only as an Observable, so outside code can subscribe but not emit,
     * and a PublishSubject delivers only clicks made after subscribing.
     */
    private val watchLaterClickedEmitter = PublishSubject.create<VideoItem>()
    val watchLaterClicked: Observable<VideoItem> = watchLaterClickedEmitter

    init {
        headerPresenter = null
        selectEffectEnabled = false
        // Injection runs in the constructor because the lateinit repositories are read on every
        // bind and would throw if still unset.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tv_movie_details_info_block, parent, false)
        // The method reference pushes each clicked VideoItem straight into the shared subject.
        return MovieDetailsInfoBlockViewHolder(view, watchLaterClickedEmitter::onNext)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            // On the partial path an item that is not a MovieInfo is silently skipped.
            val details = item as? MovieInfo ?: return
            (viewHolder as? MovieDetailsInfoBlockViewHolder)?.bind(details, mHistoryProgressRepository.getProgressState(details.video), payloads)
        } else {
            // Empty payloads mean a full bind; RowPresenter then calls onBindRowViewHolder below.
            super.onBindViewHolder(viewHolder, item, payloads)
        }
    }

    override fun onBindRowViewHolder(vh: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(vh, item)
        // Here the item must be a MovieInfo, since the cast is unchecked. The parent container is
        // stretched to full width before binding.
        val details = item as MovieInfo
        (vh.view.parent as? ViewGroup)?.let { it.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT }
        (vh as MovieDetailsInfoBlockViewHolder).bind(details, mHistoryProgressRepository.getProgressState(details.video))
    }
}
