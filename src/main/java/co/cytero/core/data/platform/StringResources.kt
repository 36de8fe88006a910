/*
 * Resolves string resources through a held Context.
 */
package co.cytero.core.data.platform

import android.content.Context
import androidx.annotation.StringRes

interface StringResources {
    fun getString(@StringRes id: Int, vararg args: Any): String

    class Impl(private val context: Context) : StringResources {
        /**
         * The args are spread back into varargs, and the string is run through formatting even
         * when no args are given.
         */
        override fun getString(@StringRes id: Int, vararg args: Any): String = context.getString(id, *args)
    }
}
