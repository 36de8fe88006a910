/*
 * Acts as EpgPresenter's passive view. onViewCreated finds the views, decodes the category from
 * the JSON arguments, builds the presenter with the activity's ToolbarViewModel, router and an
 * EpgRefresher, and then calls onAttached. Lifecycle calls pass through in pairs: onStart and
 * onStop become onShown and onHide, and view creation and destruction become onAttached and
 * onDetached. Configuration changes and purchase results are forwarded as well. The presenter
 * calls the View methods back to show progress, errors, the thumbnail, the time and the guide
 * rows, and to size the player for the orientation.
 */
package co.cytero.videoapp.ui.fragment.epg

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.Category
import co.cytero.core.api.model.LiveChannel
import co.cytero.core.data.network.NetworkFactory
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.adapter.epg.channels.EpgModel
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel
import co.cytero.videoapp.viewmodels.ToolbarViewModel
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ui.PlayerView

/**
 * The phone's EPG page, shown with the tag "epg_fragment_tag" in R.id.fragment_container: the
 * live player over the guide of one EPG category (its groups and channels with the programme on
 * now). EpgPresenter drives it; a click on a channel plays it.
 */
class EpgFragment : Fragment(), EpgPresenter.View {

    /**
     * It is set only in onViewCreated, and reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: EpgPresenter
        private set

    private lateinit var root: ViewGroup
    private lateinit var videoContainer: View
    private lateinit var player: PlayerView
    private lateinit var thumbnail: ImageView
    private lateinit var videoProgress: View
    private lateinit var progress: View
    private lateinit var error: TextView
    private lateinit var info: TextView
    private lateinit var time: TextView
    private lateinit var list: RecyclerView
    /**
     * The adapter belongs to the fragment, not to the view, so it survives a new view and is
     * attached to the new list.
     */
    private val adapter = GuideAdapter()

    /** The details tell when they cover the guide; the guide has no overlay of its own to change. */
    @Suppress("UNUSED_PARAMETER")
    fun handleOverlayVisibility(visible: Boolean) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_epg, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        root = view as ViewGroup
        videoContainer = view.findViewById(R.id.epg_video_container)
        player = view.findViewById(R.id.epg_player)
        thumbnail = view.findViewById(R.id.epg_thumbnail)
        videoProgress = view.findViewById(R.id.epg_video_progress)
        progress = view.findViewById(R.id.epg_progress)
        error = view.findViewById(R.id.epg_error)
        info = view.findViewById(R.id.epg_info)
        time = view.findViewById(R.id.epg_time)
        list = view.findViewById(R.id.epg_list)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        player.setOnClickListener { presenter.onCLickChangeFullscreenDisplayState() }
        info.setOnClickListener { presenter.onCLickInfoBtn() }

