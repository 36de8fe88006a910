/*
 * The answer to a password reset; it carries no fields.
 */
package co.cytero.core.api.model.response

class ResetPasswordResponse
