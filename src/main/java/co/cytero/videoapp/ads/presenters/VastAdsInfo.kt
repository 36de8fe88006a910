package co.cytero.videoapp.ads.presenters

/** A VAST tag wrapped in a VMAP document ([xml]) that the player reads as it is. */
class VastAdsInfo(xml: String) : AdsInfo(null, xml)
