/*
 * Builds a one-row leanback details screen for the movie or series passed in the intent, and keeps
 * that row current as data arrives. onCreate puts a MovieInfo for the intent's item in row 0. Two
 * subscriptions then replace row 0: one with the loaded details, one once the extras show whether
 * a trailer exists. The shared shown and trailer variables let whichever result arrives last still
 * carry both. For a movie, a third stream pushes watch-later visibility and state into the row.
 * Clicks go to play and startPlayer, which launch VideoExampleActivity, and onDestroy ends every
 * subscription.
 */
package co.cytero.tvapp.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseOnItemViewClickedListener
import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.progress.SeriesProgressState
import co.cytero.core.data.PermissionsProvider
import co.cytero.core.data.entity.ChannelId
import co.cytero.core.data.entity.ChannelInfoEntity
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.toVideoInfoEntity
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.tvapp.ui.details.MovieDetailsInfoBlockPresenter
import co.cytero.tvapp.ui.details.MovieInfo
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The details page of a movie or series (extras "channel", "itemType", "item"): the info block
 * with the loaded details, play or resume, the trailer when the extras hold one, and watch later
 * for a movie.
 */
class DetailsActivity : FragmentActivity() {

    /**
     * Supplies the details, extras and episode lists; it is injected in onCreate before its first
     * use.
     */
    @Inject
    lateinit var dataRepository: IDataRepository

    @Inject
    lateinit var cacheRepository: ICacheRepository

    @Inject
    lateinit var historyProgressRepository: IHistoryProgressRepository

    @Inject
    lateinit var watchLaterSource: WatchLaterSource

    @Inject
    lateinit var permissionsProvider: PermissionsProvider

    @Inject
    lateinit var schedulers: SchedulersSet

    /**
     * Holds every subscription made here, including the one started from play, so that onDestroy
     * can cancel them together.
     */
    private val disposables = CompositeDisposable()
    /**
     * Holds the first extra flagged as a trailer. It stays null until the extras load, or when
     * none exists, and while it is null the trailer button does nothing.
     */
    private var trailer: VideoItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run before any @Inject field below is read.
        CyteroApplication.getInstance().appComponent.inject(this)
        // The casts require both extras; a missing extra, or one of another type, throws here.
        val channel = intent.getSerializableExtra("channel") as Channel
        val video = intent.getSerializableExtra("item") as VideoItem
        val isSeries = intent.getStringExtra("itemType") == VideoItem.TYPE_SERIES

