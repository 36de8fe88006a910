/*
 * Empty result type of an email change; it carries no fields.
 */
package co.cytero.common.data

class ChangeEmailResponse
