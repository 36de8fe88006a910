package co.cytero.core.api.model

/** A page of the TV home: a category with channels, or an EPG. */
abstract class Content(
    val categoryId: String = "",
    val title: String? = null
)
