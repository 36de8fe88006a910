/*
 * Creates the view models for the playback settings screens, each paired with the view handed in
 * by the caller. Every create method pulls its collaborators from PlaybackDependencies when it is
 * called and passes them in constructor order. createSettings also passes the factory itself,
 * giving Settings.ViewModel.Impl access to this same factory.
 */
package co.cytero.videoapp.ui.viewmodel.playback.settings

import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.di.dependencies.PlaybackDependencies
import co.cytero.videoapp.ui.viewmodel.playback.settings.captions.CaptionsSettingsDialog
import co.cytero.videoapp.ui.viewmodel.playback.settings.quality.QualitySettingsDialog

interface SettingsViewModelFactory {

    fun createSettings(
        view: Settings.View,
        playingVideoEntity: PlayingVideoEntity
    ): Settings.ViewModel

    fun createSettingsDialog(
        view: SettingsDialog.View,
        playingVideoEntity: PlayingVideoEntity
    ): SettingsDialog.ViewModel

    fun createCaptionsSettingsDialog(
        view: CaptionsSettingsDialog.View
    ): CaptionsSettingsDialog.ViewModel

    fun createQualitySettingsDialog(
        view: QualitySettingsDialog.View
    ): QualitySettingsDialog.ViewModel

    /**
     * Holds no state beyond the dependency container, so each call builds a new view model.
     */
    class Impl(
        private val dependencies: PlaybackDependencies
    ) : SettingsViewModelFactory {

        override fun createSettings(
            view: Settings.View,
            playingVideoEntity: PlayingVideoEntity
        ): Settings.ViewModel = Settings.ViewModel.Impl(
            view,
            playingVideoEntity,
            this,
            dependencies.provideShareUrlProvider(),
            dependencies.providePlaybackAnalytics(),
            dependencies.provideSessionTypeSource(),
            dependencies.provideWatchLaterProcessor()
        )

        override fun createSettingsDialog(
            view: SettingsDialog.View,
            playingVideoEntity: PlayingVideoEntity
        ): SettingsDialog.ViewModel = SettingsDialog.ViewModel.Impl(
            view,
            playingVideoEntity,
            dependencies.provideCaptionLanguageService(),
            dependencies.provideCurrentVideoQualitiesSource(),
            dependencies.provideAdsController(),
            dependencies.provideStringResources(),
            dependencies.providePermissionsProvider(),
            dependencies.provideWatchLaterSource(),
            dependencies.provideSchedulersSet()
        )

        override fun createCaptionsSettingsDialog(
            view: CaptionsSettingsDialog.View
        ): CaptionsSettingsDialog.ViewModel = CaptionsSettingsDialog.ViewModel.Impl(
            view,
            dependencies.provideStringResources(),
            dependencies.provideCaptionLanguageService(),
            dependencies.provideSchedulersSet()
        )

        /**
         * Shares provideCurrentVideoQualitiesSource with the settings dialog, whose subtitle reads
         * the selectedQuality of the source it receives.
         */
        override fun createQualitySettingsDialog(
            view: QualitySettingsDialog.View
        ): QualitySettingsDialog.ViewModel = QualitySettingsDialog.ViewModel.Impl(
            view,
            dependencies.provideCurrentVideoQualitiesSource(),
            dependencies.provideStringResources(),
            dependencies.provideSchedulersSet()
        )
    }
}
