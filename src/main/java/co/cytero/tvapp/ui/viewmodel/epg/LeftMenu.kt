/*
 * Drives the headers panel of a leanback BrowseSupportFragment and ties it to back presses.
 * View.Impl forwards calls to the fragment, doing nothing when it is null, and turns its header
 * transition callbacks into a Transition stream. ViewModel.Impl shares that stream: headers that
 * finish hiding get disabled, visibility reports each finished transition, and a back press while
 * headers are shown finishes the activity. show() brings the headers back.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import androidx.leanback.app.BrowseSupportFragment

import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.FragmentHolder
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.subscribeNoErrors

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object LeftMenu {

    interface View {

        fun setHeadersBackPressedEnabled(isEnabled: Boolean)

        fun setHidden()

        fun setGone()

        fun startTransition(isHeadersVisible: Boolean)

        val transitionStatus: Observable<Transition>

        fun destroy()

        sealed class Transition {

            abstract val isHeadersVisible: Boolean

            data class Start(override val isHeadersVisible: Boolean) : Transition()
            data class End(override val isHeadersVisible: Boolean) : Transition()
        }

        class Impl(private val fragment: BrowseSupportFragment?) : View {

            /**
             * Each subscription installs its own listener on the fragment, replacing any earlier
             * one, and clears it on disposal, so consumers should share one subscription.
             */
            override val transitionStatus: Observable<Transition> =
                Observable.create<Transition> { emitter ->

                    val listener = object : BrowseSupportFragment.BrowseTransitionListener() {

                        override fun onHeadersTransitionStart(withHeaders: Boolean) {
                            emitter.onNext(Transition.Start(withHeaders))
                        }

                        override fun onHeadersTransitionStop(withHeaders: Boolean) {
                            emitter.onNext(Transition.End(withHeaders))
                        }
                    }

                    fragment?.setBrowseTransitionListener(listener)

                    emitter.setCancellable {
                        fragment?.setBrowseTransitionListener(null)
                    }
                }

            override fun setHidden() {
                // HEADERS_HIDDEN keeps headers collapsed but able to open again, unlike setGone's
                // HEADERS_DISABLED.
                fragment?.setHeadersState(BrowseSupportFragment.HEADERS_HIDDEN)
            }

            override fun setGone() {
                fragment?.setHeadersState(BrowseSupportFragment.HEADERS_DISABLED)
            }

            override fun startTransition(isHeadersVisible: Boolean) {
                fragment?.startHeadersTransition(isHeadersVisible)
            }

            override fun setHeadersBackPressedEnabled(isEnabled: Boolean) {
                fragment?.isHeadersTransitionOnBackEnabled = isEnabled
            }

            /**
             * Leaves the fragment with back-press header transitions on, since the model turns
             * them off when headers hide.
             */
            override fun destroy() {
                setHeadersBackPressedEnabled(true)
            }
        }
    }

    interface ViewModel : Disposable {

        val visibility: Observable<Visibility>

        fun show()

        enum class Visibility {
            Visible,
            Gone
        }

        class Impl(
            private val view: View,
            fragmentHolder: FragmentHolder
        ) : BaseViewModel(), ViewModel {

            /**
             * One shared subscription serves the subscribers below and visibility, so the fragment
             * holds a single listener.
             */
            private val headersTransition =
                view.transitionStatus.share()

            override val visibility: Observable<Visibility> =
                headersTransition
                    .ofType(View.Transition.End::class.java)
                    .map {
                        if (it.isHeadersVisible) Visibility.Visible else Visibility.Gone
                    }

            init {
                this += Observables.doOnDispose { view.destroy() }

                // Once headers finish hiding they are disabled and back no longer reopens them.
                this += headersTransition
                    .filterTrue { it is View.Transition.End && !it.isHeadersVisible }
                    .subscribeNoErrors {
                        view.setGone()
                        view.setHeadersBackPressedEnabled(false)
                    }

                // Back presses are only listened to while the headers are shown
                this += headersTransition
                    .map { it is View.Transition.End && it.isHeadersVisible }
                    .startWith(true)
                    .switchMap {
                        // startWith(true) treats headers as shown before any transition; a Start
                        // maps to false, so back is ignored mid-transition, e.g. Start(true) gives
                        // false, then End(true) gives true.
                        when (it) {
                            true -> fragmentHolder.onBackPressed
                            false -> Observable.never()
                        }
                    }
                    .subscribeNoErrors { fragmentHolder.activity?.finish() }
            }

            /**
             * startHeadersTransition is not allowed while headers are disabled, so the state is
             * set to hidden first.
             */
            override fun show() {
                view.setHidden()
                view.startTransition(true)
                view.setHeadersBackPressedEnabled(true)
            }
        }
    }
}
