@file:JvmName("PlaybackControlsViewModelKt")

package co.cytero.videoapp.ui.viewmodel.playback

import androidx.lifecycle.MutableLiveData

/**
 * Sets the value and returns the same LiveData, so a property can be initialised in one
 * expression.
 */
fun <T : Any> MutableLiveData<T>.default(initialValue: T) = apply {
    value = initialValue
}

/**
 * Expects a value to be set already, as default does.
 */
fun <T : Any> MutableLiveData<T>.requireValue() = value as T
