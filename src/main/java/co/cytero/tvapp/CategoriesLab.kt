package co.cytero.tvapp

import co.cytero.core.api.model.Content

/** The pages of the TV home, in header order; filled at start before the home opens. */
class CategoriesLab private constructor() {

    var categoryContents: List<Content> = emptyList()

    companion object {
        private val instance = CategoriesLab()

        @JvmStatic
        fun get(): CategoriesLab = instance
    }
}
