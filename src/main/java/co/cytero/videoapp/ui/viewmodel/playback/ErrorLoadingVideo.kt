/*
 * Builds the screen shown when a queued video fails to load, and turns the load error into a
 * message, a retry button or a navigation request. ViewModel.Impl does all its wiring in init:
 * back presses from the system or the toolbar finish the current activity, retry clicks ask the
 * queue controller to retry the current video, and disposal calls view.destroy to detach the
 * layout. View.Impl inflates its layout at once but attaches it to the parent only in
 * showErrorMessage, so branches that only navigate never add it. FunnelProvider reads the funnel
 * from the consumer data.
 */
package co.cytero.videoapp.ui.viewmodel.playback

import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import co.cytero.common.data.LoadUrlException
import co.cytero.core.api.model.Funnel
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.playback.PlaybackQueueController
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.ui.viewmodel.bundles.ContentMetadata
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.find
import co.cytero.extenstions.inflate
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.data.DataProvider

import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

object ErrorLoadingVideo {

    interface ViewModel : Disposable, AddDisposable {

        class Impl(
            private val view: View,
            activityHolder: ActivityHolder,
            error: PlaybackQueueController.State.Error,
            private val entity: PlayingVideoEntity,
            queueController: PlaybackQueueController,
            private val funnelProvider: FunnelProvider,
            private val sessionTypeSource: SessionTypeSource
        ) : BaseViewModel(), ViewModel {

            /**
             * BehaviorSubject keeps the last value, so a navigation request emitted during init
             * still reaches a subscriber that attaches after construction.
             */
            override val onShowFunnelScreen: Subject<Unit> = BehaviorSubject.create()
            override val onShowLoginScreen: Subject<Unit> = BehaviorSubject.create()
            override val onShowBundlesScreen: Subject<BundleArgs> = BehaviorSubject.create()

            init {
                // Registered first, so disposing the view model removes the error layout from its
                // parent.
                plusAssign(Observables.doOnDispose { view.destroy() })
                // Either back source finishes the activity, and the subscription lives until the
                // view model is disposed.
                plusAssign(Observable.merge(activityHolder.systemBackPressed, view.onBackClicked).subscribeNoErrors(onBackPressed(activityHolder)))
                plusAssign(view.onRetryClicked.subscribeNoErrors(onRetry(queueController)))
                // Payment errors go to the handlers below. Geoblocked shows its message with retry
                // hidden, and Unplayable shows it with retry visible.
                when (val nestedError = error.error) {
                    is LoadUrlException.PaymentRequired.Bundle -> handleBundleRequired(nestedError)
                    is LoadUrlException.PaymentRequired.Rental -> handleRentalRequired(nestedError)
                    is LoadUrlException.Geoblocked -> {
                        view.showErrorMessage(nestedError.message)
                        view.setRetryVisibility(false)
                    }
                    is LoadUrlException.Unplayable -> {
                        view.showErrorMessage(nestedError.message)
                        view.setRetryVisibility(true)
                    }
                }
            }

            private fun onBackPressed(activityHolder: ActivityHolder): (Any) -> Unit = {
                activityHolder.getCurrentActivity()?.finish()
            }

            private fun onRetry(queueController: PlaybackQueueController): (Any) -> Unit =
                {
                    queueController.retryCurrentVideo()
                }

            /**
             * When a funnel exists, the funnel screen takes precedence. Otherwise the bundles
             * screen receives the bundle, product and recommended ids plus a title for the
             * content.
             */
            private fun handleBundleRequired(error: LoadUrlException.PaymentRequired.Bundle) {
                view.setRetryVisibility(false)
                if (funnelProvider.getFunnel() != null) {
                    onShowFunnelScreen.onNext(Unit)
                } else {
                    // An episode uses its series title rather than its own. A movie or live event
                    // uses the video title, and any other entity gives null.
                    val contentTitle =
                        when (val e = entity) {
                            is PlayingVideoEntity.Movie, is PlayingVideoEntity.LiveEvent -> e.video.title
                            is PlayingVideoEntity.Episode -> e.series.title
                            else -> null
                        }
                    onShowBundlesScreen.onNext(
                        BundleArgs(
                            bundles = error.bundleIds,
                            recommendedId = error.recommendedBundleId,
                            productIds = error.productIds,
                            contentId = error.videoId,
                            contentMetadata = ContentMetadata(contentTitle)
                        )
                    )
                }
            }

            private fun handleRentalRequired(error: LoadUrlException.PaymentRequired.Rental) {
                view.setRetryVisibility(false)
                // take(1) reads only the current session type, so a later login does not rerun
                // this branch.
                val isAuthorizedOnce = sessionTypeSource.sessionType.take(1).map { it.isAuthorized }
                // Added to the view model's disposables, so disposal cancels a pending read.
                // Signed-in users only see the message, and everyone else is sent to login.
                plusAssign(isAuthorizedOnce.subscribeNoErrors { isAuthorized ->
                    if (isAuthorized) {
                        view.showErrorMessage(error.message)
                    }
                    else {
                        onShowLoginScreen.onNext(Unit)
                    }
                })
            }
        }

        /**
         * Each stream emits at most once per view model, either from init or from the rental
         * session check.
         */
        val onShowFunnelScreen: Observable<Unit>
        val onShowBundlesScreen: Observable<BundleArgs>
        val onShowLoginScreen: Observable<Unit>
    }

    interface View {

        fun showErrorMessage(message: String)

        fun setRetryVisibility(visible: Boolean)

        fun destroy()

        val onRetryClicked: Observable<Unit>

        val onBackClicked: Observable<Unit>

        class Impl(private val parent: ViewGroup) : View {

            // Inflated without being attached: showErrorMessage adds it to the parent and destroy
            // removes it.
            private val view: android.view.View = parent.inflate(R.layout.view_playback_error_state)
            private val messageView: TextView = view.find(R.id.message)
            private val toolbar: Toolbar = view.find(R.id.toolbar)
            private val retryView: android.view.View = view.find(R.id.reload)

            // The click streams map events to Unit. Subscribing to them is what installs the
            // listeners on the retry view and the toolbar.
            override val onRetryClicked: Observable<Unit> = RxView.clicks(retryView).map(AnyToUnit)
            override val onBackClicked: Observable<Unit> = RxToolbar.navigationClicks(toolbar).map(AnyToUnit)

            override fun showErrorMessage(message: String) {
                messageView.text = message
                parent.addView(view)
            }

            override fun setRetryVisibility(visible: Boolean) {
                retryView.setVisible(visible)
            }

            override fun destroy() {
                parent.removeView(view)
            }
        }
    }

    interface FunnelProvider {
        fun getFunnel(): Funnel?

        class Impl(private val data: DataProvider) : FunnelProvider {

            override fun getFunnel(): Funnel? {
                return data.consumer.funnel
            }
        }
    }
}
