package co.cytero.core.data.entity.playback

/**
 * The chosen video quality: automatic, or a fixed height in pixels. Auto's resolution is 0, the
 * value under which Auto is stored.
 */
sealed class Quality(open val resolution: Int) {
    object Auto : Quality(0)

    data class Manual(override val resolution: Int) : Quality(resolution)
}
