/*
 * Loads playback data for a video from the play-url service and turns every non-playable outcome
 * into a typed LoadUrlException carrying a user-facing message. The three message strings come in
 * through the constructor and are attached to the thrown exceptions. Errors are thrown inside map,
 * so RxJava delivers them as onError of the returned Single. VideoAccessProvider reads them, and
 * VideoUrlPostProcessProvider passes them on.
 */
package co.cytero.core.data.video

import co.cytero.common.data.LoadUrlException
import co.cytero.core.api.model.CyteroError
import co.cytero.core.api.model.response.VideoUrlResponse
import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.service.PlayUrlApiService
import co.cytero.core.util.DPLog
import com.google.gson.Gson
import io.reactivex.Single
import java.net.HttpURLConnection
import retrofit2.HttpException

/**
 * Provides video url data from BO.
 */
interface VideoUrlProvider {

    fun getVideoUrlData(videoId: VideoId): Single<UrlData>

    class Impl(
        private val unavailableError: String,
        private val geoBlockingError: String,
        private val paymentError: String,
        private val playUrlApiService: PlayUrlApiService
    ) : VideoUrlProvider {
        override fun getVideoUrlData(videoId: VideoId): Single<UrlData> {
            // Both branches of the when either return UrlData or throw, so the Single never
            // completes without a value or an error.
            return playUrlApiService.getVideoUrl(videoId)
                .map {
                    when (it) {
                        is NetworkResult.Success -> {
                            val data: VideoUrlResponse = it.data

                            // A url is returned only when the response reports success,
                            // isNotCytero is false and url is non-empty. Otherwise the response is
                            // classified below by the id lists it carries.
                            if (data.isSuccess && !data.isNotCytero && !data.url.isNullOrEmpty()) {
                                UrlData(
                                    url = UrlData.Url(data.url, data.urlType),
                                    paidAccess = data.isPaidAccess,
                                    drmConfig = if (data.drmType != null && data.licenseUrl != null && data.authToken != null) {
                                        UrlData.DrmConfig(
                                            drmType = data.drmType,
                                            licenseUrl = data.licenseUrl,
                                            authToken = data.authToken
                                        )
                                    } else {
                                        null
                                    }
                                )
                            } else {
                                // Null id lists count as empty, so the checks below never see
                                // null.
                                val bundleIds = data.bundleIds ?: emptyList()
                                val productIds = data.productIds ?: emptyList()
                                val rentalIds = data.rentalIds ?: emptyList()
                                // Bundle or product ids win over rental ids: a response listing
                                // both bundle and rental ids is reported as a Bundle payment
                                // error.
                                if (bundleIds.isNotEmpty() || productIds.isNotEmpty()) {
                                    throw LoadUrlException.PaymentRequired.Bundle(
                                        message = paymentError,
                                        videoId = videoId,
                                        recommendedBundleId = data.recommendedBundleId?.let {
                                            // A missing recommended bundle id stays null instead
                                            // of being wrapped.
                                            BundleId(it)
                                        },
                                        bundleIds = bundleIds.map { BundleId(it) },
                                        productIds = productIds.map { BundleId(it) }
                                    )
                                } else if (rentalIds.isNotEmpty()) {
                                    throw LoadUrlException.PaymentRequired.Rental(
                                        message = paymentError,
                                        videoId = videoId
                                    )
                                } else {
                                    // No ids of any kind means the video is reported as unplayable
                                    // with the unavailable message.
                                    throw LoadUrlException.Unplayable(
                                        unavailableError, videoId
                                    )
                                }
                            }
                        }

                        is NetworkResult.Error -> {
                            // The wrapped exception decides the outcome. It is not passed into the
                            // newly built exceptions, only rethrown as is when it is already a
                            // LoadUrlException.
                            val exception = it.exception

                            when (exception) {
                                is LoadUrlException -> {
                                    // A LoadUrlException produced earlier is rethrown unchanged,
                                    // keeping its specific type and message.
                                    throw exception
                                }

                                is HttpException -> {
                                    // Only HTTP 403 responses are inspected further. Every other
                                    // status becomes Unplayable.
                                    if (exception.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                                        // Only parsing failures fall back to Unplayable here
                                        val error: LoadUrlException = try {
                                            // The error body can be read only once. If it is
                                            // absent, Gson returns null and reading code throws,
                                            // which the catch turns into Unplayable.
                                            val errorBody = Gson().fromJson(
                                                exception.response()?.errorBody()?.string(),
                                                CyteroError::class.java
                                            )
                                            // A body code of 121 selects the geo-blocking message.
                                            // Any other code keeps the generic unavailable one.
                                            if (errorBody.code == 121) {
                                                LoadUrlException.Geoblocked(
                                                    geoBlockingError,
                                                    videoId
                                                )
                                            } else {
                                                LoadUrlException.Unplayable(
                                                    unavailableError,
                                                    videoId
                                                )
                                            }
                                        } catch (e: Throwable) {
                                            // Parse failures are logged before falling back, so a
                                            // malformed 403 body still yields a typed error.
                                            DPLog.e(e)
                                            LoadUrlException.Unplayable(
                                                unavailableError,
                                                videoId
                                            )
                                        }
                                        throw error
                                    } else {
                                        throw LoadUrlException.Unplayable(
                                            unavailableError,
                                            videoId
                                        )
                                    }
                                }

                                else -> {
                                    // Any other exception type, whatever its cause, surfaces as
                                    // Unplayable with the unavailable message.
                                    throw LoadUrlException.Unplayable(unavailableError, videoId)
                                }
                            }
                        }
                    }
                }
        }

    }
}
