package co.cytero.tvapp.ui.liveevent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.cytero.tvapp.ui.MainActivity
import co.cytero.videoapp.R

/**
 * The page of a live event that has not started, given the ids of its channel and video,
 * which MainActivity caches before it shows the page. Watch plays the event through
 * MainActivity.onLiveEventSelected once it is live.
 */
class LiveEventInactiveFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(channelId: String, videoUid: String) = LiveEventInactiveFragment().apply {
            arguments = Bundle().apply {
                putString("channelId", channelId)
                putString("videoUid", videoUid)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tv_fragment_live_event, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val main = requireActivity() as MainActivity
        val channel = main.mCacheRepository.getChannelByUid(requireArguments().getString("channelId")!!)!!
        val video = main.mCacheRepository.getItemByUid(requireArguments().getString("videoUid")!!)!!
        view.findViewById<TextView>(R.id.live_event_title).text = video.title
        view.findViewById<TextView>(R.id.live_event_description).text = video.description
        view.findViewById<View>(R.id.live_event_watch).apply {
            setOnClickListener { main.onLiveEventSelected(channel, video) }
            requestFocus()
        }
    }
}
