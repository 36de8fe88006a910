package co.cytero.videoapp.ui.fragment.epg

import androidx.fragment.app.Fragment

/**
 * The phone's EPG page, shown with the tag "epg_fragment_tag" in R.id.fragment_container. Its
 * guide (EpgPresenter and its view) comes with the EPG job; the action bar only looks it up.
 */
class EpgFragment : Fragment()
