/*
 * Generic one-way conversion from a From value to a To value.
 */
package co.cytero.common.patterns

interface Mapper<From, To> {
    fun map(from: From): To
}
