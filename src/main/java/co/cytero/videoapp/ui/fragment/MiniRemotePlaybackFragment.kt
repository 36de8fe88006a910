/*
 * Creates the mini remote-player view model each time the fragment's view is created. It wires the
 * view model to the inflated root and to controllers and schedulers taken from the application
 * component. The view model is kept in a disposable container that is cleared in onDestroyView, so
 * each view creation is paired with one teardown.
 */
package co.cytero.videoapp.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import co.cytero.di.AppComponent
import co.cytero.extenstions.rx2.Disposables
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.viewmodel.playback.controls.PlayerControlsViewModelFactory
import co.cytero.videoapp.ui.viewmodel.playback.remote.MiniRemotePlayer

class MiniRemotePlaybackFragment : Fragment(R.layout.view_playback_remote_mini_player) {

    private val mainDisposable = Disposables.Impl()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val deps: AppComponent = CyteroApplication.getInstance().appComponent

        // The root view is wrapped in MiniRemotePlayer.View.Impl, and every other dependency comes
        // from the app-wide component rather than from fragment arguments.
        val viewModel: MiniRemotePlayer.ViewModel = MiniRemotePlayer.ViewModel.Impl(
            view = MiniRemotePlayer.View.Impl(view),
            remotePlaybackController = deps.provideRemotePlaybackController(),
            playbackQueueController = deps.providePlaybackQueueController(),
            schedulersSet = deps.provideSchedulersSet(),
            playerControlsViewModelFactory = PlayerControlsViewModelFactory.Impl(deps)
        )

        // Adding the view model to the container ties its lifetime to this view, because the
        // container is cleared in onDestroyView.
        mainDisposable += viewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainDisposable.clear()
    }
}
