package co.cytero.videoapp.ui.fragment.moments.entities

/** One chip of the add-moment row: the sharp sign, a hashtag, the spacer or the close button. */
abstract class HashtagViewItem

object Sharp : HashtagViewItem()

object Empty : HashtagViewItem()

object Close : HashtagViewItem()
