package co.cytero.videoapp.ui.fragment.quality

/** Told the quality (0 for Auto, else the height) chosen in the quality sheet. */
interface QualityListener {
    fun onClick(quality: Int)
}
