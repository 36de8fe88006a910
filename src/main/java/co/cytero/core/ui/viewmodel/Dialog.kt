package co.cytero.core.ui.viewmodel

import co.cytero.core.util.ActivityHolder

/** Dialogs of the playback screen, shown over the screen's activity. */
object Dialog {

    interface Factory {
        class Impl(private val activityHolder: ActivityHolder) : Factory
    }
}
