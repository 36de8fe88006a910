package co.cytero.core.api.model.response

/** A page of a channel's items, as the paged endpoints answer. */
interface IVideosResponse<T> {
    fun receivedItems(): List<T>?
    fun hasMore(): Boolean
}
