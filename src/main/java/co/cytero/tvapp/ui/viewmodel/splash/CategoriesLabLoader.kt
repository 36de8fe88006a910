package co.cytero.tvapp.ui.viewmodel.splash

import co.cytero.core.api.model.CategoryContent
import co.cytero.core.api.model.Content
import co.cytero.core.api.model.EpgCategoryContent
import co.cytero.core.api.model.LeftMenuItem
import co.cytero.core.data.ConsumerProvider
import co.cytero.tvapp.CategoriesLab
import io.reactivex.Observable
import javax.inject.Inject

/**
 * Loads the TV home's pages from the site's left menu into [CategoriesLab]: each tab of an
 * overlay toggle is a category page, each "epg" item an EPG page. Emits once, when filled. The
 * consumer is the one the start (ApplicationInitializer) has already fetched.
 */
class CategoriesLabLoader @Inject constructor(private val consumerProvider: ConsumerProvider) {

    fun loadData(): Observable<List<Content>> =
        consumerProvider.consumer
            .map { consumer -> consumer.leftMenuItems.flatMap { toContents(it) } }
            .doOnSuccess { CategoriesLab.get().categoryContents = it }
            .toObservable()

    private fun toContents(item: LeftMenuItem): List<Content> = when (item.type) {
        "overlay-toggle" -> item.tabs.map { CategoryContent(it.id, it.label) }
        "epg" -> listOf(EpgCategoryContent(item.id, item.label))
        else -> emptyList()
    }
}
