/*
 * Shows the captions choices in an OptionsSheet and hands the picked one to the captions service.
 * The view model's init wires three streams. The service's settings combined with its current
 * choice fill the sheet on the main thread. A clicked index is paired with the latest settings
 * list and selected. A cancel ends the dialog. A choice and a cancel both call dispose, which also
 * destroys the view, so the sheet closes after either one.
 */
package co.cytero.videoapp.ui.viewmodel.playback.settings.captions

import android.app.Activity

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingService
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingStorage.CaptionsType
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.withLatestFrom
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.playback.settings.OptionsSheet

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.Locale

/** The settings sheet's captions choice: the device setting, off, or a subtitle track. */
object CaptionsSettingsDialog {

    interface View {
        val onCanceled: Observable<Unit>
        val onCaptionsSelected: Observable<Int>
        fun setCaptions(titles: List<String>, selected: Int)
        fun destroy()

        /**
         * Building it shows the sheet at once, because OptionsSheet shows itself when it is
         * constructed.
         */
        class Impl(activity: Activity) : View {
            private val sheet = OptionsSheet(activity, R.string.closed_captions)
            override val onCanceled = sheet.canceled
            override val onCaptionsSelected: Observable<Int> = sheet.selected
            override fun setCaptions(titles: List<String>, selected: Int) = sheet.setOptions(titles, selected)
            override fun destroy() = sheet.destroy()
        }
    }

    /** Ends (disposes itself) when a choice is made or the sheet is cancelled. */
    interface ViewModel : Disposable, AddDisposable {
        class Impl(
            view: View,
            stringResources: StringResources,
            captionService: CaptionsSettingService,
            schedulers: SchedulersSet
        ) : BaseViewModel(), ViewModel {
            init {
                // Registered first, so that disposing the view model for any reason also dismisses
                // the sheet.
                plusAssign(Observables.doOnDispose { view.destroy() })
                // replay(1).refCount() gives the title stream and the click stream one shared
                // subscription that keeps the latest list, so a click is matched against the list
                // the titles were built from.
                val settings = captionService.settings.replay(1).refCount()
                plusAssign(
                    Observables.combineLatest(settings, captionService.selected)
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { (list, selected) ->
                            view.setCaptions(
                                list.map {
                                    // Titles keep the list's order, so button i stands for
                                    // list[i]. A user track shows its language's display name, or
                                    // the raw code when that name is empty. indexOf gives -1 when
                                    // the current choice is not in the list, and then no button is
                                    // checked.
                                    when (it) {
                                        CaptionsType.System -> stringResources.getString(R.string.captions_system)
                                        CaptionsType.TurnOff -> stringResources.getString(R.string.player_settings_closed_captions_off)
                                        is CaptionsType.User -> Locale(it.language).displayLanguage.ifEmpty { it.language }
                                    }
                                },
                                list.indexOf(selected)
                            )
                        }
                )
                // list[index] is only in range while the list is the same one the buttons were
                // made from.
                plusAssign(view.onCaptionsSelected.withLatestFrom(settings).subscribeNoErrors { (index, list) ->
                    captionService.select(list[index])
                    // Disposing here closes the sheet through the doOnDispose above and stops any
                    // further clicks from being handled.
                    dispose()
                })
                plusAssign(view.onCanceled.subscribeNoErrors { dispose() })
            }
        }
    }
}
