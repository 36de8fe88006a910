package co.cytero.core.api.model

/** The body of an error answer; code 121 is geo-blocked. */
data class CyteroError(val code: Int = 0)
