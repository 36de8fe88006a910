/*
 * Lists Auto and the current video's heights in an OptionsSheet and passes the chosen one to the
 * qualities source. init combines the qualities with the selected quality to draw the buttons on
 * the main thread. A click is paired with the latest qualities list and selected. A choice and a
 * cancel both dispose the view model, and disposing destroys the sheet.
 */
package co.cytero.videoapp.ui.viewmodel.playback.settings.quality

import android.app.Activity

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.playback.Quality
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.playback.quality.CurrentVideoQualitiesSource
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.withLatestFrom
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.playback.settings.OptionsSheet

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** The settings sheet's quality choice: Auto and the heights of the current video. */
object QualitySettingsDialog {

    interface View {
        val onCanceled: Observable<Unit>
        val onQualitySelected: Observable<Int>
        fun setQualities(titles: List<String>, selected: Int)
        fun destroy()

        class Impl(activity: Activity) : View {
            private val sheet = OptionsSheet(activity, R.string.quality)
            override val onCanceled = sheet.canceled
            override val onQualitySelected: Observable<Int> = sheet.selected
            override fun setQualities(titles: List<String>, selected: Int) = sheet.setOptions(titles, selected)
            override fun destroy() = sheet.destroy()
        }
    }

    /** Ends (disposes itself) when a quality is chosen or the sheet is cancelled. */
    interface ViewModel : Disposable, AddDisposable {
        class Impl(
            view: View,
            qualitiesSource: CurrentVideoQualitiesSource,
            stringResources: StringResources,
            schedulers: SchedulersSet
        ) : BaseViewModel(), ViewModel {
            init {
                // Added first, so every way of disposing also dismisses the sheet.
                plusAssign(Observables.doOnDispose { view.destroy() })
                // Shared and replayed, so the click handler reads the same list the titles came
                // from. Button i maps to list[i].
                val qualities = qualitiesSource.qualities.replay(1).refCount()
                plusAssign(
                    Observables.combineLatest(qualities, qualitiesSource.selectedQuality)
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { (list, selected) ->
                            view.setQualities(
                                list.map {
                                    // Auto gets its own label. Every other quality fills the n_p
                                    // string with its resolution, so a resolution of 720 becomes
                                    // that format with 720. If the selected quality is missing
                                    // from the list, indexOf is -1 and nothing is checked.
                                    if (it is Quality.Auto) stringResources.getString(R.string.auto)
                                    else stringResources.getString(R.string.n_p, it.resolution)
                                },
                                list.indexOf(selected)
                            )
                        }
                )
                // The index is valid only against the list that drew the buttons. A list that
                // changed in between could shift or overrun it.
                plusAssign(view.onQualitySelected.withLatestFrom(qualities).subscribeNoErrors { (index, list) ->
                    qualitiesSource.select(list[index])
                    // Ends the dialog right after selecting, so at most one choice is handled per
                    // sheet.
                    dispose()
                })
                plusAssign(view.onCanceled.subscribeNoErrors { dispose() })
            }
        }
    }
}
