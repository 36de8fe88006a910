package co.cytero.videoapp.ui.viewmodel.contextmenu

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** A menu row with an icon and a title (TitledDelegateAdapter draws it as a button). */
data class TitledItem(@DrawableRes val iconId: Int, @StringRes val title: Int) : ContextItem
