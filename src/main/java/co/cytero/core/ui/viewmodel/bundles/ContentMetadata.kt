package co.cytero.core.ui.viewmodel.bundles

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the bundles screen shows of the content it unlocks. */
@Parcelize
class ContentMetadata(val title: String?) : Parcelable, java.io.Serializable
