package co.cytero.core.data.entity.search

/**
 * One search result, shown as a card with its title.
 */
interface SearchItem {
    val title: String
}
