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

    private var listener: ((RadioGroup, Int) -> Unit)? = null

    private val group: RadioGroup get() = getChildAt(0) as RadioGroup

    fun setOnCheckedChangeListener(listener: (group: RadioGroup, checkedId: Int) -> Unit) {
        this.listener = listener
    }

    fun addTab(inflater: LayoutInflater, title: String, id: Int, checked: Boolean) {
        val tab = inflater.inflate(R.layout.item_season_tab, group, false) as RadioButton
        tab.text = title
        tab.id = id
        tab.setOnCheckedChangeListener { button, isChecked -> if (isChecked) onChecked(button as RadioButton) }
        group.addView(tab)
        tab.isChecked = checked
    }

    fun selectTab(index: Int) {
        (group.getChildAt(index) as RadioButton).isChecked = true
    }

    private fun onChecked(tab: RadioButton) {
        for (i in 0 until group.childCount) {
            val other = group.getChildAt(i) as RadioButton
            if (other !== tab) other.isChecked = false
        }
        listener?.invoke(group, tab.id)
    }
}
