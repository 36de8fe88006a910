package co.cytero.videoapp.ui.base

import android.content.res.Configuration
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A screen's presenter over its view's life: attached, shown, hidden, detached. A subscription
 * is tied to the step that ends it; the screen's host sets the router the presenter navigates by.
 */
abstract class BasePresenter<R> {

    var router: R? = null

    private val untilDetached = CompositeDisposable()
    private val untilHidden = CompositeDisposable()
    private val untilConfigurationChange = CompositeDisposable()

    open fun onAttached() {}

    open fun onShown() {}

    open fun onHide() {
        untilHidden.clear()
    }

    open fun onDetached() {
        untilHidden.clear()
        untilConfigurationChange.clear()
        untilDetached.clear()
    }

    open fun onConfigurationChanged(newConfig: Configuration) {
        untilConfigurationChange.clear()
    }

    /** True when the presenter used the press. */
    open fun onBackPressed(): Boolean = false

    protected fun disposeOnDetached(disposable: Disposable) {
        untilDetached.add(disposable)
    }

    protected fun disposeOnHide(disposable: Disposable) {
        untilHidden.add(disposable)
    }

    protected fun disposeOnConfigurationChange(disposable: Disposable) {
        untilConfigurationChange.add(disposable)
    }
}
