package co.cytero.core.api.model

/**
 * The site's settings. "menu" holds the left menu as {"leftMenu": [...]}, parsed by
 * LeftMenuDeserializer.
 */
class Consumer(
    val funnel: Funnel? = null,
    val adsConfig: AdsConfig? = null,
    val permissions: Permissions? = null,
    val menu: LeftMenu? = null
) {
    val leftMenuItems: List<LeftMenuItem>
        get() = menu?.items ?: emptyList()
}
