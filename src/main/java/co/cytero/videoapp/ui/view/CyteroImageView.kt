package co.cytero.videoapp.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import co.cytero.core.api.model.Thumbnail
import com.bumptech.glide.Glide

/** An image view that shows an item's thumbnail at the size that fits its width. */
class CyteroImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    fun showThumbnail(thumbnail: Thumbnail?) {
        val url = thumbnail?.getUrl(if (width > 0) width else resources.displayMetrics.widthPixels)
        if (url == null) setImageDrawable(null) else Glide.with(this).load(url).into(this)
    }
}
