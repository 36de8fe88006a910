package co.cytero.core.util

import android.content.res.Configuration

/** The screen's configuration as the playback view models read it. */
data class ScreenConfiguration(val orientation: Orientation) {

    enum class Orientation { Portrait, Landscape }

    companion object {
        fun from(configuration: Configuration) = ScreenConfiguration(
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) Orientation.Landscape else Orientation.Portrait
        )
    }
}
