package co.cytero.videoapp.ui.fragment.discover

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.CategoryContent
import io.reactivex.Single
import javax.inject.Inject

/** Makes the discover page's view model, which keeps the loaded pages across re-creation. */
class DiscoverViewModelFactory @Inject constructor(
    private val dataRepository: IDataRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = DiscoverViewModel(dataRepository) as T
}

class DiscoverViewModel(private val dataRepository: IDataRepository) : ViewModel() {
    private val contents = HashMap<String, Single<CategoryContent>>()

    /** The category's page, loaded once; a failed load is tried again at the next call. */
    fun content(categoryId: String): Single<CategoryContent> =
        contents.getOrPut(categoryId) {
            dataRepository.getCategoryContent(categoryId).doOnError { contents.remove(categoryId) }.cache()
        }
}
