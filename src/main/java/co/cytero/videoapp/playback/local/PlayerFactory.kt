package co.cytero.videoapp.playback.local

import android.content.Context

/** Makes the legacy local player, restoring its saved state. */
object PlayerFactory {
    @JvmStatic
    fun createPlayer(context: Context, state: CyteroLocalPlayer.SavedState?): CyteroLocalPlayer =
        CyteroLocalPlayer(context.applicationContext, state)
}
