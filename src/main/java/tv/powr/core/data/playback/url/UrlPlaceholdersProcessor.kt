package tv.powr.core.data.playback.url

/**
 * Replaces the [TOKEN] placeholders of a URL: the processor's own values, overridden by and added
 * to the given ones.
 */
interface UrlPlaceholdersProcessor {
    fun process(url: String, additionalPlaceholders: Map<UrlPlaceholder, String>): String
}
