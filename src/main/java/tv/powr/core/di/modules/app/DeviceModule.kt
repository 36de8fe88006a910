/*
 * Dagger module that provides the VideoUrlProvider. A base provider built on the play-URL API and
 * three localized error messages is wrapped in VideoUrlPostProcessProvider. That wrapper is given
 * the play-URL placeholders processor and the user id provider.
 */
package tv.powr.core.di.modules.app

import android.content.Context
import co.cytero.core.data.network.service.PlayUrlApiService
import co.cytero.core.data.video.VideoUrlPostProcessProvider
import co.cytero.core.data.video.VideoUrlProvider
import co.cytero.di.modules.app.PlayUrlPlaceholders
import co.cytero.videoapp.R
import com.pelrotec.common.ads.UserIdProvider
import dagger.Module
import dagger.Provides
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor

@Module
object DeviceModule {

    /** The backend's play URLs, with their placeholders filled, and each error with its message. */
    @Provides
    @JvmStatic
    fun provideVideoUrlProvider(
        playUrlApiService: PlayUrlApiService,
        userIdProvider: UserIdProvider,
        @PlayUrlPlaceholders urlPlaceholdersProcessor: UrlPlaceholdersProcessor,
        context: Context
    ): VideoUrlProvider = VideoUrlPostProcessProvider(
        VideoUrlProvider.Impl(
            context.getString(R.string.video_unavailable),
            context.getString(R.string.video_geo_blocked),
            context.getString(R.string.video_payment_required),
            playUrlApiService
        ),
        urlPlaceholdersProcessor,
        userIdProvider
    )
}
