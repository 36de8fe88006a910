/*
 * Returns a MovieActivityViewModel whatever modelClass is requested. It takes the channel, content
 * type and item from the fragment arguments, and the data repository from the app component.
 */
package co.cytero.videoapp.ui.activity.movie

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.cytero.videoapp.CyteroApplication

/** Builds the details view model from MovieInfoFragment's arguments. */
class MovieActivityViewModelFactory(private val arguments: Bundle) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MovieActivityViewModel(
        MovieInfoFragment.getChannelExtra(arguments),
        MovieInfoFragment.getContentTypeExtra(arguments),
        MovieInfoFragment.getMovieExtra(arguments),
        CyteroApplication.getInstance().appComponent.dataRepository()
    ) as T
}
