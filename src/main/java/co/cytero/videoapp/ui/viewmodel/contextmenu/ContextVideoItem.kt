package co.cytero.videoapp.ui.viewmodel.contextmenu

import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem

/** The video a context menu is opened for, with the channel or playlist it was shown in. */
class ContextVideoItem(val group: VideoGroup, val videoItem: VideoItem) {
    val isSeries: Boolean
        get() = videoItem.isSeries
}
