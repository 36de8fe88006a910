package co.cytero.core.util

import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** The video the legacy player plays now, with its channel or playlist (and series). */
class PlaybackInfoState {
    private val subject = BehaviorSubject.create<VideoInfo>()

    val videoInfo: Observable<VideoInfo> = subject

    fun setVideoInfo(info: VideoInfo) = subject.onNext(info)

    class VideoInfo(val videoItem: VideoItem, val group: VideoGroup, val series: VideoItem?)
}
