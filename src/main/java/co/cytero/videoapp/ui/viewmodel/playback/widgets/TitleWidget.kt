/*
 * Shows the video's title in a text view that is added to a parent and filled once at
 * construction. Disposing the view model removes the text view again.
 */
package co.cytero.videoapp.ui.viewmodel.playback.widgets

import android.view.ViewGroup
import android.widget.TextView

import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.inflate
import co.cytero.videoapp.R

import io.reactivex.disposables.Disposable

object TitleWidget {
    interface ViewModel : Disposable {
        /**
         * The title is taken from the entity once and is not updated afterwards.
         */
        class Impl(video: VideoInfoEntity, private val view: View) : BaseViewModel(), ViewModel {
            init {
                view.setTitle(video.title)
            }

            /**
             * Base disposal runs first, and then the inflated text view is detached from its
             * parent.
             */
            override fun dispose() {
                super.dispose()
                view.destroy()
            }
        }
    }

    interface View {
        fun setTitle(text: String)
        fun destroy()

        /**
         * Inflates the title layout as a TextView and adds it to parent right away.
         */
        class Impl(private val parent: ViewGroup) : View {
            private val view =
                parent.inflate(R.layout.view_playback_widget_title) as TextView

            init {
                parent.addView(view)
            }

            override fun setTitle(text: String) {
                view.text = text
            }

            override fun destroy() {
                parent.removeView(view)
            }
        }
    }
}
