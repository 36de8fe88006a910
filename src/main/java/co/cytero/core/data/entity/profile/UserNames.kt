/*
 * Holds a user's names; the chat lets the user write only with a non-blank display name.
 */
package co.cytero.core.data.entity.profile

data class UserNames(
    val firstName: String,
    val lastName: String,
    val displayName: String
)
