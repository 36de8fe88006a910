package co.cytero.core.api.model

/** An EPG page of the TV home; categoryId is the EPG's id. */
class EpgCategoryContent(categoryId: String = "", title: String? = null) : Content(categoryId, title)
