/*
 * Builds a bottom sheet dialog, then expands and shows it while the sheet is being constructed.
 * The caller fills its radio group with one button per title, and gets back clicked indices on
 * selected and cancels on canceled. dialog must be initialised before options, because options
 * looks up a view in the dialog's content.
 */
package co.cytero.videoapp.ui.viewmodel.playback.settings

import android.app.Activity
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import co.cytero.extenstions.canceled
import co.cytero.extenstions.find
import co.cytero.videoapp.R

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The bottom sheet of the quality and captions dialogs: a title and one radio button per choice,
 * shown as soon as it is built.
 */
internal class OptionsSheet(private val activity: Activity, title: Int) {

    /**
     * The content view is set first, so that find can reach the title here and the radio group
     * below.
     */
    private val dialog = BottomSheetDialog(activity, R.style.ThemeDialog_NoShapeAppearance).apply {
        setContentView(R.layout.dialog_playback_settings_options)
        find<TextView>(R.id.title).setText(title)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        show()
    }

    private val options = dialog.find<RadioGroup>(R.id.options)

    /**
     * share() keeps one upstream subscription to the dialog's cancel events, however many
     * subscribers there are.
     */
    val canceled: Observable<Unit> = dialog.canceled().share()

    val selected = PublishSubject.create<Int>()

    /**
     * Each call removes all buttons and adds new ones. A selectedIndex outside the list, such as
     * -1, leaves every button unchecked.
     */
    fun setOptions(titles: List<String>, selectedIndex: Int) {
        options.removeAllViews()
        titles.forEachIndexed { index, text ->
            val button = activity.layoutInflater.inflate(R.layout.item_player_settings_radio_button, options, false) as RadioButton
            button.text = text
            button.isChecked = index == selectedIndex
            // Sends the position in titles, not the text, so listeners index back into their own
            // list.
            button.setOnClickListener { selected.onNext(index) }
            options.addView(button)
        }
    }

    fun destroy() = dialog.dismiss()
}
