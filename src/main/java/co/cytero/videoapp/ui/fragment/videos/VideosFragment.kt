package co.cytero.videoapp.ui.fragment.videos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.video.ShareUrlProvider
import co.cytero.extenstions.find
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.ui.fragment.BaseActionBarFragment
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextMenuShareUrl
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextVideoItem
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState
import co.cytero.videoapp.util.ShareUrlHelper
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The legacy player's screen (playback v2 off): the video that MainActivity's PlaybackManager
 * plays, under the action bar, whose info, share and watch-later buttons VideosScreenController
 * handles.
 */
class VideosFragment : BaseActionBarFragment() {

    @Inject lateinit var shareUrlProvider: ShareUrlProvider

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CyteroApplication.getInstance().appComponent.inject(this)
        VideosScreenController(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_videos, container, false).also { initViews(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.playbackManager?.setLocalPlayerView(view.find(R.id.player_view))
        watchLaterButton?.visibility = View.VISIBLE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        disposables.add(toolbarViewModel.watchLaterActive.subscribe { active ->
            watchLaterButton?.setImageResource(if (active) R.drawable.ic_watch_later_active else R.drawable.ic_watch_later)
        })
    }

    override fun onResume() {
        super.onResume()
        if (activity is MainActivity) {
            navigationViewModel.setState(NavigationState.VIDEOS)
        }
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /** Shares the link of [video] in the channel it plays from (the legacy player plays channels only). */
    fun shareVideo(video: VideoItem?) {
        val channel = DataProvider.getInstance().channel
        if (video == null || channel == null) return
        ShareUrlHelper.shareLink(requireContext(), ContextMenuShareUrl.Impl(shareUrlProvider).getShareUrl(ContextVideoItem(channel, video)), null)
    }
}
