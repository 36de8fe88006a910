/*
 * Empty result type of a password change; it carries no fields.
 */
package co.cytero.common.data

class ChangePasswordResponse
