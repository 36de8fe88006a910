/*
 * Produces a new random UUID string on each call.
 */
package co.cytero.core.data.platform

import java.util.UUID

interface UuidGenerator {
    fun generate(): String

    class Impl : UuidGenerator {
        override fun generate(): String = UUID.randomUUID().toString()
    }
}
