package co.cytero.videoapp.util

/** A fault reported to crash reporting without stopping the app. */
class NonFatalException(message: String) : Exception(message)
