package co.cytero.core.api.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** An image to show for an item, at a given width. */
sealed class Thumbnail : Parcelable {

    abstract fun getUrl(width: Int): String?

    /** One url whatever the width. */
    @Parcelize
    data class Fixed(val url: String?) : Thumbnail() {
        override fun getUrl(width: Int): String? = url
    }

    /** The size of the backend's thumbnails that fits the width. */
    @Parcelize
    data class Sized(val thumbnails: Thumbnails) : Thumbnail() {
        override fun getUrl(width: Int): String? = thumbnails.get(width)
    }
}
