package co.cytero.core.api.model.progress

/** How far the user has watched an item; id names what the progress is on. */
interface IProgressState {
    val id: String?
    val isFinished: Boolean
}
