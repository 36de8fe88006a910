/*
 * Binds one quality row: it shows the label, marks the row whose value equals the saved default
 * quality, and sends taps on the whole row to the listener.
 */
package co.cytero.videoapp.ui.fragment.quality

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.utils.Prefs
import co.cytero.extenstions.find
import co.cytero.videoapp.R

class QualityViewHolder(private val qualityListener: QualityListener, view: View) : RecyclerView.ViewHolder(view) {
    private val checkedQuality: View = view.find(R.id.checkedQuality)
    private val qualityText: TextView = view.find(R.id.qualityText)

    fun bind(quality: Int) {
        // The preference defaults to 0 when missing, so with nothing saved the Auto row carries
        // the check mark.
        val qualitySetting = Prefs.getInt(Prefs.Keys.DefaultVideoQuality, 0)
        checkedQuality.visibility = if (qualitySetting == quality) View.VISIBLE else View.INVISIBLE
        when (quality) {
            0 -> {
                qualityText.text = itemView.context.getString(R.string.auto)
                qualityText.isAllCaps = true
            }
            else -> {
                // Any non-zero value is formatted through the n_p string, for example 720.
                qualityText.text = itemView.context.getString(R.string.n_p, quality)
                qualityText.isAllCaps = false
            }
        }
        itemView.setOnClickListener {
            qualityListener.onClick(quality)
        }
    }
}
