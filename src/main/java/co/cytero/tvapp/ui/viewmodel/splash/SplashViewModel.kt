/*
 * Drives the splash screen from the application initializer's state stream. A Success state is not
 * passed straight on: it first triggers a category load, and only a finished load becomes Success,
 * while load failures are turned into Error states. The results are delivered on the main
 * scheduler, where Success opens the main screen and Error shows its message.
 */
package co.cytero.tvapp.ui.viewmodel.splash

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.ApplicationInitializer
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.DPLog
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.net.UnknownHostException
import retrofit2.HttpException

interface SplashViewModel : Disposable {

    class Impl(
        applicationInitializer: ApplicationInitializer,
        private val view: SplashView,
        schedulers: SchedulersSet,
        private val categoryLoader: CategoriesLabLoader
    ) : BaseViewModel(), SplashViewModel {

        init {
            val observable = applicationInitializer.state
                .switchMap {
                    if (it == ApplicationInitializer.State.Success)
                        loadCategories()
                    else
                        Observable.just(it)
                }
                .observeOn(schedulers.main)
            this += subscribeNoErrors(observable) {
                when (it) {
                    is ApplicationInitializer.State.Success -> {
                        view.showMainScreen()
                    }
                    is ApplicationInitializer.State.Error -> {
                        view.showError(it.messageId)
                    }
                    // InProgress needs no UI change, because the splash stays on screen until
                    // Success or Error arrives.
                    ApplicationInitializer.State.InProgress -> {
                        // do nothing
                    }
                }
            }
        }

        /**
         * onErrorReturn turns a failed load into one Error state instead of an error signal, so
         * the outer stream keeps going. For example, an HttpException becomes ServerError, an
         * UnknownHostException becomes Network, and anything else becomes Generic.
         */
        private fun loadCategories(): Observable<ApplicationInitializer.State> =
            categoryLoader.loadData()
                .map<ApplicationInitializer.State> { ApplicationInitializer.State.Success }
                .onErrorReturn {
                    DPLog.w("Failed to load categories", it)
                    when (it) {
                        is HttpException -> ApplicationInitializer.State.Error.ServerError
                        is UnknownHostException -> ApplicationInitializer.State.Error.Network
                        else -> ApplicationInitializer.State.Error.Generic
                    }
                }
    }
}
