/*
 * Shows loading and error state on a player view while the play URL for one EPG channel is
 * fetched. ViewModel.Impl asks the PlayUrlProvider once, caches the result and drives View from
 * it: the progress shows from construction until a result arrives or the model is disposed, and an
 * Error result puts a message in the error text. A BundlesRequired error stays hidden until
 * bundleNotPurchased emits.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.epg.PlayUrlProvider
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.videoapp.R

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object EpgUrlLoader {

    interface View {

        fun setLoadingVisibility(visible: Boolean)

        fun setErrorVisibility(visible: Boolean)

        fun setErrorText(@StringRes resId: Int)

        class Impl(view: android.view.View) : View {

            // Both widgets are looked up once, when Impl is built, and every later call reuses
            // them.
            private val progress = view.find<ProgressBar>(R.id.player_loading_progress)
            private val error = view.find<TextView>(R.id.player_error)

            override fun setLoadingVisibility(visible: Boolean) {
                progress.setVisibilityWithFade(visible)
            }

            override fun setErrorVisibility(visible: Boolean) {
                error.setVisibilityWithFade(visible)
            }

            override fun setErrorText(@StringRes resId: Int) {
                error.setText(resId)
            }
        }
    }

    interface ViewModel : Disposable, AddDisposable {

        val playUrlResult: Observable<PlayUrlProvider.PlayUrlResult>

        class Impl(
            view: View,
            playUrlProvider: PlayUrlProvider,
            schedulers: SchedulersSet,
            bundleNotPurchased: Observable<Unit>,
            channelId: EpgChannelId
        ) : BaseViewModel(), ViewModel {

            // Cached so the subscriptions below and outside subscribers don't each ask the
            // provider for a URL, and an outside subscriber still gets the answer when it comes
            // before or while it subscribes.
            override val playUrlResult =
                playUrlProvider
                    .providePlayUrl(channelId)
                    .toObservable()
                    .cache()

            // Starting state: progress shown and error hidden, until a result or disposal changes
            // them.
            init {
                view.setLoadingVisibility(true)
                view.setErrorVisibility(false)

                // Disposal also hides the progress, so it stops even if no result ever came.
                this += Observables.doOnDispose { view.setLoadingVisibility(false) }

                // Any result, success or error, ends loading; the view is only touched on the main
                // scheduler.
                this += playUrlResult
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { view.setLoadingVisibility(false) }

                // A missing bundle is only reported once the purchase is known to be absent
                this += playUrlResult
                    .ofType(PlayUrlProvider.PlayUrlResult.Error::class.java)
                    .switchMap {
                        // Each bundleNotPurchased emission re-emits this same error object, and
                        // distinctUntilChanged below drops the repeats, so the message is set
                        // once.
                        if (it is PlayUrlProvider.PlayUrlResult.Error.BundlesRequired)
                            bundleNotPurchased.map { _ -> it }
                        else
                            Observable.just(it)
                    }
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)
                    .subscribeNoErrors {
                        // Only BundlesRequired gets its own message; every other Error shows the
                        // generic playback failure text.
                        view.setErrorText(
                            if (it is PlayUrlProvider.PlayUrlResult.Error.BundlesRequired) R.string.bundle_required
                            else R.string.epg_playback_failed
                        )
                        view.setErrorVisibility(true)
                    }
            }
        }
    }
}
