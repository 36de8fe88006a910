/*
 * Carries the current password and the new one for a password change.
 */
package co.cytero.common.data

data class ChangePasswordBody(val currentPassword: String, val newPassword: String)
