/*
 * Shows the splash layout and hands the start-up work to a SplashViewModel. The view model is
 * built from the injected initializer, schedulers and categories loader, plus a view that wraps
 * this activity. The activity keeps the view model only so that it can dispose it in onDestroy.
 */
package co.cytero.tvapp.ui

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.ApplicationInitializer
import co.cytero.tvapp.ui.viewmodel.splash.CategoriesLabLoader
import co.cytero.tvapp.ui.viewmodel.splash.SplashView
import co.cytero.tvapp.ui.viewmodel.splash.SplashViewModel
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import javax.inject.Inject

/** The TV app's launcher: initialises the app and loads the home's pages, then opens the home. */
class SplashActivity : FragmentActivity() {

    @Inject
    lateinit var applicationInitializer: ApplicationInitializer

    @Inject
    lateinit var schedulers: SchedulersSet

    @Inject
    lateinit var categoriesLabLoader: CategoriesLabLoader

    private var viewModel: SplashViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tv_activity_splash)
        // Injection must come before the view model is constructed, because the constructor reads
        // the injected fields.
        CyteroApplication.getInstance().appComponent.inject(this)
        viewModel = SplashViewModel.Impl(applicationInitializer, SplashView.Impl(this), schedulers, categoriesLabLoader)
    }

    override fun onDestroy() {
        viewModel?.dispose()
        super.onDestroy()
    }
}
