package co.cytero.tvapp.ui

import androidx.fragment.app.FragmentActivity

/**
 * The TV player (extras "isVideo", "seriesUid", "videoUid", "channelId", "thumbnail"). Playback
 * (T6) comes with the TV player issue; for now the page is empty.
 */
class VideoExampleActivity : FragmentActivity()
