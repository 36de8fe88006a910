package co.cytero.videoapp.ui.fragment.videos

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import co.cytero.common.utils.Prefs
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.video.ShareUrlProvider
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.chat.ChatApiFactory
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.ui.chat.ChatFragment
import co.cytero.videoapp.ui.fragment.BaseActionBarFragment
import co.cytero.videoapp.ui.fragment.moments.AddMomentFragment
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextMenuShareUrl
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextVideoItem
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState
import co.cytero.videoapp.util.AppSettings
import co.cytero.videoapp.util.ShareUrlHelper
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The legacy player's screen (playback v2 off): the video that MainActivity's PlaybackManager
 * plays, under the action bar, whose info, share and watch-later buttons VideosScreenController
 * handles; a live event's chat panel under it, and the add-moment button while moments are on.
 */
class VideosFragment : BaseActionBarFragment() {

    @Inject lateinit var shareUrlProvider: ShareUrlProvider

    private val disposables = CompositeDisposable()
    private lateinit var addMomentButton: View

    /** The button follows the moments setting (the settings dialog's comments switch). */
    private val momentsSetting = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
        addMomentButton.setVisible(AppSettings.isMomentsEnabled())
    }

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
        addMomentButton = view.find(R.id.btn_add_moment)
        addMomentButton.setOnClickListener { addMoment() }
        addMomentButton.setVisible(AppSettings.isMomentsEnabled())
        Prefs.defaultPrefs().registerOnSharedPreferenceChangeListener(momentsSetting)
        showChat(DataProvider.getInstance().currentVideo)
    }

    /** The chat panel of [video]: a live event's chat, none for other videos. */
    fun showChat(video: VideoItem?) {
        val channel = video?.takeIf { it.isLiveEvent }?.let(ChatApiFactory::createChannel)
        requireView().find<View>(R.id.chat_container).setVisible(channel != null)
        val shown = childFragmentManager.findFragmentById(R.id.chat_container)
        if (shown?.tag == channel) return
        childFragmentManager.beginTransaction().apply {
            shown?.let { remove(it) }
            channel?.let { add(R.id.chat_container, ChatFragment.newInstance(it), it) }
        }.commit()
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
        Prefs.defaultPrefs().unregisterOnSharedPreferenceChangeListener(momentsSetting)
        super.onDestroyView()
    }

    /**
     * Opens the moment dialog over the player at the player's position (in seconds, as moments
     * keep it); the bar takes ADD_MOMENT while it shows.
     */
    private fun addMoment() {
        val video = DataProvider.getInstance().currentVideo ?: return
        val position = (activity as MainActivity).playbackManager.currentPosition / 1000
        val moment = AddMomentFragment.newInstance(video.uid, video.title.orEmpty(), position, null)
        moment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) navigationViewModel.setState(NavigationState.VIDEOS)
        })
        moment.show(childFragmentManager, ADD_MOMENT)
        navigationViewModel.setState(NavigationState.ADD_MOMENT)
    }

    /** Shares the link of [video] in the channel it plays from (the legacy player plays channels only). */
    fun shareVideo(video: VideoItem?) {
        val channel = DataProvider.getInstance().channel
        if (video == null || channel == null) return
        ShareUrlHelper.shareLink(requireContext(), ContextMenuShareUrl.Impl(shareUrlProvider).getShareUrl(ContextVideoItem(channel, video)), null)
    }

    private companion object {
        const val ADD_MOMENT = "add_moment"
    }
}
