package co.cytero.videoapp.ui.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * The phone's playback screen, which the background playback notification opens.
 */
class PlaybackActivity : AppCompatActivity()
