package co.cytero.videoapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.HorizontalScrollView
import android.widget.RadioButton
import android.widget.RadioGroup
import co.cytero.videoapp.R

/**
 * A scrolling row of tabs. Its first child (from the layout) is the RadioGroup holding the tabs
 * in index order; each tab's id is the id given to [addTab], and the listener receives it.
 */
class TabSelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    private val group: RadioGroup get() = getChildAt(0) as RadioGroup

    fun setOnCheckedChangeListener(listener: (group: RadioGroup, checkedId: Int) -> Unit) {
        group.setOnCheckedChangeListener(listener)
    }

    fun addTab(inflater: LayoutInflater, title: String, id: Int, checked: Boolean) {
        val tab = inflater.inflate(R.layout.item_season_tab, group, false) as RadioButton
        tab.text = title
        tab.id = id
        group.addView(tab)
        tab.isChecked = checked
    }

    fun selectTab(index: Int) {
        (group.getChildAt(index) as RadioButton).isChecked = true
    }
}
