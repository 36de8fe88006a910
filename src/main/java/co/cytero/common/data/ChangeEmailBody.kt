/*
 * Carries the new email together with the account password that confirms the change.
 */
package co.cytero.common.data

data class ChangeEmailBody(val email: String, val password: String)
