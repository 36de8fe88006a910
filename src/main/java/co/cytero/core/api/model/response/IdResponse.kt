package co.cytero.core.api.model.response

/** The id of what the request created. */
data class IdResponse(val id: String? = null)
