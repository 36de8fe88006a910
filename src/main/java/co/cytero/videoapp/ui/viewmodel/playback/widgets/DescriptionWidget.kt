/*
 * Puts a video's description into a TextView added to a given parent, and takes it out when the
 * view model is disposed. The text is set once, at construction. A null description shows as empty
 * text.
 */
package co.cytero.videoapp.ui.viewmodel.playback.widgets

import android.view.ViewGroup
import android.widget.TextView

import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.inflate
import co.cytero.videoapp.R

import io.reactivex.disposables.Disposable

/** The video's description under the player in portrait, like TitleWidget. */
object DescriptionWidget {
    interface ViewModel : Disposable {
        class Impl(video: VideoInfoEntity, private val view: View) : BaseViewModel(), ViewModel {
            init {
                view.setDescription(video.description.orEmpty())
            }

            /**
             * Runs the base disposal first, then removes the view. This is the only path that
             * detaches it from the parent.
             */
            override fun dispose() {
                super.dispose()
                view.destroy()
            }
        }
    }

    interface View {
        fun setDescription(text: String)
        fun destroy()

        class Impl(private val parent: ViewGroup) : View {
            // Added to parent in init and removed in destroy, so the widget handles only this one
            // child.
            private val view = parent.inflate(R.layout.view_playback_widget_description) as TextView

            init {
                parent.addView(view)
            }

            override fun setDescription(text: String) {
                view.text = text
            }

            override fun destroy() {
                parent.removeView(view)
            }
        }
    }
}
