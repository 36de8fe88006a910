package co.cytero.core.data.network.entity.request

/** One analytics event as the backend records it. */
data class AnalyticsEventRequest(
    val event: String,
    val source: String,
    val properties: Map<String, String>
)
