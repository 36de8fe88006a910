/*
 * Empty result type of a user details change; it carries no fields.
 */
package co.cytero.common.data

class ChangeUserDetailsResponse
