package co.cytero.core.util

/** The screen's activity as the view models see it. */
interface ActivityHolder {

    /** How a screen started for a result came back. */
    enum class Result {
        Success,
        Canceled
    }
}
