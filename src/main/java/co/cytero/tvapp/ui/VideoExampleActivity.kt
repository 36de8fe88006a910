/*
 * Plays one video on the injected playback controllers and shows playback errors. onCreate
 * rebuilds the channel and video from the cache, using the ids in the intent, and attaches the
 * local player to the view. It then starts the queue in one of three ways. For an episode it first
 * loads the series' episodes to build a PlayNextEpisodeState. For a single video it queues just
 * that video. Otherwise it plays the channel starting at the video. Stopping the screen pauses
 * playback; destroying it stops the queue and detaches the player.
 */
package co.cytero.tvapp.ui

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.common.data.LoadUrlException
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.ChannelId
import co.cytero.core.data.entity.ChannelInfoEntity
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.SeriesId
import co.cytero.core.data.entity.SeriesInfoEntity
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.entity.toVideoInfoEntity
import co.cytero.core.data.playback.LocalPlaybackController
import co.cytero.core.data.playback.PlaybackController
import co.cytero.core.data.playback.PlaybackQueueController
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.ui.viewmodel.bundles.ContentMetadata
import co.cytero.extenstions.setVisible
import co.cytero.tvapp.ui.activity.BundlesActivity
import co.cytero.tvapp.ui.playback.IVideoQueueHandler
import co.cytero.tvapp.ui.playback.PlayNextEpisodeState
import co.cytero.tvapp.ui.playback.PlayNextState
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import com.google.android.exoplayer2.ui.PlayerView
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The TV player (extras "isVideo", "seriesUid", "videoUid", "channelId", "thumbnail"): the cached
 * video alone, an episode followed by the next ones of its series, or the channel's videos from
 * the cached one on, through the playback queue on ExoPlayer's view.
 */
class VideoExampleActivity : FragmentActivity(), IVideoQueueHandler {

    @Inject
    lateinit var cacheRepository: ICacheRepository

    @Inject
    lateinit var dataRepository: IDataRepository

    @Inject
    lateinit var queue: PlaybackQueueController

    @Inject
    lateinit var localPlayback: LocalPlaybackController

    @Inject
    lateinit var schedulers: SchedulersSet

    private val disposables = CompositeDisposable()
    /**
     * Set in onCreate from the cached channel; initRequired reuses it through channelInfo for
     * every episode it queues.
     */
    private lateinit var channel: Channel
    private lateinit var channelInfo: ChannelInfoEntity
    /**
     * Set only for episodes; for videos and channels it stays null, so their Ended state does
     * nothing here.
     */
    private var playNextState: PlayNextState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tv_activity_video)
        CyteroApplication.getInstance().appComponent.inject(this)
        // Both lookups require the extras and the cached objects, which
        // DetailsActivity.startPlayer puts in the cache before starting this screen; a miss
        // throws.
        channel = cacheRepository.getChannelByUid(intent.getStringExtra("channelId")!!)!!
        channelInfo = ChannelInfoEntity(ChannelId(channel.channelId), channel.title, channel.adsConfig)
        val video = cacheRepository.getItemByUid(intent.getStringExtra("videoUid")!!)!!
        val seriesUid = intent.getStringExtra("seriesUid")

        val error = findViewById<TextView>(R.id.player_error)
        // The view only renders the player that the local playback controller holds; onDestroy
        // detaches it again.
        findViewById<PlayerView>(R.id.player).player = localPlayback.player.player
        localPlayback.setPlayerEnable()
        disposables.add(queue.state.observeOn(schedulers.main).subscribe { state ->
            error.setVisible(state is PlaybackQueueController.State.Error)
            if (state is PlaybackQueueController.State.Error) showError(error, state.error, video)
        })
        // At the end of an episode the next one of its series is played.
        disposables.add(localPlayback.state.distinctUntilChanged().filter { it == PlaybackController.State.Ended }
            .observeOn(schedulers.main).subscribe { playNextState?.playNext() })

        when {
            // The episode list loads before playback so that the play-next state knows what
            // follows; on failure the episode still plays, with no next one.
            seriesUid != null -> disposables.add(dataRepository.getSeriesEpisodes(seriesUid).observeOn(schedulers.main)
                .subscribe({ seasons ->
                    playNextState = PlayNextEpisodeState(this, video, seasons, video)
                    initRequired(video)
                }, { initRequired(video) }))
            // A lone video becomes a one-item queue that starts at index 0.
            intent.getBooleanExtra("isVideo", false) ->
                queue.playVideos(listOf(PlayingVideoEntity.Video(video.toVideoInfoEntity(), channelInfo)), 0)
            else -> queue.playChannel(channelInfo, VideoId(video.uid))
        }
    }

    /**
     * Queues only this episode, at index 0, with the activity's channel; a missing series uid or
     * title becomes an empty string.
     */
    override fun initRequired(next: VideoItem) {
        val series = SeriesInfoEntity(SeriesId(next.seriesUid.orEmpty()), next.seriesData?.title.orEmpty(), next.seriesData?.description)
        queue.playVideos(listOf(PlayingVideoEntity.Episode(next.toVideoInfoEntity(), series, channelInfo)), 0)
    }

    /**
     * The screen closes once the queue reports that it is done.
     */
    override fun onQueueCompleted() = finish()

    /** A video that needs a bundle leads to the bundles screen; other errors show their text. */
    private fun showError(text: TextView, error: Throwable, video: VideoItem) {
        // A bundle error both sets the bundle text and opens the bundles screen for a result; an
        // episode passes its series title, and any other video its own title.
        if (error is LoadUrlException.PaymentRequired.Bundle) {
            text.setText(R.string.bundle_required)
            val title = if (video.isEpisode) video.seriesData?.title else video.title
            BundlesActivity.show(this, BundleArgs(error.bundleIds, error.recommendedBundleId, error.productIds, error.videoId, ContentMetadata(title)))
        } else {
            text.text = error.message ?: getString(R.string.epg_playback_failed)
        }
    }

    override fun onStop() {
        // Pausing on stop keeps playback from running behind another screen; the queue itself is
        // stopped only in onDestroy.
        localPlayback.pause()
        super.onStop()
    }

    override fun onDestroy() {
        disposables.clear()
        // Stopping the queue and clearing the view's player end playback together with the screen.
        queue.stopAllVideos()
        findViewById<PlayerView>(R.id.player).player = null
        super.onDestroy()
    }
}
