package co.cytero.videoapp.ads.presenters

/** A VMAP document to be fetched from [url]. */
class VmapAdsInfo(url: String) : AdsInfo(url, null)
