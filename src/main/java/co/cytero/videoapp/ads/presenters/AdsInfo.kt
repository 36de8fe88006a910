package co.cytero.videoapp.ads.presenters

/** The ads of one video: a VMAP URL to fetch, or a VMAP document at hand. */
abstract class AdsInfo(val adTagUrl: String?, val adsResponse: String?)
