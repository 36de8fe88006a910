/*
 * Builds the playback settings bottom sheet and keeps its rows current while it is open. View.Impl
 * inflates and shows the dialog as soon as it is constructed, then exposes row clicks and
 * cancellation as streams and offers setters for each row. ViewModel.Impl passes those streams
 * straight through to its own properties and, in its init block, subscribes to permissions,
 * watch-later state, caption settings, ad state and the selected quality to drive the setters.
 * Disposing the view model ends every subscription and destroys the view, which closes the dialog.
 */
package co.cytero.videoapp.ui.viewmodel.playback.settings

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.PermissionsProvider
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.playback.Quality
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.playback.ads.AdsController
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingService
import co.cytero.core.data.playback.quality.CurrentVideoQualitiesSource
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.canceled
import co.cytero.extenstions.find
import co.cytero.extenstions.screenSize
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.SerialDisposable
import kotlin.math.roundToInt

/**
 * Groups the view contract and the view model contract for one settings screen, each with its own
 * Impl.
 */
object SettingsDialog {

    /**
     * Passive view: reports user actions as streams and only renders what the view model tells it
     * to.
     */
    interface View {

        val onDialogCanceled: Observable<Unit>

        val onVideoQualityClicked: Observable<Unit>

        val onClosedCaptionsClicked: Observable<Unit>

        val onShareClicked: Observable<Unit>

        val onWatchLaterClicked: Observable<Unit>

        fun setVideoQualitySubtitle(subtitle: String)

        fun setShareVisibility(visible: Boolean)

        fun setClosedCaptionsVisibility(visible: Boolean)

        fun setQualityVisibility(visible: Boolean)

        fun setWatchLaterVisibility(visible: Boolean)

        fun setWatchLaterIcon(icon: Int)

        fun setWatchLaterTitle(title: Int)

        fun destroy()