        val args = requireArguments()
        // The category is decoded with the same Gson instance that newInstance used to encode it.
        val category = NetworkFactory.gson().fromJson(args.getString(ARG_CATEGORY), Category::class.java)
        presenter = EpgPresenter(this, category, args.getString(ARG_CHANNEL_ID),
            ViewModelProvider(requireActivity()).get(ToolbarViewModel::class.java))
        // The router is null when the host is not MainActivity.
        presenter.router = (activity as? MainActivity)?.router
        presenter.epgRefresher = EpgRefresher()
        // onAttached comes after router and epgRefresher are assigned, so both are set before the
        // presenter starts.
        presenter.onAttached()
    }

    override fun onStart() {
        super.onStart()
        presenter.onShown()
    }

    override fun onStop() {
        // The presenter is told before the fragment stops, which mirrors onStart, where it is told
        // after.
        presenter.onHide()
        super.onStop()
    }

    override fun onDestroyView() {
        // The presenter is detached while the views still exist, before super tears them down.
        presenter.onDetached()
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        presenter.onConfigurationChanged(newConfig)
    }

    /** The subscriptions screen of a paid channel (1097) tells whether a bundle was bought. */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code is ignored. RESULT_OK counts as bought, and any other result,
        // including a cancel, counts as not bought.
        if (requestCode == MainActivity.REQUEST_EPG_BUNDLES) presenter.notifyBundlesPurchaseResult(resultCode == Activity.RESULT_OK)
    }

    // EpgPresenter.View

    override fun restartChannelsVideo(channel: LiveChannel) {
        showThumbnail()
        // When there are no thumbnails or no URL, the thumbnail is shown with whatever image it
        // last held.
        channel.thumbnails?.get()?.let { Glide.with(thumbnail).load(it).into(thumbnail) }
    }

    override fun showLoadingVideoProgress() = videoProgress.setVisible(true)

    override fun hideLoadingVideoProgress() = videoProgress.setVisible(false)

    override fun showLoadingProgress() = progress.setVisible(true)

    override fun hideLoadingProgress() = progress.setVisible(false)

    override fun refreshData(model: EpgModel) {
        adapter.items = model.items
        // The whole list is redrawn because the new model can change any row.
        adapter.notifyDataSetChanged()
    }

    override fun refreshCurrentTime(timeString: String) {
        time.text = timeString
    }

    /** The action bar follows the orientation (EPG_PORTRAIT or EPG_LANDSCAPE). */
    override fun refreshNavigationModel(portraitMode: Boolean) = ViewModelProvider(requireActivity()).get(NavigationViewModel::class.java)
        .setState(if (portraitMode) NavigationState.EPG_PORTRAIT else NavigationState.EPG_LANDSCAPE)

    /** The rows show the programme on now, so they are drawn anew. */
    override fun refreshTimes() = adapter.notifyDataSetChanged()

    /**
     * This is the application's context, which outlives the fragment.
     */
    override fun getApplicationContext(): Context = requireContext().applicationContext

    override fun refreshVideoSurfaceVisibility(visibility: Int) {
        videoContainer.visibility = visibility
    }

    /** Portrait shows the player above the guide; landscape gives it the whole screen. */
    override fun refreshVideoSurfaceContainer(portraitMode: Boolean) {
        videoContainer.layoutParams = videoContainer.layoutParams.apply {
            // Assigning layoutParams again, instead of only changing height, asks the container
            // for a new layout.
            height = if (portraitMode) resources.getDimensionPixelSize(R.dimen.epg_player_height) else ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun displayPortraitViews(portraitMode: Boolean) {
        // Landscape hides the clock and the guide, so only the player is left.
        time.setVisible(portraitMode)
        list.setVisible(portraitMode)
    }

    override fun scrollToPosition(position: Int) = list.scrollToPosition(position)

    override fun clearError() = error.setVisible(false)

    override fun showThumbnail() = thumbnail.setVisible(true)

    override fun hideThumbnail() = thumbnail.setVisible(false)

    /**
     * The tick is not used here; the clock arrives through refreshCurrentTime.
     */
    override fun timeChangedEverySecond(currentTime: Long) {}

    override fun showError(errorText: Int) {
        error.setText(errorText)
        error.setVisible(true)
    }

    override fun refreshFullscreenInfo(entry: LiveChannel.IntervalEntry, fullscreenInfoState: EpgPresenter.FullscreenInfoState) {
        info.text = entry.title
        // Only GONE and HIDDEN hide the info; every other state shows the programme title.
        info.setVisible(fullscreenInfoState != EpgPresenter.FullscreenInfoState.GONE && fullscreenInfoState != EpgPresenter.FullscreenInfoState.HIDDEN)
    }

    override fun getCyteroPlayerView(): PlayerView = player

    /** Playback goes on in the background only when the app's setting allows it. */
    override fun isSkipRunningAudioService(): Boolean =
        (activity as? MainActivity)?.playbackBackgroundSettingsProvider?.isActive() != true

    override fun setKeepScreenOn(keepScreenOn: Boolean) {
        root.keepScreenOn = keepScreenOn
    }

    override fun getRoot(): ViewGroup = root

    /** The guide's rows: a group's label, then its channels with the programme on now. */
    private inner class GuideAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The rows are mixed: Category gives a group label and CategoryLiveChannel gives a
         * channel. Items of any other type bind nothing, so the reused row keeps its old text.
         */
        var items: List<Any> = emptyList()

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(24, 24, 24, 24)
                setTextColor(Color.WHITE)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = holder.itemView as TextView
            when (val item = items[position]) {
                is Category -> {
                    row.text = item.label
                    row.setTypeface(null, Typeface.BOLD)
                    // The click listener is cleared so that a reused row that once showed a
                    // channel is not clickable as a group label.
                    row.setOnClickListener(null)
                }
                is CategoryLiveChannel -> {
                    // The programme on now is looked up at bind time, and refreshTimes redraws the
                    // rows so this moves on.
                    val programme = entryAt(item.channel, System.currentTimeMillis())
                    // listOfNotNull drops a missing name or programme, giving "name · title" or
                    // just one of them.
                    row.text = listOfNotNull(item.channel.name, programme?.title).joinToString(" · ")
                    row.setTypeface(null, Typeface.NORMAL)
                    row.setOnClickListener {
                        // The position is read when the click happens, and a tap on the channel
                        // already selected does nothing.
                        val at = holder.bindingAdapterPosition
                        if (!presenter.isSamePositionSelected(at)) presenter.selectChannel(item, at)
                    }
                }
            }
        }
    }

    companion object {
        const val TAG = "epg_fragment_tag"
        private const val ARG_CATEGORY = "category"
        private const val ARG_CHANNEL_ID = "channelId"

        /** The guide of [category] (an EPG tab of the left menu), starting on [channelId] if given. */
        fun newInstance(category: Category, channelId: String?) = EpgFragment().apply {
            arguments = Bundle().apply {
                // onViewCreated decodes this JSON. A null channelId is stored as null.
                putString(ARG_CATEGORY, NetworkFactory.gson().toJson(category))
                putString(ARG_CHANNEL_ID, channelId)
            }
        }
    }
}
