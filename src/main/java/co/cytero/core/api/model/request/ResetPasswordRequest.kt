/*
 * The request body naming the email a password reset is for.
 */
package co.cytero.core.api.model.request

data class ResetPasswordRequest(val email: String)
