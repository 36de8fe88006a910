package co.cytero.tvapp.ui.liveevent

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * The page of a live event that has not started (T7), given the ids of its channel and video;
 * its content comes with the TV live-event issue. For now the page is empty.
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
}