        val presenter = MovieDetailsInfoBlockPresenter()
        // Row 0 starts with the intent's item and false as the trailer flag, because no trailer is
        // known yet.
        val rows = ArrayObjectAdapter(presenter).apply { add(MovieInfo(video, true, false)) }
        // Reuses a RowsSupportFragment already in the content area, or else adds one with
        // commitNow, so the adapter can be set on the next line.
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content) as? RowsSupportFragment
            ?: RowsSupportFragment().also { supportFragmentManager.beginTransaction().replace(android.R.id.content, it).commitNow() }
        fragment.adapter = rows
        // The info block reports its video as the row, so the listener takes any row.
        fragment.onItemViewClickedListener = BaseOnItemViewClickedListener<Any> { _, button, _, _ ->
            when ((button as View).id) {
                R.id.btnPlay -> play(channel, video, isSeries)
                R.id.btnTrailer -> trailer?.let { startPlayer(channel, it, true) }
            }
        }

        // The row's item lacks the details (genre, year, rating, director, cast): they are loaded.
        var shown = video
        // Series and movies use different loads; on failure the row keeps the intent's item,
        // because the error callback does nothing.
        val details = if (isSeries) dataRepository.getSeries(video.uid) else dataRepository.getMovie(video.uid)
        disposables.add(details.subscribeOn(schedulers.io).observeOn(schedulers.main).subscribe({
            // Remembered so that a later extras result rebuilds the row from the details rather
            // than from the bare intent item.
            shown = it
            rows.replace(0, MovieInfo(it, true, trailer != null))
        }, {}))
        val extras = if (isSeries) dataRepository.getSeriesExtras(video.uid) else dataRepository.getMovieExtras(video.uid)
        // A failed extras load counts as an empty list, so no trailer is offered.
        disposables.add(extras.onErrorReturnItem(emptyList()).observeOn(schedulers.main).subscribe { all ->
            trailer = all.firstOrNull { it.isTrailer }
            // Both results rewrite row 0. For example, if the extras arrive after the details,
            // shown already holds the details and only the trailer flag changes.
            rows.replace(0, MovieInfo(shown, true, trailer != null))
        })

        // Watch later is wired up only for movies.
        if (video.isMovie) {
            disposables.add(presenter.watchLaterClicked.subscribe {
                // Toggles: a saved item is removed and any other item is saved.
                if (watchLaterSource.isSaved(it.uid)) watchLaterSource.remove(it) else watchLaterSource.save(it)
            })
            // Merges two independent flags into one stream: visibility from permissions and active
            // state from the list. distinctUntilChanged drops a repeated flag, and each flag
            // reaches row 0 as a change payload rather than as a new item.
            disposables.add(Observable.merge(
                permissionsProvider.isWatchLaterEnabled().map {
                    if (it) MovieDetailsInfoBlockPresenter.WATCH_LATER_VISIBLE else MovieDetailsInfoBlockPresenter.WATCH_LATER_INVISIBLE
                },
                watchLaterSource.isInWatchLater(PlayingVideoEntity.Movie(
                    video.toVideoInfoEntity(), ChannelInfoEntity(ChannelId(channel.channelId), channel.title, channel.adsConfig)
                )).map {
                    if (it) MovieDetailsInfoBlockPresenter.WATCH_LATER_ACTIVE else MovieDetailsInfoBlockPresenter.WATCH_LATER_NOT_ACTIVE
                }
            ).distinctUntilChanged().observeOn(schedulers.main).subscribe({ rows.notifyItemRangeChanged(0, 1, it) }, {}))
        }
    }

    override fun onDestroy() {
        // Cancels pending loads so that no callback touches the row after the activity is gone.
        disposables.clear()
        super.onDestroy()
    }

    /** A movie plays itself; a series resumes the episode of its saved progress, else its first. */
    private fun play(channel: Channel, video: VideoItem, isSeries: Boolean) {
        if (!isSeries) return startPlayer(channel, video, false)
        // The cast gives null when no progress is saved or the progress is not series progress;
        // then the first episode of the flattened seasons plays.
        val progress = historyProgressRepository.getProgressState(video) as? SeriesProgressState
        // Seasons are flattened in order; lastOrNull takes the last episode whose uid matches the
        // progress. An empty list starts nothing.
        disposables.add(dataRepository.getSeriesEpisodes(video.uid).observeOn(schedulers.main).subscribe({ seasons ->
            val episodes = seasons.flatten()
            (episodes.lastOrNull { progress != null && it.uid == progress.id } ?: episodes.firstOrNull())
                ?.let { startPlayer(channel, it, false) }
        }, {}))
    }

    /** The player receives ids, so the item and channel are cached first (as MainActivity does). */
    private fun startPlayer(channel: Channel, video: VideoItem, single: Boolean) {
        cacheRepository.putItem(video)
        cacheRepository.putItem(channel)
        val intent = Intent(this, VideoExampleActivity::class.java)
        // isVideo is set for a trailer, a standalone video or a dynamic channel; without it and
        // without seriesUid, the player plays the channel from this item.
        if (single || video.isVideo || channel.isDynamic) intent.putExtra("isVideo", true)
        // An episode also passes its series uid, so the player loads the series before playing.
        if (video.isEpisode) intent.putExtra("seriesUid", video.seriesUid)
        intent.putExtra("videoUid", video.uid)
        intent.putExtra("channelId", channel.channelId)
        intent.putExtra("thumbnail", video.thumbnail)
        startActivity(intent)
    }
}
