/*
 * Builds the player's top toolbar and the view model that drives it. View.Impl turns toolbar
 * navigation clicks and settings-button clicks into Observable<Unit> streams, and castClosed
 * reports each dismissal of a cast route dialog. ViewModel.Impl does all its wiring in its
 * constructor, so the view must exist first: it sets up the cast button, changes the title when
 * orientation changes (landscape values true, true, false set the title once, then an empty
 * string), and opens a new settings view model on each settings click. Both a closed cast dialog
 * and a dismissed settings screen end up as one hideSystemUi emission.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import android.content.DialogInterface
import android.widget.ImageButton

import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.app.MediaRouteChooserDialogFragment
import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import androidx.mediarouter.app.MediaRouteDialogFactory

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.playback.CastConfigurationProvider
import co.cytero.videoapp.ui.viewmodel.playback.settings.Settings
import co.cytero.videoapp.ui.viewmodel.playback.settings.SettingsViewModelFactory

import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.material.appbar.MaterialToolbar
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

object PlayerControlsToolbar {
    interface View {

        val backPressed: Observable<Unit>
        val settingsClicked: Observable<Unit>
        val castClosed: Observable<Unit>

        fun setupCast(castEnabled: Boolean)

        fun setTitle(title: String)

        fun createSettingsView(): Settings.View

        class Impl(private val toolbar: MaterialToolbar) : View{

            /**
             * This is a PublishSubject, so it replays nothing: only dismissals that happen after
             * the view model subscribes in its init block reach hideSystemUi.
             */
            override val castClosed: PublishSubject<Unit> = PublishSubject.create()

            private val castButton: MediaRouteButton = toolbar.find(R.id.media_route_button)
            private val settingsButton: ImageButton = toolbar.find(R.id.more_action)
            /**
             * Each click is mapped to Unit, so the view model receives a bare event with no view
             * payload.
             */
            override val backPressed: Observable<Unit> = RxToolbar.navigationClicks(toolbar)
                    .map(AnyToUnit)
            override val settingsClicked: Observable<Unit> = RxView.clicks(settingsButton)
                    .map(AnyToUnit)

            /**
             * When cast is disabled, the button is hidden, no dialog factory is installed, and
             * castClosed never emits. When cast is enabled, the factory is set before the Cast
             * library binds the button, so every chooser or controller dialog that the button
             * opens is one of the subclasses below.
             */
            override fun setupCast(castEnabled: Boolean) {
                if (castEnabled) {
                    castButton.dialogFactory = object : MediaRouteDialogFactory() {
                        override fun onCreateChooserDialogFragment(): MediaRouteChooserDialogFragment =
                                RouteChooserDialogFragment().also { it.onDialogDismissed = { castClosed.onNext(Unit) } }

                        override fun onCreateControllerDialogFragment(): MediaRouteControllerDialogFragment =
                                RouteControllerDialogFragment().also { it.onDialogDismissed = { castClosed.onNext(Unit) } }
                    }
                    CastButtonFactory.setUpMediaRouteButton(toolbar.context, castButton)
                } else {
                    castButton.visibility = android.view.View.GONE
                }
            }

            override fun setTitle(title: String) {
                toolbar.title = title
            }

            /**
             * Each call builds a new Settings.View.Impl over the same toolbar, and the view model
             * calls it once per settings click.
             */
            override fun createSettingsView(): Settings.View =
                    Settings.View.Impl(toolbar)

            class RouteChooserDialogFragment : MediaRouteChooserDialogFragment() {
                var onDialogDismissed: (() -> Unit)? = null

                override fun onDismiss(dialog: DialogInterface) {
                    super.onDismiss(dialog)
                    dismissInternal()
                }

                // Invokes the callback and then clears it, so if onDismiss runs again for the same
                // fragment, no second castClosed event is sent.
                private fun dismissInternal() {
                    onDialogDismissed?.invoke()
                    onDialogDismissed = null
                }
            }

            class RouteControllerDialogFragment : MediaRouteControllerDialogFragment() {
                var onDialogDismissed: (() -> Unit)? = null

                override fun onDismiss(dialog: DialogInterface) {
                    super.onDismiss(dialog)
                    dismissInternal()
                }

                /**
                 * Uses the same one-shot rule as the chooser fragment, so each controller dialog
                 * sends at most one castClosed event.
                 */
                private fun dismissInternal() {
                    onDialogDismissed?.invoke()
                    onDialogDismissed = null
                }
            }
        }
    }



    interface ViewModel : Disposable, AddDisposable {
        val backPressed: Observable<Unit>
        val hideSystemUi: Observable<Unit>

        class Impl(view: View,
                   factory: SettingsViewModelFactory,
                   schedulers: SchedulersSet,
                   playingVideoEntity: PlayingVideoEntity,
                   landscape: Observable<Boolean>,
                   castConfigurationProvider: CastConfigurationProvider)
            : BaseViewModel(), ViewModel {

            override val backPressed: Observable<Unit> = view.backPressed

            // Emits Unit each time a cast route dialog or an opened settings screen is dismissed.
            override val hideSystemUi: PublishSubject<Unit> = PublishSubject.create()

            init {
                // Cast is configured once, from the provider's isEnabled value at construction,
                // and later changes to that value are not picked up here.
                view.setupCast(castConfigurationProvider.isEnabled)

                // The title is only shown in landscape
                this += landscape.distinctUntilChanged()
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { isLandscape ->
                            view.setTitle(if (isLandscape) playingVideoEntity.title else "")
                        }

                // castClosed is forwarded with no scheduler switch, so hideSystemUi emits on
                // whatever thread ran the dialog dismissal.
                this += view.castClosed
                        .subscribeNoErrors(hideSystemUi)

                // Each click is handled on the main scheduler because handling it builds a
                // settings view over the toolbar, and every click creates a new settings view
                // model.
                this += view.settingsClicked.observeOn(schedulers.main)
                        .subscribeNoErrors {
                            // The settings view model's dismissed stream feeds hideSystemUi, and
                            // that subscription is added to the settings view model itself, which
                            // is then held by this view model through +=.
                            factory.createSettings(view.createSettingsView(), playingVideoEntity).let {
                                it += it.dismissed.subscribeNoErrors(hideSystemUi)
                                this += it
                            }
                        }
            }
        }
    }
}
