/*
 * A hashtag entry whose value HashTagViewItemBinder shows as the button text.
 */
package co.cytero.videoapp.ui.fragment.moments.entities

data class HashTag(
    val value: String
) : HashtagViewItem()
