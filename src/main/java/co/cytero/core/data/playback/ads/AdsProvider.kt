/*
 * Supplies the optional VMAP ads to use for a given playing video.
 */
package co.cytero.core.data.playback.ads

import co.cytero.core.data.entity.PlayingVideoEntity
import com.gojuno.koptional.Optional
import io.reactivex.Single

interface AdsProvider {

    fun provideAds(playingEntity: PlayingVideoEntity): Single<Optional<VmapAds>>

}
