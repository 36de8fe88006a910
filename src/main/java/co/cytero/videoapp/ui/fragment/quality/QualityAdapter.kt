/*
 * Shows one row per entry of qualities, in list order. Every holder gets the same listener, so a
 * tap on a row reports that row's quality.
 */
package co.cytero.videoapp.ui.fragment.quality

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.cytero.videoapp.R

/** The quality sheet's rows, one per quality (0 for Auto). */
class QualityAdapter(
    private val qualityListener: QualityListener,
    private val qualities: List<Int>
) : RecyclerView.Adapter<QualityViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = QualityViewHolder(
        qualityListener,
        LayoutInflater.from(parent.context).inflate(R.layout.item_quality, parent, false)
    )

    /**
     * The position indexes qualities directly, and getItemCount keeps it in range.
     */
    override fun onBindViewHolder(holder: QualityViewHolder, position: Int) = holder.bind(qualities[position])

    override fun getItemCount() = qualities.size
}
