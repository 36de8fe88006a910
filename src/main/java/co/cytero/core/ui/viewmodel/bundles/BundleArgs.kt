package co.cytero.core.ui.viewmodel.bundles

import android.os.Parcelable
import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.entity.PlayableId
import kotlinx.parcelize.Parcelize

/** What the bundles screen offers: the bundles and products that unlock one video or channel. */
@Parcelize
class BundleArgs(
    val bundles: List<BundleId>,
    val recommendedId: BundleId?,
    val productIds: List<BundleId>,
    val contentId: PlayableId?,
    val contentMetadata: ContentMetadata?
) : Parcelable {
    val bundleIds: List<BundleId> get() = bundles
    val playableId: PlayableId? get() = contentId
    val metadata: ContentMetadata? get() = contentMetadata
}