        /**
         * Creating an instance shows the dialog at once, so it should only be constructed when the
         * sheet is meant to appear.
         */
        class Impl(
            private val activity: Activity
        ) : View {

            // Content view, background, state and show() run in this order before the width is
            // set, because the window layout is applied after the dialog is shown.
            private val dialog = BottomSheetDialog(
                activity,
                R.style.ThemeDialog_NoShapeAppearance
            ).apply {
                // The row lookups below depend on this layout supplying every id they search for.
                setContentView(R.layout.dialog_playback_settings)

                (find<android.view.View>(R.id.design_bottom_sheet) as? FrameLayout)?.let { bottomSheet ->
                    bottomSheet.setBackgroundResource(R.drawable.bottomsheet_rounded)
                }

                // Opens fully expanded instead of starting in a collapsed or peeking state.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED

                show()

                // Example: a tablet with a screen width of 1200 px gets a sheet 800 px wide and
                // full height; on phones the window keeps its default layout.
                val screenSize = activity.screenSize

                if (activity.resources.getBoolean(R.bool.is_tablet)) {
                    // 2 / 3 of the screen
                    window?.setLayout(
                        (screenSize.width * 2f / 3).roundToInt(),
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            }

            private val videoQuality = dialog.find<android.view.View>(R.id.video_quality)

            private val videoQualitySubtitle = dialog.find<TextView>(R.id.video_quality_subtitle)

            private val closedCaptions = dialog.find<android.view.View>(R.id.closed_captions)

            private val share = dialog.find<android.view.View>(R.id.share)

            private val watchLater = dialog.find<android.view.View>(R.id.watch_later)

            private val watchLaterIcon = dialog.find<ImageView>(R.id.watch_later_icon)

            private val watchLaterTitle = dialog.find<TextView>(R.id.watch_later_title)

            // share() lets several subscribers use one upstream subscription to the cancel events.
            override val onDialogCanceled = dialog.canceled().share()

            override val onVideoQualityClicked = videoQuality.clicks()

            override val onClosedCaptionsClicked = closedCaptions.clicks()

            override val onShareClicked = share.clicks()

            override val onWatchLaterClicked = watchLater.clicks()

            override fun setVideoQualitySubtitle(subtitle: String) {
                videoQualitySubtitle.setText(subtitle)
            }

            override fun setWatchLaterIcon(icon: Int) {
                watchLaterIcon.setImageResource(icon)
            }

            override fun setWatchLaterTitle(title: Int) {
                watchLaterTitle.setText(title)
            }

            override fun setShareVisibility(visible: Boolean) {
                share.setVisible(visible)
            }

            override fun setWatchLaterVisibility(visible: Boolean) {
                watchLater.setVisible(visible)
            }

            override fun setClosedCaptionsVisibility(visible: Boolean) {
                closedCaptions.setVisible(visible)
            }

            override fun setQualityVisibility(visible: Boolean) {
                videoQuality.setVisible(visible)
            }

            // Dialog.cancel() invokes the cancel listener, so onDialogCanceled can emit even when
            // the dialog is closed from code.
            override fun destroy() {
                dialog.cancel()
                dialog.dismiss()
            }
        }
    }

    interface ViewModel : Disposable, AddDisposable {

        val videoQualityClicked: Observable<Unit>

        val closedCaptionsClicked: Observable<Unit>

        val shareClicked: Observable<Unit>

        val watchLaterClicked: Observable<Unit>

        val canceled: Observable<Unit>

        /**
         * Holds no click logic of its own; whoever subscribes to the exposed click streams decides
         * what each row does.
         */
        class Impl(
            private val view: View,
            playingVideoEntity: PlayingVideoEntity,
            captionService: CaptionsSettingService,
            qualitiesSource: CurrentVideoQualitiesSource,
            adsController: AdsController,
            stringResources: StringResources,
            permissionsProvider: PermissionsProvider,
            watchLaterSource: WatchLaterSource,
            schedulers: SchedulersSet
        ) : ViewModel, BaseViewModel() {

            // These properties are the view's streams unchanged, so subscribing to them subscribes
            // directly to the widgets.
            override val videoQualityClicked = view.onVideoQualityClicked

            override val closedCaptionsClicked = view.onClosedCaptionsClicked

            override val watchLaterClicked = view.onWatchLaterClicked

            override val shareClicked = view.onShareClicked

            override val canceled = view.onDialogCanceled

            init {
                // Share is hidden only for live channels; every other entity type shows it.
                view.setShareVisibility(playingVideoEntity !is PlayingVideoEntity.LiveChannel)

                // Ties the dialog's lifetime to this view model: disposing it calls
                // view.destroy().
                plusAssign(Observables.doOnDispose { this.view.destroy() })

                // Watch later is offered only for on-demand content
                val watchLaterEnabled = permissionsProvider.isWatchLaterEnabled()
                    .map { active ->
                        active && (playingVideoEntity is PlayingVideoEntity.Video ||
                                playingVideoEntity is PlayingVideoEntity.Movie ||
                                playingVideoEntity is PlayingVideoEntity.Episode)
                    }
                    .observeOn(schedulers.main)

                // Each showing or hiding of the row ends the previous watch-later query.
                val watchLaterQuery = SerialDisposable()
                plusAssign(watchLaterQuery)
                plusAssign(
                    watchLaterEnabled.subscribeNoErrors { isEnabled ->
                        this.view.setWatchLaterVisibility(isEnabled)
                        // Setting null disposes any query that is still running, so a hidden row
                        // never receives a late icon or title update.
                        watchLaterQuery.set(null)
                        if (isEnabled) {
                            // The icon and title change together, so the row always says the
                            // opposite of the current state: remove when listed, add when not.
                            watchLaterQuery.set(
                                watchLaterSource.isInWatchLater(playingVideoEntity)
                                    .subscribeNoErrors { isInWatchLater ->
                                        if (isInWatchLater) {
                                            this.view.setWatchLaterIcon(R.drawable.ic_watch_later_added)
                                            this.view.setWatchLaterTitle(R.string.remove_from_watch_later)
                                        } else {
                                            this.view.setWatchLaterIcon(R.drawable.ic_watch_later)
                                            this.view.setWatchLaterTitle(R.string.add_to_watch_later)
                                        }
                                    }
                            )
                        }
                    }
                )

                // The captions row shows only when the settings hold more than two entries, e.g.
                // size 2 hides it and size 3 shows it; distinctUntilChanged skips repeated
                // results.
                val closedCaptionsAvailable = captionService.settings
                    .map { it.size > 2 }
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)

                plusAssign(
                    closedCaptionsAvailable.subscribeNoErrors { view.setClosedCaptionsVisibility(it) }
                )

                // Quality can be chosen only while the ads controller is Idle, so the row hides
                // during any other ad state.
                val qualityAvailable = adsController.state
                    .map { it == AdsController.AdState.Idle }
                    .distinctUntilChanged()

                plusAssign(
                    qualityAvailable.subscribeNoErrors { view.setQualityVisibility(it) }
                )

                // distinctUntilChanged runs before the string lookup, so reselecting the same
                // quality does not reformat the subtitle.
                val videoQualitySubtitle = qualitiesSource.selectedQuality
                    .distinctUntilChanged()
                    .map {
                        // Auto shows the plain "auto" string; any other quality passes its
                        // resolution as the format argument of n_p.
                        if (it is Quality.Auto) {
                            stringResources.getString(R.string.auto)
                        } else {
                            stringResources.getString(R.string.n_p, it.resolution)
                        }
                    }
                    .observeOn(schedulers.main)

                plusAssign(
                    videoQualitySubtitle.subscribeNoErrors { view.setVideoQualitySubtitle(it) }
                )
            }
        }
    }
}
