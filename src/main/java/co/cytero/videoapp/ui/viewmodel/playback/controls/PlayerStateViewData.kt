package co.cytero.videoapp.ui.viewmodel.playback.controls

/** The player's state as the controls show it. */
enum class PlayerStateViewData {
    Idle,
    Buffering,
    Playing,
    Pausing
}
