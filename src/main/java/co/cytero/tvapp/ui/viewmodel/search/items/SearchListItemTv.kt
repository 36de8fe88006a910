/*
 * A TV search result entry whose view enlarges while it has focus and shows the item's title. The
 * view model fills in the title on each bind and can pull focus to the entry on its first bind
 * only.
 */
package co.cytero.tvapp.ui.viewmodel.search.items

import android.widget.TextView
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.search.SearchItem
import co.cytero.core.ui.viewmodel.search.items.SearchListItemBase
import co.cytero.extenstions.animateScale
import co.cytero.extenstions.find
import co.cytero.videoapp.R
import io.reactivex.Observable

object SearchListItemTv {

    interface View : SearchListItemBase.View {

        fun setTitle(title: String)
        fun requestFocus()

        class Impl(view: android.view.View) : SearchListItemBase.View.Impl(view), View {

            private companion object {
                /**
                 * Scale 1.0 restores normal size, and 1.15 enlarges the focused entry by 15% on
                 * each axis.
                 */
                private const val SCALE_DOWN_ANIM = 1.0f
                private const val SCALE_UP_ANIM = 1.15f
            }

            private val titleView = view.find<TextView>(R.id.title)

            init {
                // This listener is installed once, when the view is constructed, so every later
                // focus gain or loss on the root view animates without any further setup.
                view.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        v.animateScale(scaleX = SCALE_UP_ANIM, scaleY = SCALE_UP_ANIM, scaleZ = SCALE_UP_ANIM)
                    } else {
                        v.animateScale(scaleX = SCALE_DOWN_ANIM, scaleY = SCALE_DOWN_ANIM, scaleZ = SCALE_DOWN_ANIM)
                    }
                }
            }

            override fun setTitle(title: String) {
                titleView.text = title
            }

            override fun requestFocus() {
                view.requestFocus()
            }
        }
    }

    interface ViewModel<T : SearchItem> : SearchListItemBase.ViewModel<T, View> {

        class Impl<T : SearchItem>(
            searchItem: T,
            schedulers: SchedulersSet,
            focusItemOnBind: Boolean
        ) : SearchListItemBase.ViewModel.Impl<T, View>(searchItem, Observable.just(false), schedulers), ViewModel<T> {

            /**
             * The flag is cleared on the first bind, so later bind calls on the same view model
             * set the title but do not take focus again.
             */
            private var focusItemOnBindOneTime = focusItemOnBind

            override fun bind(view: View, onItemClick: (T) -> Unit) {
                // The base bind runs first, then the TV-specific title and focus steps.
                super.bind(view, onItemClick)
                view.setTitle(searchItem.title)
                if (focusItemOnBindOneTime) {
                    focusItemOnBindOneTime = false
                    view.requestFocus()
                }
            }
        }
    }
}
