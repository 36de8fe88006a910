/*
 * Runs the playback settings menu: a view model that shows a main settings dialog and can replace
 * it with a captions or a quality dialog, and an Android view that builds those dialogs from the
 * host activity and starts share and sign-in screens. Each show method puts its dialog into the
 * same dialog slot. Every action on the main dialog ends by disposing the view model, and the
 * dispose hook then emits dismissed. The captions and quality dialogs dispose the view model when
 * they are disposed themselves.
 */
package co.cytero.videoapp.ui.viewmodel.playback.settings

import android.app.Activity
import android.content.Intent
import co.cytero.core.analytics.PlaybackAnalytics
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.video.ShareUrlProvider
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.mapToLatestFrom
import co.cytero.extenstions.rx2.newChildSwapDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.EmailAuthActivity
import co.cytero.videoapp.ui.viewmodel.playback.settings.captions.CaptionsSettingsDialog
import co.cytero.videoapp.ui.viewmodel.playback.settings.quality.QualitySettingsDialog
import co.cytero.videoapp.ui.viewmodel.playback.settings.watchlater.WatchLaterProcessor
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

object Settings {

    interface ViewModel : Disposable, AddDisposable {
        val dismissed: Observable<Unit>

        class Impl(
            private val view: View,
            private val playingVideoEntity: PlayingVideoEntity,
            private val factory: SettingsViewModelFactory,
            private val shareUrlProvider: ShareUrlProvider,
            private val playbackAnalytics: PlaybackAnalytics,
            private val sessionSource: SessionTypeSource,
            private val watchLaterProcessor: WatchLaterProcessor,
        ) : BaseViewModel(), ViewModel {
            // A PublishSubject does not replay, so a subscriber must attach before disposal to
            // receive the single Unit sent from the dispose hook.
            override val dismissed: PublishSubject<Unit> = PublishSubject.create()

            private val dialog = newChildSwapDisposable()

            init {
                // The hook is registered before any dialog opens, so every way of closing (cancel,
                // share, watch later, a closed sub-dialog) reports through dismissed.
                plusAssign(Observables.doOnDispose { dismissed.onNext(Unit) })

                // Constructing Impl opens the menu at once; no separate start call is needed.
                showSettingsDialog()
            }

            private fun showSettingsDialog() {
                dialog.set {
                    factory.createSettingsDialog(view.createSettingsDialog(), playingVideoEntity).apply {
                        // Cancelling disposes the whole view model, not just this dialog.
                        plusAssign(subscribeNoErrors(canceled) { this@Impl.dispose() })
                        plusAssign(subscribeNoErrors(closedCaptionsClicked) { showCaptionsSettingsDialog() })
                        plusAssign(subscribeNoErrors(videoQualityClicked) { showQualitySettingsDialog() })
                        // The share URL is fetched on each click, then the link is shared, tracked
                        // in analytics and the menu closed.
                        plusAssign(subscribeNoErrors(shareClicked.map {
                            shareUrlProvider.getShareUrl(playingVideoEntity)
                        }) {
                            view.share(it)
                            playbackAnalytics.trackShare(playingVideoEntity.video, playingVideoEntity.channel)
                            this@Impl.dispose()
                        })
                        // Each click is paired with the latest session type. Authorized sessions
                        // hand the video to the watch-later processor, others open sign-in, and in
                        // both cases the menu closes afterwards.
                        plusAssign(subscribeNoErrors(watchLaterClicked.mapToLatestFrom(sessionSource.sessionType)) { sessionType ->
                            if (sessionType.isAuthorized) {
                                watchLaterProcessor.process(playingVideoEntity)
                            } else {
                                view.showAuth()
                            }
                            this@Impl.dispose()
                        })
                    }
                }
            }

            // Disposing this dialog disposes the view model, so leaving captions settings closes
            // the whole menu instead of going back to the main dialog.
            fun showCaptionsSettingsDialog() {
                dialog.set {
                    factory.createCaptionsSettingsDialog(view.createCaptionsSettingsDialog()).apply {
                        plusAssign(Observables.doOnDispose { this@Impl.dispose() })
                    }
                }
            }

            // Works like showCaptionsSettingsDialog: disposing the quality dialog also disposes
            // the view model.
            fun showQualitySettingsDialog() {
                dialog.set {
                    factory.createQualitySettingsDialog(view.createQualitySettingsDialog()).apply {
                        plusAssign(Observables.doOnDispose { this@Impl.dispose() })
                    }
                }
            }
        }
    }

    interface View {
        fun createCaptionsSettingsDialog(): CaptionsSettingsDialog.View
        fun createQualitySettingsDialog(): QualitySettingsDialog.View
        fun createSettingsDialog(): SettingsDialog.View
        fun share(link: String)
        fun showAuth()

        /**
         * Every method casts view.context to Activity, so the view must have an Activity as its
         * context; any other context throws ClassCastException.
         */
        class Impl(private val view: android.view.View) : View {
            override fun createCaptionsSettingsDialog(): CaptionsSettingsDialog.View {
                return CaptionsSettingsDialog.View.Impl(view.context as Activity)
            }

            override fun createQualitySettingsDialog(): QualitySettingsDialog.View {
                return QualitySettingsDialog.View.Impl(view.context as Activity)
            }

            override fun createSettingsDialog(): SettingsDialog.View {
                return SettingsDialog.View.Impl(view.context as Activity)
            }

            override fun share(link: String) {
                val sendIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, link)
                    type = "text/plain"
                }
                // runCatching swallows failures of startActivity, such as
                // ActivityNotFoundException when no app handles plain-text ACTION_SEND, so sharing
                // quietly does nothing.
                runCatching {
                    (view.context as Activity).startActivity(sendIntent)
                }
            }

            override fun showAuth() {
                val activity = view.context as Activity
                // Starting for result sends the sign-in outcome to this activity's
                // onActivityResult under request code 1098. The extras ask sign-in to skip profile
                // info and hide the skip button.
                activity.startActivityForResult(
                    Intent(activity, EmailAuthActivity::class.java).apply {
                        putExtra(EmailAuthActivity.EXTRA_IGNORE_PROFILE_INFO, true)
                        putExtra(EmailAuthActivity.EXTRA_FROM, "from_watch_later")
                        putExtra(EmailAuthActivity.EXTRA_SHOW_SKIP_BUTTON, false)
                    }, 1098
                )
            }
        }
    }
}
