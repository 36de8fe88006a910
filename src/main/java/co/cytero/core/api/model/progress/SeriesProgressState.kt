package co.cytero.core.api.model.progress

/** Progress on a series: id is the uid of the episode being watched. */
data class SeriesProgressState(
    override val id: String?,
    override val isFinished: Boolean
) : IProgressState
