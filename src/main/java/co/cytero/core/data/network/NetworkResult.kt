package co.cytero.core.data.network

/** The outcome of a backend call: its body, or the error that ended it. */
sealed class NetworkResult<out T> {
    data class Success<out T>(val data: T) : NetworkResult<T>()

    data class Error(val exception: Throwable) : NetworkResult<Nothing>()
}
