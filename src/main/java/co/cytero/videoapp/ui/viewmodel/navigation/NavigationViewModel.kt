package co.cytero.videoapp.ui.viewmodel.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The activity's navigation state: the screen shown, and the left menu opened over it. */
class NavigationViewModel : ViewModel() {
    private val currentState = MutableLiveData<NavigationState>()
    private var screenState: NavigationState? = null

    fun getCurrentState(): LiveData<NavigationState> = currentState

    /** A screen became the one shown. */
    fun setState(state: NavigationState) {
        screenState = state
        publish(state)
    }

    /** Opens the left menu over the screen, or closes it and goes back to the screen's state. */
    fun toggleLeftMenu(open: Boolean) {
        val state = if (open) NavigationState.LEFT_MENU else screenState ?: return
        publish(state)
    }

    private fun publish(state: NavigationState) {
        currentState.value = state
    }
}
