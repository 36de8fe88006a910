/*
 * Four builders return fixed ad tag URL templates, one per ad server, each wrapped in an already
 * finished Single so callers can chain it like any other async step. The only input any of them
 * reads is adsItem.isVmap. adsConfig and itemAdsConfig are never read. Every bracketed token stays
 * literal in the returned string.
 */
package co.cytero.videoapp.ads.url

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.ItemAdsConfig
import io.reactivex.Single

/**
 * Builds the ad tag URL of one ad provider, with [TOKEN] placeholders that the URL placeholders
 * processors fill afterwards. A VMAP source (adsItem.isVmap) asks the provider for a VMAP answer,
 * another for a VAST answer.
 */
interface AdsURLBuilder {
    fun buildURL(adsConfig: AdsConfig?, adsItem: AdsItem, itemAdsConfig: ItemAdsConfig?): Single<String>
}

/** Google Ad Manager (DoubleClick). */
class DoubleclickAdsURLBuilder : AdsURLBuilder {
    /**
     * isVmap true gives output=vmap&ad_rule=1, false gives output=vast. [REF] fills both url and
     * description_url, and [CIDLC] appears both in the iu path and in cust_params. In cust_params,
     * %3D and %26 are the encoded = and &, so cat and cid travel nested inside that one parameter.
     */
    override fun buildURL(adsConfig: AdsConfig?, adsItem: AdsItem, itemAdsConfig: ItemAdsConfig?): Single<String> =
        Single.just(
            "https://pubads.g.doubleclick.net/gampad/ads?iu=/[APP_ID]/[CIDLC]&sz=[WIDTH]x[HEIGHT]&env=vp" +
                "&gdfp_req=1&unviewed_position_start=1&output=" + (if (adsItem.isVmap) "vmap&ad_rule=1" else "vast") +
                "&url=[REF]&description_url=[REF]&correlator=[CB]&vid=[VID]&cmsid=[VUID]" +
                "&rdid=[DEVICE_ID]&is_lat=[LAT]&idtype=adid&ppid=[USER_ID]&cust_params=cat%3D[CAT]%26cid%3D[CIDLC]"
        )
}

/** FreeWheel. */
class FreewheelAdsURLBuilder : AdsURLBuilder {
    /**
     * resp is vmap1 for a VMAP source, else vast3. [CB] fills both pvrn and vprn, and the user
     * agent pair is joined with a semicolon instead of &.
     */
    override fun buildURL(adsConfig: AdsConfig?, adsItem: AdsItem, itemAdsConfig: ItemAdsConfig?): Single<String> =
        Single.just(
            "https://ads.fwmrm.net/ad/g/1?prof=[APP_ID]&caid=[VUID]&csid=[CIDLC]&vdur=[DURATION]" +
                "&resp=" + (if (adsItem.isVmap) "vmap1" else "vast3") + "&pvrn=[CB]&vprn=[CB]" +
                "&_fw_did=[DEVICE_ID]&_fw_is_lat=[LAT]&_fw_vcid2=[USER_ID];_fw_h_user_agent=[UA]"
        )
}

/** AdStack ("ast"). */
class AdStackAdsURLBuilder : AdsURLBuilder {
    /**
     * Here the VMAP or VAST choice goes into the path (/vmap or /vast), not a query parameter.
     */
    override fun buildURL(adsConfig: AdsConfig?, adsItem: AdsItem, itemAdsConfig: ItemAdsConfig?): Single<String> =
        Single.just(
            "https://ads.adstack.tv/" + (if (adsItem.isVmap) "vmap" else "vast") +
                "?app_id=[APP_ID]&app_ver=[APP_VER]&cid=[CIDLC]&cname=[CNAME]&vid=[VUID]&title=[TITLE]" +
                "&w=[WIDTH]&h=[HEIGHT]&ua=[UA]&ip=[IP]&ifa=[DEVICE_ID]&lmt=[LAT]&uid=[USER_ID]&cb=[CB]"
        )
}

/** SpotX (VAST only). */
class SpotXAdsURLBuilder : AdsURLBuilder {
    /**
     * isVmap is not read, so the path is always the VAST 3.0 one. The query keys contain literal
     * square brackets.
     */
    override fun buildURL(adsConfig: AdsConfig?, adsItem: AdsItem, itemAdsConfig: ItemAdsConfig?): Single<String> =
        Single.just(
            "https://search.spotxchange.com/vast/3.0/[CIDLC]?app[bundle]=[APP_ID]&app[version]=[APP_VER]" +
                "&device[ifa]=[DEVICE_ID]&device[lmt]=[LAT]&device[ua]=[UA]&ip_addr=[IP]&player_width=[WIDTH]" +
                "&player_height=[HEIGHT]&content[title]=[TITLE]&content[id]=[VUID]&cb=[CB]&custom[uid]=[USER_ID]"
        )
}
