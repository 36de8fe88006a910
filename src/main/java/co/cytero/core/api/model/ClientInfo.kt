package co.cytero.core.api.model

/** What the backend sees of the client. */
class ClientInfo(val ip: String? = null)
