/*
 * Shows a fully expanded, non-draggable bottom sheet that lists fixed video qualities and applies
 * the one the user picks. Each QualityViewHolder reports taps back through onClick. onClick stores
 * the choice in qualitySource, rebuilds the adapter, notifies a parent fragment that also
 * implements QualityListener, and then dismisses the sheet after a short delay. qualityRecycler
 * must be set up in onViewCreated before onClick or refreshAdapter can run.
 */
package co.cytero.videoapp.ui.fragment.quality

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.data.entity.playback.Quality
import co.cytero.core.data.playback.quality.GlobalQualitiesSource
import co.cytero.extenstions.find
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import javax.inject.Inject

class QualityDialogFragment : BottomSheetDialogFragment(), QualityListener {
    companion object {
        // 0 stands for automatic quality
        private val qualities = listOf(0, 1080, 720, 460, 270, 180)
    }
    @Inject lateinit var qualitySource: GlobalQualitiesSource
    private lateinit var qualityRecycler: RecyclerView

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so qualitySource is set before any later lifecycle
        // step can use it.
        CyteroApplication.getInstance().appComponent.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_quality, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        qualityRecycler = view.find(R.id.qualityRecycler)
        qualityRecycler.layoutManager = LinearLayoutManager(view.context)
        refreshAdapter()
    }

    override fun onClick(quality: Int) {
        // 0 maps to Quality.Auto, while any other value such as 720 becomes Quality.Manual(720).
        qualitySource.quality = if (quality == 0) Quality.Auto else Quality.Manual(quality)

        // A new adapter binds every row again, so each holder re-reads the saved setting that
        // decides where the check mark goes.
        refreshAdapter()

        (parentFragment as? QualityListener)?.onClick(quality)

        // The 150 ms delay keeps the refreshed list on screen briefly before the sheet closes.
        Handler().postDelayed({
            dismiss()
        }, 150)
    }

    private fun refreshAdapter() {
        qualityRecycler.adapter = QualityAdapter(this, qualities)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if (dialog is BottomSheetDialog) {
            val bottomSheetBehavior = dialog.behavior
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetBehavior.isDraggable = false
        }
        return dialog
    }
}
