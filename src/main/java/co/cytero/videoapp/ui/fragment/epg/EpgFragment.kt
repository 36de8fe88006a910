package co.cytero.videoapp.ui.fragment.epg

import androidx.fragment.app.Fragment

/**
 * The phone's EPG page, shown with the tag "epg_fragment_tag" in R.id.fragment_container. Its
 * guide (EpgPresenter and its view) comes with the EPG job; the action bar only looks it up.
 */
class EpgFragment : Fragment() {

    /** Whether a screen shown over the guide (the details, P3) has the guide's info overlay on. */
    var isOverlayVisible = false
        private set

    fun handleOverlayVisibility(visible: Boolean) {
        isOverlayVisible = visible
    }
}
