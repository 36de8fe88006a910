/*
 * Builds the ordered hashtag row for the add-moment screen: Sharp first, then one HashTag per
 * string in the moments_hashtags resource array, then Empty and Close.
 */
package co.cytero.videoapp.ui.fragment.moments.viewmodel

import androidx.lifecycle.ViewModel
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.fragment.moments.entities.Close
import co.cytero.videoapp.ui.fragment.moments.entities.Empty
import co.cytero.videoapp.ui.fragment.moments.entities.HashTag
import co.cytero.videoapp.ui.fragment.moments.entities.HashtagViewItem
import co.cytero.videoapp.ui.fragment.moments.entities.Sharp
import io.reactivex.Observable

class AddMomentViewModel : ViewModel() {

    /**
     * Because of defer, the list is rebuilt for each subscriber and resources are read at
     * subscribe time, not at construction. toList hands out a separate read-only list.
     */
    private val hashtagItems: Observable<List<HashtagViewItem>> = Observable.defer {
        val list = mutableListOf<HashtagViewItem>(Sharp)
        list.addAll(CyteroApplication.getInstance().resources.getStringArray(R.array.moments_hashtags).map {
            HashTag(it)
        })
        list.add(Empty)
        list.add(Close)
        Observable.just(list.toList())
    }

    val hashTags = hashtagItems
}
