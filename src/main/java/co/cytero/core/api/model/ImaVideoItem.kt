package co.cytero.core.api.model

/** A video as the ads code sees it. */
interface ImaVideoItem {
    val itemAdsConfig: ItemAdsConfig?
}
