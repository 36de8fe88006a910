package co.cytero.tvapp.models

import androidx.leanback.widget.HeaderItem

/** The header of a category page, carrying the category it opens. */
class CategoryHeaderItem(id: Long, name: String?, val categoryId: String) : HeaderItem(id, name)
